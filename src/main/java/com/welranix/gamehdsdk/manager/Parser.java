/*
 * Builds command frames for the reader, and validates and unpacks its responses. Requests start
 * with header 0xA5 and responses with 0x5A. Byte 1 is the message id (0 read, 1 write, 2 control),
 * and the checksum byte is the low byte of a running sum. Page data passes through Encrypt in
 * independent 4-byte blocks on the way out and again on the way in. Failures come back as small
 * shared status arrays rather than exceptions.
 */
package com.welranix.gamehdsdk.manager;

import com.welranix.gamehdsdk.utils.Utils;

public class Parser {

    private static final byte CONTROL_ID = 2;
    private static final byte READ_ID = 0;
    private static final byte WRITE_ID = 1;
    private static final byte NO_CARD_ID = 2;
    private static final byte REQ_ERR_ID = 1;
    private static final byte REQ_HEADER = (byte) 165;
    private static final byte RESP_HEADER = 90;
    /**
     * Status results are two bytes told apart by their first byte: 0x40 request error, 0x30 no
     * tag, 0x20 success. They are shared static arrays, so callers must not modify them.
     */
    private static final byte[] REQ_ERR = new byte[2];

    private static final byte[] NOCARD_ERR = new byte[2];

    private static final String mKey = "aaa";

    private static final byte[] SUCCESS = new byte[2];

    static {
        REQ_ERR[0] = 0x40;
        NOCARD_ERR[0] = 0x30;
        SUCCESS[0] = 0x20;
    }

    public static boolean isTagOn(byte[] data) {
        if (data.length < 2) {
            return false;
        }
        // Compares the signed decimal text of each byte, so "90" is the response header and "3" is
        // a tag-status id. The status itself sits at index 9, where 1 means on.
        String header = String.valueOf(data[0]).trim();
        String id = String.valueOf(data[1]).trim();
        if (header.equals("90") && id.equals("3")) {
            return String.valueOf(data[9]).equals("1");
        }
        return false;
    }

    public static boolean isTagOff(byte[] data) {
        if (data.length < 2) {
            return false;
        }
        String header = String.valueOf(data[0]).trim();
        String id = String.valueOf(data[1]).trim();
        if (header.equals("90") && id.equals("3")) {
            // Same frame as isTagOn; 0 at index 9 means the tag left.
            return String.valueOf(data[9]).equals("0");
        }
        return false;
    }

    public static byte[] parseData(byte[] data) {

        if (data.length < 2) {
            return REQ_ERR;
        }

        // read
        if (data[1] == READ_ID) {
            return parseReadResp(data);
        }
        // write
        if (data[1] == WRITE_ID) {
            return parseWriteResp(data);
        }
        //control
        if (data[1] == CONTROL_ID) {
            return parseControlResp(data);
        }
        return REQ_ERR;
    }

    public static byte[] parseControlResp(byte[] data) {

        if (data[0] != RESP_HEADER) {
            // invalid header
            Utils.Log("invaild header");
            return REQ_ERR;
        }

        if (data[1] != CONTROL_ID) {
            // invalid id
            Utils.Log("invaild control id");
            return REQ_ERR;
        }

        // Byte 2 is the status, and 1 means a request error.
        if (data[2] == REQ_ERR_ID) {
            Utils.Log("request error");
            return REQ_ERR;
        }

        // The checksum is the low byte of id plus status; e.g. id 2 with status 0 expects 0x02 in
        // byte 3.
        int crcSum = data[1] + data[2];
        if ((byte) crcSum != data[3]) {
            // invaild crc
            Utils.Log("invaild crc");
            return REQ_ERR;
        }
        return SUCCESS;
    }

