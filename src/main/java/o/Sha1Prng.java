/*
 * Produces a deterministic byte stream from a seed by hashing with a hand-written SHA-1 over an
 * int buffer. generateBytes creates a fresh instance and calls setSeed, which feeds the seed bytes
 * through update. update packs them big-endian into block words and calls processBlock for each
 * full 64-byte block. nextBytes then appends a 64-bit counter, an end bit and the length to the
 * last block, hashes it and emits the 20-byte state as output. setSeed must come before nextBytes,
 * as tracked by the state field. The buffer, copies and outputBlock arrays carry the partial
 * block, saved words and unread output between these steps.
 */
package o;

/**
 * Deterministic pseudo random byte generator based on SHA-1.
 */
public class Sha1Prng {
    // End-of-message bit, by the number of bytes already placed in the current word
    private static final int[] END_FLAGS = new int[]{-2147483648, 8388608, 32768, 128};
    /**
     * HIGH_SHIFTS, MIDDLE_SHIFTS, LOW_SHIFTS and HIGH_MASKS split the 64-bit counter over three
     * words when k seed bytes already occupy the current word. With k = 1, the first word gets
     * counter >>> 40 masked to 24 bits, the second gets counter >>> 8, and the third gets counter
     * << 24 with the end bit below it. Entry 0 of each array is not read, because k = 0 takes its
     * own branch.
     */
    private static final int[] HIGH_SHIFTS = new int[]{0, 40, 48, 56};
    private static final int[] MIDDLE_SHIFTS = new int[]{0, 8, 16, 24};
    private static final int[] LOW_SHIFTS = new int[]{0, 24, 16, 8};
    private static final int[] HIGH_MASKS = new int[]{-1, 16777215, 65535, 255};
    // Words 0..79: message schedule, 81: byte count in the current block, 82..86: hash state
    private final transient int[] buffer = new int[87];
    /**
     * Words 0..4 save the hash state after seeding. Words 5..20 hold a second block when the
     * counter and length do not fit the seed block, and words 21..36 park block words 0..15 while
     * that second block is hashed.
     */
    private final transient int[] copies = new int[37];
    /**
     * Holds the last 20 hash bytes; outputIndex marks the next unread one, and a value of 20 means
     * nothing is left.
     */
    private final transient byte[] outputBlock = new byte[20];
    /**
     * Total seed bytes absorbed, used to compute the length written into the final block.
     */
    private transient long seedLength;
    private transient int outputIndex;
    /**
     * Counter appended to the seed block; it is incremented once per 20-byte output block.
     */
    private transient long counter;
    // 0: no seed, 1: seeded, 2: bytes generated
    private transient int state;

    /**
     * Sets hash-state words 82..86 to their starting values and marks the output block as empty.
     */
    private Sha1Prng() {
        this.buffer[82] = 1732584193;
        this.buffer[83] = -271733879;
        this.buffer[84] = -1732584194;
        this.buffer[85] = 271733878;
        this.buffer[86] = -1009589776;
        this.seedLength = 0;
        this.outputIndex = this.outputBlock.length;
        this.counter = 0;
        this.state = 0;
    }

    /**
     * A new instance per call means the same seed and length always give the same bytes. A
     * negative length throws NegativeArraySizeException, and a null seed throws from setSeed.
     */
    public static byte[] generateBytes(byte[] seed, int length) {
        Sha1Prng random = new Sha1Prng();
        random.setSeed(seed);
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }

    private void updateSeed(byte[] seed) {
        // update takes an inclusive last offset, hence seed.length - 1.
        update(this.buffer, seed, 0, seed.length - 1);
        this.seedLength += (long) seed.length;
    }

    private void setSeed(byte[] seed) {
        if (seed == null) {
            throw new java.lang.NullPointerException("seed == null");
        }
        // Reseeding after output restores the hash state saved by the first nextBytes, so the new
        // seed continues from the seeded state rather than from the state advanced by output.
        if (this.state == 2) {
            System.arraycopy(this.copies, 0, this.buffer, 82, 5);
        }
        this.state = 1;
        // An empty seed still counts as seeded, with a seed length of 0.
        if (seed.length != 0) {
            updateSeed(seed);
        }
    }

