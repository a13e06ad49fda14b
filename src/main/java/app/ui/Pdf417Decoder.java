package app.ui;

import java.math.BigInteger;

/**
 * Pdf417Decoder decodes numeric and text compaction codewords.
 */
public abstract class Pdf417Decoder {

    public static final BigInteger[] base900Powers = new BigInteger[16];

    public static final char[] punctuationChars = ";<>@[\\]_`~!\r\t,:\n-.$/\"|*()?{}'".toCharArray();
    public static final char[]  mixedChars = "0123456789&\r\t,:#-.$/+%*=^".toCharArray();

    static {
        base900Powers[0] = BigInteger.ONE;
        BigInteger c900 = BigInteger.valueOf(900);
        base900Powers[1] = c900;
        for (int i = 2; i < base900Powers.length; i++) {
            base900Powers[i] = base900Powers[i - 1].multiply(c900);
        }
    }

    /**
     * Reads a stream of codewords and converts them to decimals by adding together successively
     * multiplying 900.
     *
     * @param count the maximum number of codewords to use
     * @param codewords the stream of codewords alternating data (text or byte) and numeric segments
     * @return the decimal string from the data passed, without its leading '1'
     * @throws CachedException thrown if the decimal value does not start with a leading '1'
     */
    public static String toDecimalString(int count, int[] codewords) throws CachedException {
        BigInteger value = BigInteger.ZERO;
        for (int i = 0; i < count; i++) {
            value = value.add(base900Powers[count - i - 1].multiply(BigInteger.valueOf(codewords[i])));
        }
        String result = value.toString();
        if (result.charAt(0) != '1') {
            throw CachedException.getInstance();
        }
        return result.substring(1);
    }

    /**
     * Decodes numeric compaction.
     *
     * @param codewords the stream of codewords alternating data (text or byte) and numeric segments.
     * @param startPos start position for the decoding process.
     * @param output the object handling result decoding and providing utility methods to the decoding process.
     * @return the next index (or stop position) for the decoding process.
     * @throws CachedException if a group of codewords has no leading '1'
     */
    public static int decodeNumericCompaction(int[] codewords, int startPos, BufferHelper output)
        throws CachedException {

        int[] numericCodewords = new int[15];
        int count = 0;

        int idx = startPos;
        boolean end = false;
        while (idx < codewords[0] && !end) {
            int code = codewords[idx++];
            if (idx == codewords[0]) {
                end = true;
            }
            if (code < 900) { // numeric data
                numericCodewords[count] = code;
                count++;
            } else {
                switch (code) {
                    case 900:
                    case 901:
                    case 927:
                    case 928:
                    case 922:
                    case 923:
                    case 924:
                        // Leave this codeword for the caller and stop
                        idx--;
                        end = true;
                        break;
                    default:
                        break;
                }
            }
            if (((count % 15) == 0 || code == 902 || end) && count > 0) {
                // Convert the collected codewords and append them
                String s = toDecimalString(count, numericCodewords);
                output.flush();
                ((StringBuilder) output.builder).append(s);
                count = 0;
            }
        }
        return idx;
    }