    public static byte[] parseWriteResp(byte[] data) {

        if (data[0] != RESP_HEADER) {
            // invalid header
            Utils.Log("invaild header");
            return REQ_ERR;
        }

        if (data[1] != WRITE_ID) {
            // invalid id
            Utils.Log("invaild write id");
            return REQ_ERR;
        }

        // Status 2 means no tag was present to write.
        if (data[2] == NO_CARD_ID) {
            Utils.Log("no tag");
            return NOCARD_ERR;
        }

        if (data[2] == REQ_ERR_ID) {
            Utils.Log("request error");
            return REQ_ERR;
        }

        // E.g. id 1 with status 0 expects 0x01 in byte 3.
        int crcSum = data[1] + data[2];
        if ((byte) crcSum != data[3]) {
            // invaild crc
            Utils.Log("invaild crc");
            return REQ_ERR;
        }
        return SUCCESS;
    }

    public static byte[] parseReadResp(byte[] data) {
        byte[] originData;

        if (data[0] != RESP_HEADER) {
            // invalid header
            Utils.Log("invaild header");
            return REQ_ERR;
        }

        if (data[1] != READ_ID) {
            // invalid id
            Utils.Log("invaild read id");
            return REQ_ERR;
        }

        // Byte 2 doubles as status and payload length, and the values 1 and 2 are taken as errors
        // before it is used as a length.
        if (data[2] == NO_CARD_ID) {
            Utils.Log("no tag");
            return NOCARD_ERR;
        }

        if (data[2] == REQ_ERR_ID) {
            Utils.Log("request error");
            return REQ_ERR;
        }

        // The frame is header, id, n, n payload bytes and checksum, so its size is n+4. E.g. n=8
        // puts the payload in bytes 3..10 and the checksum in byte 11.
        int length = data[2] + 4;
        if (data[2] < 0 || length > data.length) {
            return REQ_ERR;
        }
        // The running checksum starts from id plus length, adds every payload byte, and wraps as a
        // byte.
        int crcSum = data[1] + data[2];
        byte crcTag = (byte) crcSum;

        byte[] resp = new byte[length - 4];
        for (int i = 3; i < length - 1; i++) {
            crcTag += data[i];
            resp[i - 3] = data[i];
        }

        //read check crc
        String crcCalcultate = Integer.toHexString(crcTag);
        String crc = Integer.toHexString(data[length - 1]);
        if (!crcCalcultate.equals(crc)) {
            Utils.Log("read invaild crc");
            return REQ_ERR;
        } else {
            originData = new byte[resp.length];
            byte[] tempData = new byte[4];
            // Decrypts each whole 4-byte page. When n is not a multiple of 4, e.g. 6, the last 2
            // bytes of originData stay zero.
            for (int y = 0; y < resp.length / 4; y++) {
                System.arraycopy(resp, y * 4, tempData, 0, 4);
                tempData = Encrypt.encrypt(tempData, mKey);
                System.arraycopy(tempData, 0, originData, y * 4, 4);
            }
        }

        return originData;
    }

    public static byte[] getReadCmd(int startPage, int endPage) {

        // The two hex digits feed toByteArray, whose first byte becomes the page number, so pages
        // must be in 0..255 to fit.
        String start = Integer.toHexString(startPage);
        if (startPage < 16) {
            start = "0" + start;
        }
        String end = Integer.toHexString(endPage);
        if (endPage < 16) {
            end = "0" + end;
        }

        byte[] cmd = new byte[5];

        cmd[0] = REQ_HEADER;
        cmd[1] = READ_ID;
        cmd[2] = toByteArray(start)[0];
        cmd[3] = toByteArray(end)[0];
        // Bytes are signed, but the low byte of the sum is unaffected; e.g. pages 4 to 7 give 0 +
        // 4 + 7 = 0x0B.
        int crcSum = cmd[1] + cmd[2] + cmd[3];
        cmd[4] = (byte) crcSum;

        return cmd;
    }

