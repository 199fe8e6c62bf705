/*
 * Builds the file in call order. The first addFrame writes the header and looping extension. Each
 * addFrame then quantises its pixels with Palette, maps them to byte indices, and writes a control
 * block, image descriptor, colour table and LzwWriter data. close writes the trailer. width and
 * height stay -1 until the first frame, which is how addFrame and close know whether the header
 * has been written.
 */
package com.obnevex.vizmato.VideoToGifConverter;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an endlessly looping GIF89a: one frame per addFrame call, each with its own 256-colour
 * table chosen by median cut over the frame's pixels, its image data LZW-compressed.
 * The first frame fixes the logical screen size; later frames are scaled to it by the caller.
 */
class GifEncoder implements Closeable {

    private final OutputStream out;
    private int width = -1, height = -1;

    GifEncoder(OutputStream stream) {
        // Buffered because almost every write here is a single byte.
        out = new BufferedOutputStream(stream);
    }

    /**
     * pixels are ARGB, row by row, width * height of them; delayCs is the time the frame stays on
     * screen in hundredths of a second.
     */
    void addFrame(int[] pixels, int w, int h, int delayCs) throws IOException {
        if (width < 0) {
            width = w;
            height = h;
            writeHeader();
        } else if (w != width || h != height) {
            throw new IllegalArgumentException("Frame size " + w + "x" + h + " differs from " + width + "x" + height);
        }

        Palette palette = new Palette(pixels);
        // Indices are 0 to 255 kept in signed bytes; LzwWriter masks them back with 0xFF.
        byte[] indexed = new byte[w * h];
        for (int i = 0; i < indexed.length; i++) {
            indexed[i] = (byte) palette.indexOf(pixels[i]);
        }

        // Graphic control extension: no transparency, frame left in place, delay in 1/100 s.
        out.write(0x21);
        out.write(0xF9);
        out.write(4);
        // Puts disposal method 1 in bits 2 to 4 and leaves the transparency flag, bit 0, clear.
        out.write(0x04);
        // Delays below 2 are raised to 2, whatever the caller passes.
        writeShort(Math.max(delayCs, 2));
        // A transparent index of 0, which is unused since the flag is clear, then the block
        // terminator.
        out.write(0);
        out.write(0);

        // Image descriptor with a local colour table of 2^8 entries.
        out.write(0x2C);
        writeShort(0);
        writeShort(0);
        writeShort(w);
        writeShort(h);
        // The top bit marks a local table, and the low bits 7 give 2^(7+1) = 256 entries, so
        // exactly 768 table bytes must follow. palette.table is always that long, and unused
        // entries stay black.
        out.write(0x80 | 7);
        out.write(palette.table);

        // The LZW minimum code size of 8 makes CLEAR 256 and END 257.
        out.write(8);
        new LzwWriter(out).write(indexed);
        // The zero-length sub-block ends the frame's image data.
        out.write(0);
    }

    private void writeHeader() throws IOException {
        out.write(new byte[]{'G', 'I', 'F', '8', '9', 'a'});
        writeShort(width);
        writeShort(height);
        // No global colour table: each frame carries its own.
        out.write(0);
        out.write(0);
        out.write(0);

        // NETSCAPE2.0 application extension: loop forever.
        out.write(0x21);
        out.write(0xFF);
        out.write(11);
        out.write(new byte[]{'N', 'E', 'T', 'S', 'C', 'A', 'P', 'E', '2', '.', '0'});
        // A sub-block of 3 bytes: id 1, loop count 0 (forever), then its terminator.
        out.write(3);
        out.write(1);
        writeShort(0);
        out.write(0);
    }

