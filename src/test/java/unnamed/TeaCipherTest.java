/*
 * Seals a short UTF-8 text with TeaCipher under one 16-byte key and checks the round trip. It
 * checks raw bytes and the hex text from encryptToHex, and it checks that a different key does not
 * get the text back.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class TeaCipherTest {
    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] PLAIN = "coupon card 42, shop 7".getBytes(StandardCharsets.UTF_8);

    @Test
    public void theSameKeyGivesThePlainTextBackAndAnotherDoesNot() {
        byte[] sealed = new TeaCipher(KEY).encrypt(PLAIN);
        // The 22-byte text must come out as a whole number of 8-byte blocks, so at least 24 bytes.
        assertEquals(0, sealed.length % 8);
        assertArrayEquals(PLAIN, new TeaCipher(KEY).decrypt(sealed));

        byte[] wrong = new TeaCipher("fedcba9876543210".getBytes(StandardCharsets.US_ASCII)).decrypt(sealed);
        // The wrong key may give null or different bytes, and either passes. The test fails only
        // if it gives back the original text.
        assertFalse(wrong != null && Arrays.equals(PLAIN, wrong));
    }

    @Test
    public void hexFormDecryptsOnceTurnedBackIntoBytes() {
        String hex = new TeaCipher(KEY).encryptToHex(PLAIN);
        byte[] sealed = new byte[hex.length() / 2];
        for (int i = 0; i < sealed.length; i++) {
            // Each pair of hex digits makes one byte; for example, "ff" parses to 255 and casts to
            // -1.
            sealed[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        assertArrayEquals(PLAIN, new TeaCipher(KEY).decrypt(sealed));
    }
}
