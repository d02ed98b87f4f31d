/*
 * Checks that Encrypt.encrypt with the same key undoes itself and rejects an empty key and null
 * data.
 */
package com.welranix.gamehdsdk.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;

import org.junit.Test;

public class EncryptTest {

    @Test
    public void encryptIsItsOwnInverse() {
        byte[] page = {1, 2, 3, 4};
        byte[] encrypted = Encrypt.encrypt(page, "aaa");
        assertFalse(Arrays.equals(page, encrypted));
        // Encrypting twice with one key restores the input, which ParserTest relies on to read
        // back the pages getWriteCmd encrypted.
        assertArrayEquals(page, Encrypt.encrypt(encrypted, "aaa"));
    }

    @Test
    public void emptyKeyAndNullDataAreRejected() {
        assertThrows(IllegalArgumentException.class, () -> Encrypt.encrypt(new byte[4], ""));
        assertThrows(NullPointerException.class, () -> Encrypt.encrypt(null, "aaa"));
    }
}
