/*
 * Encrypts and decrypts byte arrays with 16-round TEA in a chained mode with random framing.
 * Encryption builds one header byte whose low three bits hold a pad count, then that many random
 * bytes, two more random bytes, the data and seven zero bytes, so the total is a multiple of 8.
 * Each 8-byte block is XORed with the previous ciphertext before TEA and with the previous TEA
 * input after it. Decryption undoes this, checks the seven zeros, and returns null on any framing
 * mismatch. All progress lives in instance fields that each call resets, so one instance must not
 * be used by two threads at once.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

public class TeaCipher {
    /**
     * Shared by all instances. Its bytes make the header and pad differ on every call, so the same
     * input encrypts to different output each time.
     */
    private static Random random = new SecureRandom();
    /**
     * Index inside the current 8-byte block. Reaching 8 triggers flushBlock when encrypting or
     * loadNextBlock when decrypting.
     */
    private int blockPos;
    /**
     * Holds the TEA input of the previous block in both directions. It is all zero before the
     * first block.
     */
    private byte[] prevBlock;
    private byte[] plainBlock;
    private byte[] output;
    /**
     * true only until the first block is flushed, which selects XOR with zeros instead of XOR with
     * the previous ciphertext block.
     */
    private boolean encrypting;
    private int counter;
    /**
     * Offset of the previous ciphertext block: in output while encrypting, in the source while
     * decrypting.
     */
    private int prevOffset;
    /**
     * Next write offset in output while encrypting. While decrypting, it is the offset of the next
     * source block to load.
     */
    private int outPos;
    /**
     * Count of source bytes consumed while decrypting, used by loadNextBlock to detect the end of
     * input.
     */
    private int limit;
    private byte[] key;

    /**
     * The key array is stored without copying. A key that is null or not exactly 16 bytes throws
     * IllegalArgumentException.
     */
    public TeaCipher(byte[] key) {
        if (key != null && key.length == 16) {
            this.encrypting = true;
            this.key = key;
        } else {
            throw new IllegalArgumentException("Key length must be 16!");
        }
    }

    public byte[] encrypt(byte[] data) {
        return this.encryptBlocks(data, 0, data.length);
    }

    public String encryptToHex(byte[] data) {
        return HexUtils.toHexString(this.encrypt(data));
    }

    /**
     * Output length is length + 10 + pad. For 5 data bytes, 15 % 8 = 7, so the pad is 1 and the
     * output is 16 bytes. For empty data, the pad is 6 and the output is also 16 bytes.
     */
    private byte[] encryptBlocks(byte[] sourceArray, int sourceOffset, int length) {
        this.plainBlock = new byte[8];
        this.prevBlock = new byte[8];
        this.blockPos = 1;
        this.counter = 0;
        this.prevOffset = 0;
        this.outPos = 0;
        this.encrypting = true;
        int off = sourceOffset;
        // Pad so that the data plus 10 framing bytes fill whole 8-byte blocks
        int rawSize = length + 10;
        int fillSize = rawSize % 8;
        if (fillSize != 0) {
            fillSize = 8 - fillSize;
        }
        this.blockPos = fillSize;

        this.output = new byte[fillSize + length + 10];
        // The upper five bits are random and the low three carry the pad count, which
        // decryptBlocks reads back with "& 7".
        this.plainBlock[0] = (byte) (this.nextRandomByte() & 248 | fillSize);

        for (int i = 1; i <= fillSize; ++i) {
            this.plainBlock[i] = (byte) (this.nextRandomByte() & 255);
        }

        // Moves past the header byte and the pad bytes, so the two random bytes start at index pad
        // + 1.
        ++this.blockPos;

        for (int i = 0; i < 8; ++i) {
            this.prevBlock[i] = 0;
        }

        this.counter = 1;

        while (this.counter <= 2) {
            if (this.blockPos < 8) {
                this.plainBlock[this.blockPos++] = (byte) (this.nextRandomByte() & 255);
                this.counter++;
            }

            if (this.blockPos == 8) {
                this.flushBlock();
            }
        }

        // Copies data byte by byte into the block, encrypting each block as it fills. The seven
        // zeros that follow are what decryptBlocks checks as its integrity test.
        while (length > 0) {
            if (this.blockPos < 8) {
                this.plainBlock[this.blockPos++] = sourceArray[off++];
                --length;
            }

            if (this.blockPos == 8) {
                this.flushBlock();
            }
        }

        this.counter = 1;

        while (this.counter <= 7) {
            if (this.blockPos < 8) {
                this.plainBlock[this.blockPos++] = 0;
                this.counter++;
            }

            if (this.blockPos == 8) {
                this.flushBlock();
            }
        }

        return this.output;
    }

    public byte[] decrypt(byte[] data) {
        return this.decryptBlocks(data, 0, data.length);
    }

    /**
     * Returns the data, or null when the length is not a multiple of 8, is under 16, yields a
     * negative data length, or fails the trailing-zero check. For a 16-byte input whose header pad
     * is 6, count is 16 - 6 - 10 = 0, giving an empty array.
     */
    private byte[] decryptBlocks(byte[] sourceArray, int offset, int length) {
        this.prevOffset = 0;
        this.outPos = 0;
        // Zeroed stand-in for the preceding ciphertext until the second block is loaded
        byte[] cipherSource = new byte[offset + 8];

        int count;
        if (length % 8 == 0 && length >= 16) {
            this.prevBlock = this.decryptBlockAt(sourceArray, offset);
            this.blockPos = this.prevBlock[0] & 7;
            count = length - this.blockPos - 10;
            if (count < 0) {
                return null;
            }

            for (int i = offset; i < cipherSource.length; ++i) {
                cipherSource[i] = 0;
            }

            this.output = new byte[count];
            this.prevOffset = 0;
            // The first block is already decrypted, so source reading resumes at offset 8.
            this.outPos = 8;
            this.limit = 8;
            // Skips the header byte. The pad bytes were skipped by starting at the pad count, and
            // the loop below skips the two random bytes.
            ++this.blockPos;
            this.counter = 1;

            while (this.counter <= 2) {
                if (this.blockPos < 8) {
                    ++this.blockPos;
                    this.counter++;
                }

                if (this.blockPos == 8) {
                    if (!this.loadNextBlock(sourceArray, offset, length)) {
                        return null;
                    }
                    // Once the second block is loaded, plaintext is recovered against real
                    // ciphertext instead of the zero array.
                    cipherSource = sourceArray;
                }
            }

            int outIndex = 0;

            while (count != 0) {
                if (this.blockPos < 8) {
                    // The plaintext byte is the previous ciphertext byte XOR the current TEA
                    // input. This mirrors the XOR done before TEA in flushBlock.
                    this.output[outIndex++] = (byte) (cipherSource[this.prevOffset + offset + this.blockPos] ^ this.prevBlock[this.blockPos]);
                    --count;
                    ++this.blockPos;
                }

                if (this.blockPos == 8) {
                    // Records where the block just consumed starts, before outPos advances to the
                    // next one.
                    this.prevOffset = this.outPos - 8;
                    if (!this.loadNextBlock(sourceArray, offset, length)) {
                        return null;
                    }
                    cipherSource = sourceArray;
                }
            }

            this.counter = 1;

            while (this.counter < 8) {
                if (this.blockPos < 8) {
                    // Any nonzero byte among the seven expected zeros means a wrong key or corrupt
                    // data, so the whole result is rejected.
                    if ((cipherSource[this.prevOffset + offset + this.blockPos] ^ this.prevBlock[this.blockPos]) != 0) {
                        return null;
                    }

                    ++this.blockPos;
                }

                if (this.blockPos == 8) {
                    this.prevOffset = this.outPos;
                    if (!this.loadNextBlock(sourceArray, offset, length)) {
                        return null;
                    }
                    cipherSource = sourceArray;
                }

                this.counter++;
            }

            return this.output;
        } else {
            return null;
        }
    }

    /**
     * Reads the block and key as four big-endian 32-bit words and masks every step to 32 bits,
     * because Java longs would otherwise carry overflow. It returns eight big-endian bytes, and
     * returns null only if writing them throws IOException.
     */
    private byte[] encryptBlock(byte[] sourceArray) {
        int rounds = 16;
        byte[] encrypted = null;

        try {
            long y = bytesToLong(sourceArray, 0, 4);
            long z = bytesToLong(sourceArray, 4, 4);
            long k0 = bytesToLong(this.key, 0, 4);
            long k1 = bytesToLong(this.key, 4, 4);
            long k2 = bytesToLong(this.key, 8, 4);
            long k3 = bytesToLong(this.key, 12, 4);
            long sum = 0L;
            // TEA delta 0x9E3779B9
            long delta = ~0x61c88646L & 0xffffffffL;

            while (rounds-- > 0) {
                sum = sum + delta & 0xffffffffL;
                y = y + ((z << 4) + k0 ^ z + sum ^ (z >>> 5) + k1) & 0xffffffffL;
                z = z + ((y << 4) + k2 ^ y + sum ^ (y >>> 5) + k3) & 0xffffffffL;
            }

            ByteArrayOutputStream bytes = new ByteArrayOutputStream(8);
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt((int) y);
            out.writeInt((int) z);
            out.close();
            encrypted = bytes.toByteArray();
        } catch (IOException e) {
            ;
        }

        return encrypted;
    }

    private byte[] decryptBlockAt(byte[] sourceArray, int offset) {
        int rounds = 16;
        byte[] decrypted = null;

        try {
            long y = bytesToLong(sourceArray, offset, 4);
            long z = bytesToLong(sourceArray, offset + 4, 4);
            long k0 = bytesToLong(this.key, 0, 4);
            long k1 = bytesToLong(this.key, 4, 4);
            long k2 = bytesToLong(this.key, 8, 4);
            long k3 = bytesToLong(this.key, 12, 4);
            // delta * 16 after the 16 encryption rounds
            long sum = ~0x1c88646fL & 0xffffffffL;
            long delta = ~0x61c88646L & 0xffffffffL;

            // Runs the encryption rounds in reverse order: z before y, subtraction instead of
            // addition, and sum counting down.
            while (rounds-- > 0) {
                z = z - ((y << 4) + k2 ^ y + sum ^ (y >>> 5) + k3) & 0xffffffffL;
                y = y - ((z << 4) + k0 ^ z + sum ^ (z >>> 5) + k1) & 0xffffffffL;
                sum = sum - delta & 0xffffffffL;
            }

            ByteArrayOutputStream bytes = new ByteArrayOutputStream(8);
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt((int) y);
            out.writeInt((int) z);
            out.close();
            decrypted = bytes.toByteArray();
        } catch (IOException e) {
            ;
        }

        return decrypted;
    }

    private byte[] decryptBlock(byte[] data) {
        return this.decryptBlockAt(data, 0);
    }

    /**
     * XORs the block with zeros for the first block, or with the previous ciphertext block
     * otherwise, then encrypts it. The ciphertext is XORed with the previous TEA input before
     * being stored, and this block's TEA input is saved for the next block.
     */
    private void flushBlock() {
        for (this.blockPos = 0; this.blockPos < 8; ++this.blockPos) {
            if (this.encrypting) {
                this.plainBlock[this.blockPos] ^= this.prevBlock[this.blockPos];
            } else {
                this.plainBlock[this.blockPos] ^= this.output[this.prevOffset + this.blockPos];
            }
        }

        byte[] encrypted = this.encryptBlock(this.plainBlock);
        System.arraycopy(encrypted, 0, this.output, this.outPos, 8);

        for (this.blockPos = 0; this.blockPos < 8; ++this.blockPos) {
            this.output[this.outPos + this.blockPos] ^= this.prevBlock[this.blockPos];
        }

        System.arraycopy(this.plainBlock, 0, this.prevBlock, 0, 8);
        this.prevOffset = this.outPos;
        this.outPos += 8;
        this.blockPos = 0;
        this.encrypting = false;
    }

    /**
     * XORs the next ciphertext block into prevBlock and decrypts it, which yields that block's TEA
     * input. If the end of input is reached, it stops early and still reports success without
     * decrypting.
     */
    private boolean loadNextBlock(byte[] sourceArray, int offset, int length) {
        boolean success = true;

        for (this.blockPos = 0; this.blockPos < 8; ++this.blockPos) {
            if (this.limit + this.blockPos >= length) {
                return success;
            }

            this.prevBlock[this.blockPos] ^= sourceArray[this.outPos + offset + this.blockPos];
        }

        this.prevBlock = this.decryptBlock(this.prevBlock);
        if (this.prevBlock == null) {
            success = false;
        } else {
            this.limit += 8;
            this.outPos += 8;
            this.blockPos = 0;
        }

        return success;
    }

    private int nextRandomByte() {
        return random.nextInt();
    }

    /**
     * Big-endian and unsigned, reading at most 8 bytes. With the 4-byte reads used here, the high
     * word is zero and {0,0,1,2} gives 258. For longer reads, the high 32 bits are ORed onto the
     * low 32.
     */
    public static long bytesToLong(byte[] array, int offset, int size) {
        long result = 0L;
        int end = size > 8 ? offset + 8 : offset + size;

        for (int i = offset; i < end; ++i) {
            result = result << 8;
            int intVal = array[i];
            intVal &= 255;
            result |= intVal;
        }

        return result >>> 32 | 4294967295L & result;
    }
}
