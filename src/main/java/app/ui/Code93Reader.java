package app.ui;

import java.util.Arrays;
import java.util.Map;

public final class Code93Reader extends OneDReader {
    public static final char[] ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%abcd*".toCharArray();
    public static final int[] CHARACTER_ENCODINGS = {
        0x114, 0x148, 0x144, 0x142, 0x128, 0x124, 0x122, 0x150, 0x112, 0x10A, 0x1A8, 0x1A4,
        0x1A2, 0x194, 0x192, 0x18A, 0x168, 0x164, 0x162, 0x134, 0x11A, 0x158, 0x14C, 0x146,
        0x12C, 0x116, 0x1B4, 0x1B2, 0x1AC, 0x1A6, 0x196, 0x19A, 0x16C, 0x166, 0x136, 0x13A,
        0x12E, 0x1D4, 0x1D2, 0x1CA, 0x16E, 0x176, 0x1AE, 0x126, 0x1DA, 0x1D6, 0x132, 0x15E
      };
    public static final int ASTERISK_ENCODING = CHARACTER_ENCODINGS[47];
    public final StringBuilder decodedChars = new StringBuilder(20);
    public final int[] counters = new int[6];

    public static void checkChecksum(StringBuilder sb, int i, int i2) throws PreallocatedException {
        int i3 = 1;
        int i4 = 0;
        for (int i5 = i - 1; i5 >= 0; i5--) {
            i4 += "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%abcd*".indexOf(sb.charAt(i5)) * i3;
            i3++;
            if (i3 > i2) {
                i3 = 1;
            }
        }
        if (sb.charAt(i) != ALPHABET[i4 % 47]) {
            throw PreallocatedException.obtain();
        }
    }

    public static int toEncodedPattern(int[] iArr) {
        int length = iArr.length;
        int i = 0;
        for (int i2 : iArr) {
            i += i2;
        }
        int i3 = 0;
        for (int i4 = 0; i4 < length; i4++) {
            int round = Math.round((iArr[i4] * 9.0f) / i);
            if (round < 1 || round > 4) {
                return -1;
            }
            if ((i4 & 1) == 0) {
                for (int i5 = 0; i5 < round; i5++) {
                    i3 = (i3 << 1) | 1;
                }
            } else {
                i3 <<= round;
            }
        }
        return i3;
    }