    protected void nextBytes(byte[] bytes) {
        synchronized (this) {
            if (bytes == null) {
                throw new java.lang.NullPointerException("bytes == null");
            }
            // Word index for the counter, derived from the byte count of the current block. For
            // example, 5 buffered bytes give (5+7)>>2 = 3, and 0 bytes give 0.
            int offset = this.buffer[81] == 0 ? 0 : ((this.buffer[81] + 7) >> 2);
            if (this.state == 0) {
                throw new java.lang.IllegalStateException("No seed supplied!");
            }
            // Runs only on the first call after seeding: it saves the seeded hash state, clears
            // the words after the counter slot through word 17, and writes the length.
            if (this.state == 1) {
                System.arraycopy(this.buffer, 82, this.copies, 0, 5);
                for (int i = offset + 3; i < 18; i++) {
                    this.buffer[i] = 0;
                }
                // Bit length of the seed plus 64 bits for the appended counter; a 10-byte seed
                // gives 80 + 64 = 144.
                long lengthBits = (this.seedLength << 3) + 64;
                // The length goes into words 14 and 15 only when the block has room; otherwise it
                // goes into words 14 and 15 of the second block, which start at copies index 5 (5
                // + 14 = 19).
                if (this.buffer[81] < 48) {
                    this.buffer[14] = (int) (lengthBits >>> 32);
                    this.buffer[15] = (int) lengthBits;
                } else {
                    this.copies[19] = (int) (lengthBits >>> 32);
                    this.copies[20] = (int) lengthBits;
                }
                this.outputIndex = this.outputBlock.length;
            }
            this.state = 2;
            if (bytes.length != 0) {
                int index;
                // Bytes left over from the previous output block are served first, up to the
                // amount the caller asked for.
                int temp1 = this.outputBlock.length - this.outputIndex;
                if (temp1 < bytes.length) {
                    index = temp1;
                } else {
                    index = bytes.length;
                }
                if (index > 0) {
                    System.arraycopy(this.outputBlock, this.outputIndex, bytes, 0, index);
                    this.outputIndex += index;
                } else {
                    index = 0;
                }
                if (index < bytes.length) {
                    // Number of seed bytes already in the word at offset; this chooses how the
                    // counter is split.
                    int temp2 = this.buffer[81] & 3;
                    do {
                        // Append the counter and the end-of-message bit to the seed block
                        if (temp2 == 0) {
                            this.buffer[offset] = (int) (this.counter >>> 32);
                            this.buffer[offset + 1] = (int) this.counter;
                            this.buffer[offset + 2] = END_FLAGS[0];
                        } else {
                            this.buffer[offset] = this.buffer[offset] | ((int) ((this.counter >>> ((long) HIGH_SHIFTS[temp2])) & ((long) HIGH_MASKS[temp2])));
                            this.buffer[offset + 1] = (int) ((this.counter >>> ((long) MIDDLE_SHIFTS[temp2])));
                            this.buffer[offset + 2] = ((int) (this.counter << ((long) LOW_SHIFTS[temp2]))) | END_FLAGS[temp2];
                        }
                        // processBlock overwrites words 16 and up with its schedule, so counter
                        // words spilled there are saved first as the start of the second block.
                        if (this.buffer[81] > 48) {
                            this.copies[5] = this.buffer[16];
                            this.copies[6] = this.buffer[17];
                        }
                        processBlock(this.buffer);
                        // The second block from copies is hashed while block words 0..15, which
                        // hold the seed, are parked in copies 21..36 and then put back for the
                        // next counter.
                        if (this.buffer[81] > 48) {
                            System.arraycopy(this.buffer, 0, this.copies, 21, 16);
                            System.arraycopy(this.copies, 5, this.buffer, 0, 16);
                            processBlock(this.buffer);
                            System.arraycopy(this.copies, 21, this.buffer, 0, 16);
                        }
                        this.counter++;
                        int temp3 = 0;
                        // Serializes the five state words big-endian into 20 bytes. The state is
                        // not restored between rounds, so each output block builds on the previous
                        // one.
                        for (int i2 = 0; i2 < 5; i2++) {
                            int temp4 = this.buffer[i2 + 82];
                            this.outputBlock[temp3] = (byte) (temp4 >>> 24);
                            this.outputBlock[temp3 + 1] = (byte) (temp4 >>> 16);
                            this.outputBlock[temp3 + 2] = (byte) (temp4 >>> 8);
                            this.outputBlock[temp3 + 3] = (byte) temp4;
                            temp3 += 4;
                        }
                        this.outputIndex = 0;
                        int copyLength;
                        // At most 20 bytes are copied per round. For example, asking for 45 bytes
                        // takes 20, 20 and 5, leaving outputIndex at 5 for the next call.
                        if (this.outputBlock.length < bytes.length - index) {
                            copyLength = this.outputBlock.length;
                        } else {
                            copyLength = bytes.length - index;
                        }
                        if (copyLength > 0) {
                            System.arraycopy(this.outputBlock, 0, bytes, index, copyLength);
                            index += copyLength;
                            this.outputIndex += copyLength;
                        }
                    } while (index < bytes.length);
                }
            }
        }
    }