    public static byte[] getWriteCmd(int startPage, int endPage, byte[] data) {
        // Each page holds 4 bytes. E.g. pages 4 to 5 give an 8-byte buffer, so 3 bytes of data are
        // followed by 5 zero bytes, and data beyond 8 bytes is dropped.
        int len = (endPage - startPage + 1);
        // A reversed range returns the two-byte REQ_ERR array instead of a frame.
        if (len < 0) {
            return REQ_ERR;
        }
        byte[] originData = new byte[len * 4];
        for (int i = 0; i < data.length; i++) {
            if (i < originData.length) {
                originData[i] = data[i];
            }
        }
        // fill the rest with zero
        for (int j = data.length; j < originData.length; j++) {
            originData[j] = 0x00;
        }

        String start = Integer.toHexString(startPage);
        if (startPage < 16) {
            start = "0" + start;
        }
        String end = Integer.toHexString(endPage);
        if (endPage < 16) {
            end = "0" + end;
        }

        // encrypt origin data

        Utils.Log("===ReaderManager write origin data = " + Utils.toHexString(originData));

        byte[] encryptData = new byte[originData.length];
        byte[] tempData = new byte[4];
        // Each page is encrypted separately, matching the per-page decrypt in parseReadResp.
        for (int x = 0; x < encryptData.length / 4; x++) {
            System.arraycopy(originData, x * 4, tempData, 0, 4);
            tempData = Encrypt.encrypt(tempData, mKey);
            System.arraycopy(tempData, 0, encryptData, x * 4, 4);
        }
        Utils.Log("===ReaderManager write encrypt data = " + Utils.toHexString(encryptData));

        // pack data
        byte[] cmd = new byte[encryptData.length + 5];
        cmd[0] = REQ_HEADER;
        cmd[1] = WRITE_ID;
        cmd[2] = toByteArray(start)[0];
        cmd[3] = toByteArray(end)[0];
        System.arraycopy(encryptData, 0, cmd, 4, encryptData.length);

        // crc
        int crcSum = cmd[1] + cmd[2] + cmd[3];
        for (int x = 0; x < encryptData.length; x++) {
            crcSum += encryptData[x];
        }
        cmd[cmd.length - 1] = (byte) crcSum;
        return cmd;
    }

    /**
     * obj and motion are hex text, and only the first byte of each is sent, so each needs at least
     * one hex digit; e.g. "0A" becomes 0x0A.
     */
    public static byte[] getControlCmd(String obj, String motion) {
        byte[] cmd = new byte[5];
        cmd[0] = REQ_HEADER;
        cmd[1] = CONTROL_ID;
        cmd[2] = toByteArray(obj)[0];
        cmd[3] = toByteArray(motion)[0];

        int crcSum = cmd[1] + cmd[2] + cmd[3];
        cmd[4] = (byte) crcSum;
        return cmd;
    }

    /**
     * Parses hex digits in pairs, high nibble first, skipping any other characters. E.g. "1f"
     * gives {0x1F} and "a:b" gives {0xAB}. An odd count such as "abc" gives {0xAB, 0xC0}, with a
     * zero low nibble.
     */
    public static byte[] toByteArray(String hexString) {

        final int len = hexString.length();

        // count the hex digits, other characters are skipped
        int realLen = 0;
        for (int x = 0; x < len; x++) {
            char currentChar = hexString.charAt(x);
            if ((currentChar >= '0' && currentChar <= '9') ||
                    (currentChar >= 'A' && currentChar <= 'F') ||
                    (currentChar >= 'a' && currentChar <= 'f')) {
                realLen++;
            }
        }

        // The array is sized from the digit count, rounded up, so skipped characters take no
        // space.
        byte[] bytes = new byte[(realLen + 1) / 2];
        boolean middle = true;
        int newValue;
        for (int i = 0, j = 0; i < len; i++) {
            char currentChar = hexString.charAt(i);
            if (currentChar >= '0' && currentChar <= '9') {
                newValue = currentChar - '0';
            } else if (currentChar >= 'A' && currentChar <= 'F') {
                newValue = 10 + (currentChar - 'A');
            } else if (currentChar >= 'a' && currentChar <= 'f') {
                newValue = 10 + (currentChar - 'a');
            } else {
                newValue = -1;
            }
            if (newValue >= 0) {
                // When middle is true, the next digit starts a new byte in the high nibble; when
                // false, it fills the low nibble and advances j.
                if (middle) {
                    bytes[j] = (byte) (newValue << 4);
                } else {
                    bytes[j] |= newValue;
                    j++;
                }
                if (middle) {
                    middle = false;
                } else {
                    middle = true;
                }
            }
        }
        return bytes;
    }
}