    @Override
    public final DecodeResult decodeRow(int i, BitArray bitArray, Map map) throws NotFoundException, CachedException, PreallocatedException {
        int i2;
        int i4;
        int findPatternIndex;
        BitArray bitArray2 = bitArray;
        int size = bitArray.size;
        int nextSetBit = bitArray2.getNextSet(0);
        int[] iArr = this.counters;
        Arrays.fill(iArr, 0);
        int length = iArr.length;
        int i5 = nextSetBit;
        int i6 = 0;
        boolean z = false;
        for (; nextSetBit < size; nextSetBit++) {
            if (bitArray2.get(nextSetBit) != z) {
                iArr[i6] = iArr[i6] + 1;
            } else {
                if (i6 != length - 1) {
                    i6++;
                } else if (toEncodedPattern(iArr) != ASTERISK_ENCODING) {
                    // Slide the window forward by one bar/space pair
                    i5 += iArr[0] + iArr[1];
                    int i7 = i6 - 1;
                    System.arraycopy(iArr, 2, iArr, 0, i7);
                    iArr[i7] = 0;
                    iArr[i6] = 0;
                    i6--;
                } else {
                    int[] iArr2 = {i5, nextSetBit};
                    int nextSetBit2 = bitArray2.getNextSet(iArr2[1]);
                    int[] iArr3 = this.counters;
                    Arrays.fill(iArr3, 0);
                    this.decodedChars.setLength(0);
                    while (true) {
                        recordPattern(nextSetBit2, bitArray2, iArr3);
                        int encodedPattern = toEncodedPattern(iArr3);
                        if (encodedPattern < 0) {
                            throw NotFoundException.getInstance();
                        }
                        int[] iArr4 = CHARACTER_ENCODINGS;
                        int i8 = 0;
                        while (true) {
                            if (i8 >= iArr4.length) {
                                findPatternIndex = -1;
                                break;
                            } else if (iArr4[i8] == encodedPattern) {
                                findPatternIndex = i8;
                                break;
                            } else {
                                i8++;
                            }
                        }
                        if (findPatternIndex >= 0) {
                            char c = ALPHABET[findPatternIndex];
                            this.decodedChars.append(c);
                            int length2 = iArr3.length;
                            i4 = nextSetBit2;
                            for (int i9 = 0; i9 < length2; i9++) {
                                i4 += iArr3[i9];
                            }
                            i2 = bitArray2.getNextSet(i4);
                            if (c == '*') {
                                break;
                            }
                            nextSetBit2 = i2;
                        } else {
                            throw NotFoundException.getInstance();
                        }
                    }
                    this.decodedChars.deleteCharAt(this.decodedChars.length() - 1);
                    int i10 = i2;
                    int length3 = iArr3.length;
                    int i11 = 0;
                    for (int i12 = 0; i12 < length3; i12++) {
                        i11 += iArr3[i12];
                    }
                    if (i2 == bitArray2.size || !bitArray2.get(i10)) {
                        throw NotFoundException.getInstance();
                    }
                    if (this.decodedChars.length() < 2) {
                        throw NotFoundException.getInstance();
                    }
                    int length4 = this.decodedChars.length();
                    checkChecksum(this.decodedChars, length4 - 2, 20);
                    checkChecksum(this.decodedChars, length4 - 1, 15);
                    this.decodedChars.setLength(this.decodedChars.length() - 2);
                    int length5 = this.decodedChars.length();
                    StringBuilder sb = new StringBuilder(length5);
                    int i13 = 0;
                    // Expand the shift characters a-d of the extended character set
                    while (i13 < length5) {
                        char charAt = this.decodedChars.charAt(i13);
                        if (charAt < 'a' || charAt > 'd') {
                            sb.append(charAt);
                        } else if (i13 < length5 - 1) {
                            i13++;
                            char charAt2 = this.decodedChars.charAt(i13);
                            if (charAt == 'a') {
                                if (charAt2 < 'A' || charAt2 > 'Z') {
                                    throw CachedException.getInstance();
                                }
                                charAt = (char) (charAt2 - '@');
                            } else if (charAt == 'b') {
                                if (charAt2 < 'A' || charAt2 > 'E') {
                                    if (charAt2 < 'F' || charAt2 > 'J') {
                                        if (charAt2 < 'K' || charAt2 > 'O') {
                                            if (charAt2 < 'P' || charAt2 > 'T') {
                                                if (charAt2 == 'U') {
                                                    charAt = 0;
                                                } else if (charAt2 == 'V') {
                                                    charAt = '@';
                                                } else if (charAt2 == 'W') {
                                                    charAt = '`';
                                                } else {
                                                    if (charAt2 < 'X' || charAt2 > 'Z') {
                                                        throw CachedException.getInstance();
                                                    }
                                                    charAt = 127;
                                                }
                                            } else {
                                                charAt = (char) (charAt2 + '+');
                                            }
                                        } else {
                                            charAt = (char) (charAt2 + 16);
                                        }
                                    } else {
                                        charAt = (char) (charAt2 - 11);
                                    }
                                } else {
                                    charAt = (char) (charAt2 - 38);
                                }
                            } else if (charAt == 'c') {
                                if (charAt2 >= 'A' && charAt2 <= 'O') {
                                    charAt = (char) (charAt2 - ' ');
                                } else if (charAt2 != 'Z') {
                                    throw CachedException.getInstance();
                                } else {
                                    charAt = ':';
                                }
                            } else if (charAt == 'd') {
                                if (charAt2 < 'A' || charAt2 > 'Z') {
                                    throw CachedException.getInstance();
                                }
                                charAt = (char) (charAt2 + ' ');
                            } else {
                                charAt = 0;
                            }
                            sb.append(charAt);
                        } else {
                            throw CachedException.getInstance();
                        }
                        i13++;
                    }
                    String sb2 = sb.toString();
                    float f = (iArr2[0] + iArr2[1]) / 2.0f;
                    float f2 = nextSetBit2;
                    FloatPoint[] floatPointArr = {new FloatPoint(f, i), new FloatPoint((i11 / 2.0f) + f2, i)};
                    BarcodeFormat barcodeFormat = BarcodeFormat.CODE_93;
                    DecodeResult attributeBag = new DecodeResult(sb2, null, floatPointArr, barcodeFormat);
                    attributeBag.putResultMetadata(ResultMetadataKey.SYMBOLOGY_IDENTIFIER, "");
                    return attributeBag;
                }
                int[] iArr5 = this.counters;
                iArr5[i6] = 1;
                z = !z;
            }
        }
        throw NotFoundException.getInstance();
    }
}