    /**
     * Runs the SHA-1 compression function on words 0..15 and adds the result to the hash state.
     */
    private static void processBlock(int[] buffer) {
        int a = buffer[82];
        int b = buffer[83];
        int c = buffer[84];
        int d = buffer[85];
        int i = 16;
        int e = buffer[86];
        int i2 = i;
        int a2 = a;
        int b2 = b;
        int c2 = c;
        int d2 = d;
        int e2 = e;
        // Expands words 16..79 by XORing earlier words and rotating left by one. Only words 0..15
        // are input; the rest is overwritten.
        while (i2 < 80) {
            int temp = (((buffer[i2 - 3] ^ buffer[i2 - 8]) ^ buffer[i2 - 14]) ^ buffer[i2 - 16]);
            buffer[i2] = (temp << 1) | (temp >>> 31);
            i2++;
        }
        int i3 = 0;
        // Four stages of 20 rounds, each with its own round function and constant, rotate the five
        // working values.
        while (i3 < 20) {
            int temp2 = (e2 + buffer[i3]) + 1518500249 + ((a2 << 5) | (a2 >>> 27)) + ((b2 & c2) | (~b2 & d2));
            e2 = d2;
            d2 = c2;
            c2 = (b2 << 30) | (b2 >>> 2);
            b2 = a2;
            i3++;
            a2 = temp2;
        }
        int temp22 = 20;
        while (temp22 < 40) {
            int temp3 = (e2 + buffer[temp22]) + 1859775393 + ((a2 << 5) | (a2 >>> 27)) + ((b2 ^ c2) ^ d2);
            e2 = d2;
            d2 = c2;
            c2 = (b2 << 30) | (b2 >>> 2);
            b2 = a2;
            temp22++;
            a2 = temp3;
        }
        int temp33 = 40;
        while (temp33 < 60) {
            // Majority function: each bit is set when at least two of b2, c2 and d2 have it set.
            int temp4 = (((e2 + buffer[temp33]) - 1894007588) + ((a2 << 5) | (a2 >>> 27))) + ((b2 & c2) | (b2 & d2) | (c2 & d2));
            e2 = d2;
            d2 = c2;
            c2 = (b2 << 30) | (b2 >>> 2);
            b2 = a2;
            temp33++;
            a2 = temp4;
        }
        while (temp33 < 80) {
            int temp5 = (e2 + buffer[temp33]) - 899497514 + ((a2 << 5) | (a2 >>> 27)) + ((b2 ^ c2) ^ d2);
            e2 = d2;
            d2 = c2;
            c2 = (b2 << 30) | (b2 >>> 2);
            b2 = a2;
            temp33++;
            a2 = temp5;
        }
        // Adds the result into the state; Java int overflow gives the wrap modulo 2^32.
        buffer[82] = buffer[82] + a2;
        buffer[83] = buffer[83] + b2;
        buffer[84] = buffer[84] + c2;
        buffer[85] = buffer[85] + d2;
        buffer[86] = buffer[86] + e2;
    }

    /**
     * Packs seed[offset..lastOffset] big-endian into the block words, hashing each full block.
     */
    private static void update(int[] buffer, byte[] seed, int offset, int lastOffset) {
        int shift;
        int i;
        // i2 is the word receiving the next byte, and temp is how many bytes that word already
        // holds; the byte count in word 81 is kept modulo 64.
        int i2 = buffer[81] >> 2;
        int temp = buffer[81] & 3;
        // For 6 bytes into an empty block, the count becomes 6. One full word is written, and the
        // remaining 2 bytes go into word 1 as b4<<24 | b5<<16.
        buffer[81] = (buffer[81] + (lastOffset - offset)) + 1;
        buffer[81] = buffer[81] & 63;
        if (temp != 0) {
            shift = offset;
            while (shift <= lastOffset && temp < 4) {
                // Fills the partial word from its high byte down; with temp 1, the next byte goes
                // to bits 16..23.
                buffer[i2] = buffer[i2] | ((seed[shift] & 255) << ((3 - temp) << 3));
                temp++;
                shift++;
            }
            if (temp == 4) {
                i2++;
                if (i2 == 16) {
                    processBlock(buffer);
                    i = 0;
                } else {
                    i = i2;
                }
            } else {
                i = i2;
            }
            // The seed ran out inside the partial word, so nothing is left to pack.
            if (shift > lastOffset) {
                return;
            }
        } else {
            i = i2;
            shift = offset;
        }
        int wordCount = ((lastOffset - shift) + 1) >> 2;
        for (int k = 0; k < wordCount; k++) {
            buffer[i] = (((((seed[shift] & 255) << 24) | ((seed[shift + 1] & 255) << 16)) | ((seed[shift + 2] & 255) << 8)) | (seed[shift + 3] & 255));
            shift += 4;
            i++;
            // Every 16 filled words form a 64-byte block that is hashed at once, and filling
            // restarts at word 0.
            if (i >= 16) {
                processBlock(buffer);
                i = 0;
            }
        }
        int temp2 = (lastOffset - shift) + 1;
        if (temp2 != 0) {
            int temp3 = (seed[shift] & 255) << 24;
            if (temp2 != 1) {
                temp3 |= (seed[shift + 1] & 255) << 16;
                if (temp2 != 2) {
                    temp3 |= (seed[shift + 2] & 255) << 8;
                }
            }
            // The trailing 1 to 3 bytes start a fresh word, assigned rather than OR-ed. They stay
            // there until more seed or nextBytes completes the block.
            buffer[i] = temp3;
        }
    }
}