    private void writeShort(int value) throws IOException {
        // Little-endian, so 480 is written as 0xE0 then 0x01.
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    /**
     * Writes the trailer and closes the stream. A GIF with no frame is still finished as a valid
     * (empty) file of size 1x1.
     */
    @Override
    public void close() throws IOException {
        try {
            if (width < 0) {
                width = 1;
                height = 1;
                writeHeader();
            }
            // 0x3B is the GIF trailer.
            out.write(0x3B);
            out.flush();
        } finally {
            // The stream is closed even if the trailer write fails.
            out.close();
        }
    }

    /**
     * Median cut over colours reduced to 5 bits a channel: the box whose widest channel spans the
     * most is split at its pixel median along that channel until there are 256 boxes; each box's
     * pixel-weighted mean colour is one table entry.
     */
    static final class Palette {
        final byte[] table = new byte[256 * 3];
        /**
         * Maps each 15-bit colour key to its table index; keys absent from the frame stay 0.
         */
        private final int[] lookup = new int[1 << 15];

        Palette(int[] pixels) {
            int[] histogram = new int[1 << 15];
            for (int p : pixels) {
                histogram[key(p)]++;
            }
            int colours = 0;
            for (int count : histogram) {
                if (count > 0) colours++;
            }
            // Distinct colour keys in ascending order, later reordered in place as boxes are
            // split.
            int[] keys = new int[colours];
            int n = 0;
            for (int k = 0; k < histogram.length; k++) {
                if (histogram[k] > 0) keys[n++] = k;
            }

            int[][] boxes = new int[256][];
            // A box is {from, to} into keys, end exclusive, with its widest {channel, extent}.
            int[][] ranges = new int[256][];
            boxes[0] = new int[]{0, colours};
            ranges[0] = channelRange(keys, 0, colours);
            // A frame with no pixels makes no boxes, so the table stays all zero.
            int boxCount = colours > 0 ? 1 : 0;
            while (boxCount < 256) {
                int best = -1, bestRange = 0;
                for (int b = 0; b < boxCount; b++) {
                    // Only a box with at least two distinct colours can split; such a box always
                    // has an extent of at least 1, so it beats the starting bestRange of 0.
                    if (boxes[b][1] - boxes[b][0] >= 2 && ranges[b][1] > bestRange) {
                        bestRange = ranges[b][1];
                        best = b;
                    }
                }
                // With fewer than 256 distinct colours, the loop ends with one box per colour.
                if (best < 0) break;
                int from = boxes[best][0], to = boxes[best][1];
                sortByChannel(keys, from, to, ranges[best][0]);
                long total = 0;
                for (int i = from; i < to; i++) total += histogram[keys[i]];
                long half = 0;
                // Splits at the pixel-weighted median. For counts 5, 1, 1, 1 the first key already
                // reaches half of 8, giving boxes {5} and {1, 1, 1}. Starting at from + 1 and
                // stopping at to - 1 leaves at least one key on each side.
                int split = from + 1;
                for (int i = from; i < to - 1; i++) {
                    half += histogram[keys[i]];
                    split = i + 1;
                    if (half * 2 >= total) break;
                }
                // The split box keeps its slot and the upper half is appended, so indexes 0 to
                // boxCount - 1 stay filled.
                boxes[best] = new int[]{from, split};
                ranges[best] = channelRange(keys, from, split);
                boxes[boxCount] = new int[]{split, to};
                ranges[boxCount++] = channelRange(keys, split, to);
            }

            for (int b = 0; b < boxCount; b++) {
                long r = 0, g = 0, bl = 0, count = 0;
                for (int i = boxes[b][0]; i < boxes[b][1]; i++) {
                    int k = keys[i];
                    int c = histogram[k];
                    r += (long) ((k >> 10) & 31) * c;
                    g += (long) ((k >> 5) & 31) * c;
                    bl += (long) (k & 31) * c;
                    count += c;
                    lookup[k] = b;
                }
                // count is never 0, since every box holds at least one key that occurs in the
                // frame.
                table[b * 3] = (byte) expand(r / count);
                table[b * 3 + 1] = (byte) expand(g / count);
                table[b * 3 + 2] = (byte) expand(bl / count);
            }
        }

        int indexOf(int argb) {
            return lookup[key(argb)];
        }

        private static int expand(long fiveBits) {
            // Widens 5 bits to 8 by repeating the top bits: 31 gives 255 and 16 gives 132.
            return (int) ((fiveBits << 3) | (fiveBits >> 2));
        }

        private static int key(int argb) {
            // Keeps the top 5 bits of red, green and blue, with red highest and alpha ignored.
            // 0xFFFF8000 gives r 31, g 16, b 0, so key 0x7E00.
            return ((argb >> 9) & 0x7C00) | ((argb >> 6) & 0x3E0) | ((argb >> 3) & 0x1F);
        }

        private static int channel(int key, int channel) {
            // Channel 0 is red, 1 is green, 2 is blue.
            return (key >> (10 - channel * 5)) & 31;
        }

        /**
         * Returns {channel, extent} for the widest channel of keys[from..to).
         */
        private static int[] channelRange(int[] keys, int from, int to) {
            // The extent starts at -1, so the first channel is taken even at extent 0; on ties the
            // earlier channel stays.
            int[] result = {0, -1};
            for (int c = 0; c < 3; c++) {
                int min = 31, max = 0;
                for (int i = from; i < to; i++) {
                    int v = channel(keys[i], c);
                    if (v < min) min = v;
                    if (v > max) max = v;
                }
                if (max - min > result[1]) {
                    result[0] = c;
                    result[1] = max - min;
                }
            }
            return result;
        }

        /**
         * Counting sort of keys[from..to) by one 5-bit channel.
         */
        private static void sortByChannel(int[] keys, int from, int to, int channel) {
            int[] counts = new int[33];
            // Counts are shifted by one so that after the prefix sum counts[v] is the first slot
            // for value v; the sort is stable.
            for (int i = from; i < to; i++) counts[channel(keys[i], channel) + 1]++;
            for (int i = 1; i < 33; i++) counts[i] += counts[i - 1];
            int[] sorted = new int[to - from];
            for (int i = from; i < to; i++) sorted[counts[channel(keys[i], channel)]++] = keys[i];
            System.arraycopy(sorted, 0, keys, from, sorted.length);
        }
    }

    /**
     * GIF's variable-width LZW for 8-bit indices: codes start at 9 bits and grow to 12; at 4096
     * entries a clear code restarts the table. Codes are packed least significant bit first into
     * sub-blocks of at most 255 bytes.
     */
    static final class LzwWriter {
        private static final int CLEAR = 256, END = 257, MAX_CODES = 4096;
        /**
         * More slots than the 3838 codes (258 to 4095) the table can hold, so linear probing
         * always ends at a free slot.
         */
        private static final int HASH_SIZE = 5003;

        private final OutputStream out;
        private final int[] hashKeys = new int[HASH_SIZE];
        private final int[] hashCodes = new int[HASH_SIZE];
        private final byte[] block = new byte[255];
        private int blockLength;
        private int bitBuffer, bitCount;
        private int codeSize, nextCode;

        LzwWriter(OutputStream out) {
            this.out = out;
        }

        void write(byte[] data) throws IOException {
            resetTable();
            writeCode(CLEAR);
            if (data.length > 0) {
                // Single indices are codes 0 to 255, so the first index serves directly as the
                // first prefix.
                int prefix = data[0] & 0xFF;
                for (int i = 1; i < data.length; i++) {
                    int c = data[i] & 0xFF;
                    // The prefix code is at most 12 bits, so the key fits in 20 bits and can never
                    // equal the empty mark -1.
                    int key = (prefix << 8) | c;
                    int slot = find(key);
                    if (hashKeys[slot] == key) {
                        prefix = hashCodes[slot];
                        continue;
                    }
                    // Emits the longest known string; its extension by c becomes a new entry.
                    writeCode(prefix);
                    if (nextCode < MAX_CODES) {
                        hashKeys[slot] = key;
                        hashCodes[slot] = nextCode++;
                        // The decoder widens one code later than the encoder adds the entry.
                        if (nextCode > (1 << codeSize) && codeSize < 12) codeSize++;
                    } else {
                        // When the table is full, the clear code goes out at the current 12-bit
                        // width, then codes restart at 9 bits.
                        writeCode(CLEAR);
                        resetTable();
                    }
                    prefix = c;
                }
                // Flushes the last pending string; an empty frame writes only CLEAR and END.
                writeCode(prefix);
            }
            writeCode(END);
            // Pads the final partial byte with zero bits.
            if (bitCount > 0) addByte(bitBuffer & 0xFF);
            // Writes the remaining data; addFrame writes the zero terminator after it.
            flushBlock();
        }

        private int find(int key) {
            // A 20-bit key times 31 fits in an int; the sign check guards the modulo anyway.
            int slot = (key * 31 + (key >>> 12)) % HASH_SIZE;
            if (slot < 0) slot += HASH_SIZE;
            while (hashKeys[slot] != -1 && hashKeys[slot] != key) {
                slot = (slot + 1) % HASH_SIZE;
            }
            return slot;
        }

        private void resetTable() {
            java.util.Arrays.fill(hashKeys, -1);
            codeSize = 9;
            nextCode = END + 1;
        }

        private void writeCode(int code) throws IOException {
            // Packs least significant bit first. At most 7 leftover bits plus a 12-bit code sit in
            // the buffer, well within an int.
            bitBuffer |= code << bitCount;
            bitCount += codeSize;
            while (bitCount >= 8) {
                addByte(bitBuffer & 0xFF);
                bitBuffer >>>= 8;
                bitCount -= 8;
            }
        }

        private void addByte(int b) throws IOException {
            block[blockLength++] = (byte) b;
            // A full 255-byte block goes out at once with its length byte in front.
            if (blockLength == 255) flushBlock();
        }

        private void flushBlock() throws IOException {
            if (blockLength > 0) {
                out.write(blockLength);
                out.write(block, 0, blockLength);
                blockLength = 0;
            }
        }
    }
}