    /**
     * Decodes text compaction values.
     *
     * @param codewords the text values to decode.
     * @param codeIndices the raw character for each byte shift value
     * @param maximumIndex the number of values to decode
     * @param output the object handling result decoding and providing utility methods to the decoding process.
     * @param initialMode alphabet of the first codeword
     * @return the last latched alphabet, to continue decoding with.
     */
    public static int decodeTextCompaction(int[] codewords,
                                             int[] codeIndices,
                                             int maximumIndex,
                                             BufferHelper output,
                                             int initialMode) {

        // alphabet is the current mode, initialMode follows the latched one
        int alphabet = initialMode;
        int oldAlphabet = alphabet;

        for (int i = 0; i < maximumIndex; i++) {
            int subModeCh = codewords[i];
            char value = 0;
            switch (CharsetMode.charsetFor(alphabet)) {
                case 0:
                    if (subModeCh < 26) {
                        // Upper Alpha (0 to 25 + 65)
                        value = (char) (subModeCh + 65);
                    } else {
                        switch (subModeCh) {
                            case 26: // Space
                                value = ' ';
                                break;
                            case 27: // LL
                                initialMode = 2;
                                alphabet = 2;
                                break;
                            case 28: // ML
                                initialMode = 3;
                                alphabet = 3;
                                break;
                            case 29: // PS (Punctuation shift)
                                oldAlphabet = alphabet;
                                alphabet = 6;
                                break;
                            case 913:
                                output.append((char) codeIndices[i]);
                                break;
                            case 900: // UL
                                initialMode = 1;
                                alphabet = 1;
                                break;
                            default:
                                break;
                        }
                    }
                    break;

                case 1:
                    if (subModeCh < 26) {
                        // Lower Alpha (0 to 25 + 97)
                        value = (char) (subModeCh + 97);
                    } else {
                        switch (subModeCh) {
                            case 26: // Space
                                value = ' ';
                                break;
                            case 27: // US (Upper Shift)
                                oldAlphabet = alphabet;
                                alphabet = 5;
                                break;
                            case 28: // ML
                                initialMode = 3;
                                alphabet = 3;
                                break;
                            case 29: // PS,  (Punctuation shift)
                                oldAlphabet = alphabet;
                                alphabet = 6;
                                break;
                            case 913:
                                output.append((char) codeIndices[i]);
                                break;
                            case 900: // UL
                                initialMode = 1;
                                alphabet = 1;
                                break;
                            default:
                                break;
                        }
                    }
                    break;

                case 2:
                    if (subModeCh < 25) {
                        value = mixedChars[subModeCh];
                    } else {
                        switch (subModeCh) {
                            case 25: // PL
                                initialMode = 4;
                                alphabet = 4;
                                break;
                            case 26: // Space
                                value = ' ';
                                break;
                            case 27: // LL
                                initialMode = 2;
                                alphabet = 2;
                                break;
                            case 28: // UL
                                initialMode = 1;
                                alphabet = 1;
                                break;
                            case 29: // PS (Punctuation shift)
                                oldAlphabet = alphabet;
                                alphabet = 6;
                                break;
                            case 913:
                                output.append((char) codeIndices[i]);
                                break;
                            case 900: // UL
                                initialMode = 1;
                                alphabet = 1;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 3:
                    if (subModeCh < 29) {
                        value = punctuationChars[subModeCh];
                    } else {
                        switch (subModeCh) {
                            case 29: // UL
                            case 900: // UL
                                initialMode = 1;
                                alphabet = 1;
                                break;
                            case 913:
                                output.append((char) codeIndices[i]);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 4:
                    // Upper shift: one character, then back to the previous mode
                    if (subModeCh < 26) {
                        value = (char) (subModeCh + 65);
                        alphabet = oldAlphabet;
                    } else if (subModeCh == 26) {
                        value = ' ';
                        alphabet = oldAlphabet;
                    } else {
                        alphabet = subModeCh == 900 ? 1 : oldAlphabet;
                    }
                    break;
                case 5:
                    // Punctuation shift: one character, then back to the previous mode
                    if (subModeCh < 29) {
                        value = punctuationChars[subModeCh];
                        alphabet = oldAlphabet;
                    } else if (subModeCh == 29 || subModeCh == 900) {
                        alphabet = 1;
                    } else {
                        if (subModeCh == 913) {
                            output.append((char) codeIndices[i]);
                        }
                        alphabet = oldAlphabet;
                    }
                    break;

                default:
                    break;
            }

            if (value != 0) {
                // When a valid value has been acquired, append it.
                output.append(value);
            }
        }
        return initialMode;
    }

    /**
     * Collects text compaction codewords and decodes them until a mode switch or terminator.
     *
     * @param codewords the stream of codewords alternating data (text or byte) and numeric segments.
     * @param startPos start position for the decoding process.
     * @param output the object handling result decoding and providing utility methods to the decoding process.
     * @return the next index (or stop position) for the decoding process.
     * @throws CachedException if an ECI value runs past the end of the codewords
     */
    public static int decodeCodewords(final int[] codewords,
                                int startPos,
                                        BufferHelper output) throws CachedException {

        int maximumIndex = codewords[0] - startPos;

        // Each codeword holds two text values
        int[] codewordsToDecode = new int[2*maximumIndex];
        int[] codewordsToIndex  = new int[2*maximumIndex];
        int codewordIndex = 0;

        boolean done = false;
        int previous = 1; // start in the upper alphabet
        while ((startPos < codewords[0]) && !done) {
            int code = codewords[startPos++];

            switch (code) {
                case 913: // the next codeword is appended as a raw character
                    codewordsToDecode[codewordIndex] = code;
                    codewordsToIndex[codewordIndex++] = codewords[startPos++];
                    break;
                case 900: // back to the upper alphabet
                    codewordsToDecode[codewordIndex] = code;
                    codewordIndex++;
                    break;
                case 922:
                case 923:
                case 924:
                case 901:
                case 902:
                case 928:
                    // Leave this codeword for the caller and stop
                    startPos--;
                    done = true;
                    break;
                case 927: // ECI
                    previous = decodeTextCompaction(codewordsToDecode, codewordsToIndex, codewordIndex, output, previous);
                    codewordIndex = 0;
                    output.setEci(codewords[startPos++]);
                    if (startPos > codewords[0]) {
                        throw CachedException.getInstance();
                    }
                    maximumIndex = codewords[0] - startPos;
                    codewordsToDecode = new int[2*maximumIndex];
                    codewordsToIndex  = new int[2*maximumIndex];
                    break;
                default:
                    if (code < 900) {
                        codewordsToDecode[codewordIndex]  = code / 30;
                        codewordsToDecode[codewordIndex + 1] = code % 30;
                        codewordIndex += 2;
                    }
                    break;
            }
        }
        decodeTextCompaction(codewordsToDecode, codewordsToIndex, codewordIndex, output, previous);
        return startPos;
    }
}
