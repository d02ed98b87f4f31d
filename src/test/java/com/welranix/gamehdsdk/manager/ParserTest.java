/*
 * Checks Parser's request frames and how it reads reader answers, comparing bytes as hex strings.
 * A request is A5, a command byte, two page or control bytes, page data for a write, and a last
 * byte summing everything after A5. Answers start with 5A. Parsing one gives the decrypted pages
 * or a two-byte code: 2000 for status 00, 3000 for status 02, and 4000 for anything else these
 * cases feed it.
 */
package com.welranix.gamehdsdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welranix.gamehdsdk.utils.Utils;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    private static String hex(byte[] data) {
        return Utils.toHexString(data);
    }

    private static String parsed(String answer) {
        return hex(Parser.parseData(Parser.toByteArray(answer)));
    }

    @Test
    public void readAndControlCommandsEndWithTheirCrc() {
        // The sums behind these crcs: 0+4+5 = 09, 0x10+0x10 = 0x20 and 2+1+2 = 05.
        assertEquals("A500040509", hex(Parser.getReadCmd(4, 5)));
        assertEquals("A500101020", hex(Parser.getReadCmd(16, 16)));
        assertEquals("A502010205", hex(Parser.getControlCmd("01", "02")));
    }

    @Test
    public void writeCommandEncryptsZeroPaddedPagesAndSumsTheCrc() {
        byte[] cmd = Parser.getWriteCmd(4, 5, new byte[] {1, 2, 3, 4, 5});
        assertEquals(13, cmd.length);
        assertEquals("A5010405", hex(Arrays.copyOf(cmd, 4)));
        // Encrypting again with "aaa" undoes the page encryption, showing the fifth byte was
        // padded with three zeros to a whole page.
        assertEquals("01020304", hex(Encrypt.encrypt(Arrays.copyOfRange(cmd, 4, 8), "aaa")));
        assertEquals("05000000", hex(Encrypt.encrypt(Arrays.copyOfRange(cmd, 8, 12), "aaa")));
        int crc = 0;
        for (int i = 1; i < 12; i++) {
            crc += cmd[i];
        }
        assertEquals((byte) crc, cmd[12]);
    }

    @Test
    public void writeAnswers() {
        // Status answers are 5A, id, status and the sum of id and status; a 5B header, or a last
        // byte that is not that sum, also gives 4000.
        assertEquals("2000", parsed("5A010001"));
        assertEquals("3000", parsed("5A010203"));
        assertEquals("4000", parsed("5A010102"));
        assertEquals("4000", parsed("5B010001"));
        assertEquals("4000", parsed("5A010007"));
        assertEquals("4000", hex(Parser.parseWriteResp(Parser.toByteArray("5A000001"))));
    }

    @Test
    public void readAnswersAreDecryptedPagesWhenTheCrcHolds() {
        byte[] page = Encrypt.encrypt(new byte[] {1, 2, 3, 4}, "aaa");
        byte[] answer = {0x5A, 0, 4, page[0], page[1], page[2], page[3], 0};
        answer[7] = (byte) (4 + page[0] + page[1] + page[2] + page[3]);
        assertEquals("01020304", hex(Parser.parseData(answer)));
        // Raising the crc byte by one makes the sum fail, so the pages are no longer returned.
        answer[7]++;
        assertEquals("4000", hex(Parser.parseData(answer)));
        assertEquals("3000", parsed("5A000202"));
        // The length bytes 0C and 80 have no page data behind them in these three-byte answers.
        assertEquals("4000", parsed("5A000C"));
        assertEquals("4000", parsed("5A0080"));
    }

    @Test
    public void tagReportsSayOnOrOff() {
        byte[] report = new byte[16];
        report[0] = 0x5A;
        report[1] = 3;
        report[9] = 1;
        assertTrue(Parser.isTagOn(report));
        assertFalse(Parser.isTagOff(report));
        report[9] = 0;
        assertTrue(Parser.isTagOff(report));
        assertFalse(Parser.isTagOn(report));
        report[1] = 0;
        // Byte 9 only counts when byte 1 is 03; a one-byte array gives false instead of an
        // exception.
        assertFalse(Parser.isTagOff(report));
        assertFalse(Parser.isTagOn(new byte[1]));
    }
}
