/*
 * Applies an RC4-style keystream to a byte array. The output is input XOR keystream, so the same
 * call with the same key both encrypts and decrypts. Each call rebuilds the state from the key, so
 * the keystream always starts fresh and each 4-byte page that Parser passes in can be handled on
 * its own.
 */
package com.welranix.gamehdsdk.manager;

public class Encrypt {

    /**
     * RC4 encrypt or decrypt
     */
    public static byte[] encrypt(byte[] data, String key) {

        // invalid key
        if (key == null || key.equals("")) {
            throw new IllegalArgumentException("The key is invaild.");
        }
        // invalid data
        if (data == null) {
            throw new NullPointerException("The data is null.");
        }

        int[] sBox = new int[256];
        byte[] keyBytes = new byte[256];

        // init s-box
        for (int i = 0; i < sBox.length; i++) {
            sBox[i] = i;
        }

        // init k
        for (short i = 0; i < 256; i++) {
            // Repeats the key's characters to fill 256 slots, e.g. a three-character key gives k0
            // k1 k2 k0 k1 and so on; only the low byte of each char is kept.
            keyBytes[i] = (byte) key.charAt(i % key.length());
        }

        // swap s-box
        int j = 0;
        for (int i = 0; i < 255; i++) {
            j = (sBox[i] + j + keyBytes[i]) % 256;
            int temp = sBox[i];
            sBox[i] = sBox[j];
            sBox[j] = temp;
        }

        // encrypt or decrypt data

        byte[] resultData = new byte[data.length];
        int posI = 0;
        int posJ = 0;

        for (short i = 0; i < data.length; i++) {
            posI = (posI + 1) % 256;
            posJ = (sBox[posI] + posJ) % 256;
            int temp = sBox[posI];
            sBox[posI] = sBox[posJ];
            sBox[posJ] = temp;
            int keyValue = sBox[(sBox[posI] + sBox[posJ] % 256) % 256];
            // The result goes into a new array and data itself is left unchanged.
            resultData[i] = (byte) (data[i] ^ keyValue);
        }

        return resultData;
    }
}
