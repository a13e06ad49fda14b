/*
 * Represents a QR version by its number. getVersionForNumber restricts numbers to 1-40.
 * decodeVersionInformation recovers a version from read bits by comparing them with the table
 * entries for versions 7 to 40.
 */
package app.ui;

/**
 * A QR code version (1-40; the symbol is versionNumber * 4 + 17 modules wide).
 */
public final class Version {
    // BCH-coded version information of versions 7 to 40
    public static final int[] VERSION_DECODE_INFO = {
        0x07C94, 0x085BC, 0x09A99, 0x0A4D3, 0x0BBF6, 0x0C762, 0x0D847, 0x0E60D, 0x0F928, 0x10B78,
        0x1145D, 0x12A17, 0x13532, 0x149A6, 0x15683, 0x168C9, 0x177EC, 0x18EC4, 0x191E1, 0x1AFAB,
        0x1B08E, 0x1CC1A, 0x1D33F, 0x1ED75, 0x1F250, 0x209D5, 0x216F0, 0x228BA, 0x2379F, 0x24B0B,
        0x2542E, 0x26A64, 0x27541, 0x28C69
    };

    public final int versionNumber;

    /**
     * Performs no range check; getVersionForNumber is the checked path.
     */
    public Version(int versionNumber) {
        this.versionNumber = versionNumber;
    }

    public static Version getVersionForNumber(int versionNumber) {
        if (versionNumber < 1 || versionNumber > 40) {
            throw new IllegalArgumentException();
        }
        return new Version(versionNumber);
    }

    // The version whose code is within 3 bits of versionBits, or null
    public static Version decodeVersionInformation(int versionBits) {
        // Starts at the largest int so the first entry always becomes the best candidate.
        int bestDifference = Integer.MAX_VALUE;
        int bestVersion = 0;
        for (int i = 0; i < VERSION_DECODE_INFO.length; i++) {
            int targetVersion = VERSION_DECODE_INFO[i];
            if (targetVersion == versionBits) {
                // Table index i stands for version i + 7, so index 0 is version 7.
                return getVersionForNumber(i + 7);
            }
            // The popcount of the XOR is the number of differing bits.
            int bitsDifference = Integer.bitCount(versionBits ^ targetVersion);
            // Strict < keeps the lower version when two entries are equally close.
            if (bitsDifference < bestDifference) {
                bestVersion = i + 7;
                bestDifference = bitsDifference;
            }
        }
        // A closest entry with more than three differing bits is treated as no match.
        return bestDifference <= 3 ? getVersionForNumber(bestVersion) : null;
    }
}
