/*
 * Finds a square bullseye target of alternating rings in a bit image, reads orientation and header
 * bits from its outer ring, and resamples the whole symbol into a square module grid. detect is
 * the only entry point. It first gets a rough centre from CroppedBitImage, falling back to
 * findEdge, then walks rings outward with findEdge and scoreDirection. It then reads the ring
 * sides with sampleEdgeBits, decodes the header words, and builds a perspective transform from the
 * corners. detect writes layers, compact, version, moduleCount and rotation into public fields as
 * it goes, and dimension reads compact and version, so dimension is meaningful only once detect
 * has decoded the header.
 */
package app.ui;

public final class QrDetector {

    /**
     * Four 12-bit orientation patterns, indexed by rotation; detect takes the first one within
     * Hamming distance 2 of what it reads.
     */
    public static final int[] FORMAT_INFO_TABLE = {0xEE0, 0x1DC, 0x83B, 0x707};

    public final BitMatrix image;
    /**
     * layers through rotation are written by detect and keep the values of the most recent call,
     * including a call that failed partway.
     */
    public int layers;
    public int version;
    public boolean compact;
    public int moduleCount;
    public int rotation;

    public QrDetector(BitMatrix image) {
        this.image = image;
    }

    /**
     * Returns the sampled grid plus the outer symbol corners, or throws NotFoundException when no
     * 5- or 7-ring target, no orientation match or no header decode is found; mirror swaps corners
     * 0 and 2 before sampling.
     */
    public final SizedRequest detect(boolean mirror) {
        FloatPoint p0;
        FloatPoint p1;
        FloatPoint p2;
        FloatPoint p3;
        try {
            FloatPoint[] corners = new CroppedBitImage(image)
                .locateFinderCorners();
            p0 = corners[0];
            p1 = corners[1];
            p2 = corners[2];
            p3 = corners[3];
        } catch (NotFoundException outer) {
            int width = image.width;
            int height = image.height;
            // Fallback: treat the image centre as inside the target and chase four corners of a
            // 14-pixel square around it, one diagonal direction each.
            int midX = (width / 2) + 7;
            int midY = (height / 2) - 7;
            p0 = findEdge(new Point(midX, midY, 1),
                false, 1, -1).toPoint();
            p1 = findEdge(new Point(midX, midY + 14, 1),
                false, 1, 1).toPoint();
            p2 = findEdge(new Point(midX - 14, midY + 14, 1),
                false, -1, 1).toPoint();
            p3 = findEdge(new Point(midX - 14, midY, 1),
                false, -1, -1).toPoint();
        }

        int avgX = UiHelper.round((p0.xValue + p3.xValue + p1.xValue
            + p2.xValue) / 4.0f);
        int avgY = UiHelper.round((p0.yValue + p3.yValue + p1.yValue
            + p2.yValue) / 4.0f);

        FloatPoint q0;
        FloatPoint q1;
        FloatPoint q2;
        FloatPoint q3;
        try {
            // The rough centre seeds a second, smaller search window of 15 around it, and its
            // corner average becomes the ring-walk start.
            FloatPoint[] corners = new CroppedBitImage(
                image, 15, avgX, avgY).locateFinderCorners();
            q0 = corners[0];
            q1 = corners[1];
            q2 = corners[2];
            q3 = corners[3];
        } catch (NotFoundException inner) {
            q0 = findEdge(new Point(avgX + 7, avgY - 7, 1),
                false, 1, -1).toPoint();
            q1 = findEdge(new Point(avgX + 7, avgY + 7, 1),
                false, 1, 1).toPoint();
            q2 = findEdge(new Point(avgX - 7, avgY + 7, 1),
                false, -1, 1).toPoint();
            q3 = findEdge(new Point(avgX - 7, avgY - 7, 1),
                false, -1, -1).toPoint();
        }

        int centerX = UiHelper.round((q0.xValue + q3.xValue + q1.xValue
            + q2.xValue) / 4.0f);
        int centerY = UiHelper.round((q0.yValue + q3.yValue + q1.yValue
            + q2.yValue) / 4.0f);

        // Each beacon tracks one diagonal corner of the current ring; all four start at the centre
        // and ok is the colour expected in the current ring.
        Point step = new Point(centerX, centerY, 1);
        layers = 1;
        boolean ok = true;
        Point beacon1 = step;
        Point beacon2 = step;
        Point beacon3 = step;
        Point beacon4 = step;

        // Walk outward ring by ring, alternating the expected colour
        for (; layers < 9; layers++) {
            // Direction signs fix each beacon's quadrant: beacon3 up-right, beacon1 down-right,
            // beacon2 down-left, beacon4 up-left (y grows downward).
            Point queued1 = findEdge(beacon3, ok, 1, -1);
            Point queued2 = findEdge(beacon1, ok, 1, 1);
            Point queued3 = findEdge(beacon2, ok, -1, 1);
            Point queued4 = findEdge(beacon4, ok, -1, -1);
            if (layers > 2) {
                // Side growth check from the third ring on: new side × layers / (old side ×
                // (layers + 2)) must stay within 0.75 to 1.25; for example, at layers 3 an old
                // side of 6 and a new side of 10 gives 30 / 30 = 1.0.
                double ratio = UiHelper.distance(queued4.first,
                    queued4.second, queued1.first, queued1.second)
                    * layers
                    / (UiHelper.distance(beacon4.first, beacon4.second,
                        beacon3.first, beacon3.second) * (layers + 2));
                if (ratio < 0.75 || ratio > 1.25) {
                    break;
                }
                // Points 3 pixels inward from each new corner, clamped to the image, so the lines
                // between them run along the ring just found.
                Point q1p = new Point(Math.max(0, queued1.first - 3),
                    Math.min(image.height - 1, queued1.second + 3), 1);
                Point q2p = new Point(Math.max(0, queued2.first - 3),
                    Math.max(0, queued2.second - 3), 1);
                Point q3p = new Point(Math.min(image.width - 1,
                    queued3.first + 3),
                    Math.max(0, Math.min(image.height - 1,
                        queued3.second - 3)), 1);
                Point q4p = new Point(Math.min(image.width - 1,
                    queued4.first + 3),
                    Math.min(image.height - 1, queued4.second + 3), 1);
                // All four sides must be uniformly the same colour (+1 or −1); a mixed side (0) or
                // disagreement ends the walk with layers unchanged.
                int hInner = scoreDirection(q4p, q1p);
                if (hInner == 0 || scoreDirection(q1p, q2p) != hInner
                    || scoreDirection(q2p, q3p) != hInner
                    || scoreDirection(q3p, q4p) != hInner) {
                    break;
                }
            }
            // Only accepted rings move the beacons, so after a break they still hold the last good
            // ring's corners.
            beacon1 = queued2;
            beacon2 = queued3;
            beacon3 = queued1;
            beacon4 = queued4;
            ok = !ok;
        }

        // Only 5 or 7 rings are accepted, and 5 selects the compact layout.
        if (layers != 5 && layers != 7) {
            throw NotFoundException.create();
        }
        compact = layers == 5;

        // Corners are pushed half a pixel outward, since findEdge returns the last pixel inside
        // the ring.
        FloatPoint[] corners = {
            new FloatPoint(beacon3.first + 0.5f, beacon3.second - 0.5f),
            new FloatPoint(beacon1.first + 0.5f, beacon1.second + 0.5f),
            new FloatPoint(beacon2.first - 0.5f, beacon2.second + 0.5f),
            new FloatPoint(beacon4.first - 0.5f, beacon4.second - 0.5f),
        };
        // Grows the ring diagonals by layers*2 / (layers*2 − 3), for example 10/7 for 5 layers, to
        // reach the orientation ring.
        FloatPoint[] expanded = expandCorners(corners,
            (layers * 2) - 3, layers * 2);
        if (mirror) {
            FloatPoint tmp = expanded[0];
            expanded[0] = expanded[2];
            expanded[2] = tmp;
        }

        // A corner rounding outside the image would make the side sampling read out of bounds.
        if (!isValidPoint(expanded[0])
            || !isValidPoint(expanded[1])
            || !isValidPoint(expanded[2])
            || !isValidPoint(expanded[3])) {
            throw NotFoundException.create();
        }

        // Each side gives 10 samples (compact) or 14 samples, sampled from one corner toward the
        // next.
        int sampleCount = layers * 2;
        int[] codes = new int[4];
        codes[0] = sampleEdgeBits(expanded[0], expanded[1],
            sampleCount);
        codes[1] = sampleEdgeBits(expanded[1], expanded[2],
            sampleCount);
        codes[2] = sampleEdgeBits(expanded[2], expanded[3],
            sampleCount);
        codes[3] = sampleEdgeBits(expanded[3], expanded[0],
            sampleCount);

        // Orientation marks: the two end bits of every side
        int packed = 0;
        for (int i = 0; i < 4; i++) {
            int code = codes[i];
            // Three bits per side: the first two samples (code >> (sampleCount−2), shifted left
            // one) plus the last sample, giving 12 bits for 4 sides.
            packed = (packed << 3)
                + ((code >> (sampleCount - 2) << 1) + (code & 0x01));
        }
        // Rotates the 12-bit value right by one so its alignment matches FORMAT_INFO_TABLE.
        packed = ((packed & 0x01) << 11) + (packed >> 1);

        int score = 0;
        // The matching index becomes rotation; if none of the four is within 2 bits, the r == 3
        // branch throws.
        for (int r = 0; r < 4; r++) {
            if (Integer.bitCount(FORMAT_INFO_TABLE[r] ^ packed) <= 2) {
                score = r;
                break;
            }
            if (r == 3) {
                throw NotFoundException.create();
            }
        }
        rotation = score;

        long bits = 0L;
        for (int i = 0; i < 4; i++) {
            // Sides are read starting at the rotation index, so the header words come out in
            // symbol order regardless of image rotation.
            int code = codes[(rotation + i) % 4];
            if (compact) {
                bits = (bits << 7) + ((code >> 1) & 0x7F);
            } else {
                // For 14 samples this keeps samples 2–6 and 8–12, dropping the two leading
                // orientation bits, the middle sample 7 and the last bit; the compact branch keeps
                // samples 2–8 of 10.
                bits = (bits << 10)
                    + ((((code >> 2) & 0x3E0)) + ((code >> 1) & 0x1F));
            }
        }

        int countBits;
        int ecBits;
        if (compact) {
            countBits = 7;
            ecBits = 2;
        } else {
            countBits = 10;
            ecBits = 4;
        }
        int dataBits = countBits - ecBits;
        // Splits the 28 or 40 header bits into 7 or 10 four-bit words, the last word holding the
        // lowest nibble.
        int[] data = new int[countBits];
        for (int i = countBits - 1; i >= 0; i--) {
            data[i] = (int) bits & 0x0F;
            bits >>= 4;
        }

        int blocks;
        try {
            // dataBits (5 or 6) is passed with the words to decode; a ConfigException from it is
            // reported as NotFoundException, and meta below is read from data after the call.
            blocks = new ActionHandler(GaloisField.FIELD_16, 0)
                .decode(dataBits, data);
        } catch (ConfigException ignored) {
            throw NotFoundException.create();
        }

        // meta packs the first 2 (compact) or 4 words: 8 or 16 bits.
        int meta = 0;
        for (int i = 0; i < ecBits; i++) {
            meta = (meta << 4) + data[i];
        }
        if (compact) {
            // Compact: top 2 bits give version, low 6 give moduleCount; the other branch uses the
            // top 5 and low 11 bits, each plus one.
            version = (meta >> 6) + 1;
            moduleCount = (meta & 0x3F) + 1;
        } else {
            version = (meta >> 11) + 1;
            moduleCount = (meta & 0x7FF) + 1;
        }

        // Reorders the corners so det0 is the side the orientation match started from.
        FloatPoint det0 = expanded[rotation % 4];
        FloatPoint det1 = expanded[(rotation + 1) % 4];
        FloatPoint det2 = expanded[(rotation + 2) % 4];
        FloatPoint det3 = expanded[(rotation + 3) % 4];

        // Example: compact version 1 gives dim 15 and layers 5, so the ring corners map to grid
        // positions 2.5 and 12.5.
        int dim = dimension();
        float fixOff = (dim / 2.0f) - layers;
        float farOff = (dim / 2.0f) + layers;
        FloatPoint[] alignment = null;
        PerspectiveTransform pt = PerspectiveTransform.multiply(
            fixOff, fixOff,
            farOff, fixOff,
            farOff, farOff,
            fixOff, farOff,
            det0.xValue, det0.yValue,
            det1.xValue, det1.yValue,
            det2.xValue, det2.yValue,
            det3.xValue, det3.yValue);

        BitMatrix grid = UiHelper.sampleGrid(image, dim, dim, pt);
        // Scales the ring corners out by dim / (layers*2) to the outer symbol corners.
        alignment = expandCorners(expanded, layers * 2, dimension());

        return new SizedRequest(grid, alignment, compact,
            moduleCount, version, blocks);
    }

    /**
     * From start, steps diagonally while pixels equal target, then extends horizontally, then
     * vertically, and returns the last matching pixel reached; if the first diagonal step misses,
     * the walk restarts from start itself.
     */
    public final Point findEdge(Point start, boolean target,
        int xStep, int yStep) {
        int x = start.first + xStep;
        int y = start.second;
        while (true) {
            y += yStep;
            if (!isInside(x, y) || image.get(x, y) != target) {
                break;
            }
            x += xStep;
        }
        // Steps back to the last diagonal pixel that matched.
        x -= xStep;
        y -= yStep;
        while (true) {
            if (!isInside(x, y) || image.get(x, y) != target) {
                break;
            }
            x += xStep;
        }
        x -= xStep;
        while (true) {
            if (!isInside(x, y) || image.get(x, y) != target) {
                break;
            }
            y += yStep;
        }
        // y − yStep undoes the final step, which landed on the non-matching pixel.
        return new Point(x, y - yStep, 1);
    }

    /**
     * Samples floor(len) points from a toward b and returns +1 if almost all are set, −1 if almost
     * all are unset, and 0 for mixed lines or a zero-length line.
     */
    public final int scoreDirection(Point a, Point b) {
        float len = UiHelper.distance(a.first, a.second, b.first, b.second);
        if (len == 0.0f) {
            return 0;
        }
        float dx = (b.first - a.first) / len;
        float dy = (b.second - a.second) / len;
        float px = a.first;
        float py = a.second;
        boolean first = image.get(a.first, a.second);
        int err = (int) Math.floor(len);
        int diff = 0;
        for (int i = 0; i < err; i++) {
            if (image.get(UiHelper.round(px),
                UiHelper.round(py)) != first) {
                diff++;
            }
            px += dx;
            py += dy;
        }
        // The rate counts samples that differ from the first pixel; between 10% and 90% the line
        // has no single colour.
        float rate = diff / len;
        if (rate > 0.1f && rate < 0.9f) {
            return 0;
        }
        // Few differences keep the first pixel's colour and most differences flip it; set maps to
        // 1 and unset to −1.
        return (rate <= 0.1f) != first ? -1 : 1;
    }

    /**
     * Module count per grid side: compact 4·version + 11 (version 1 gives 15); otherwise adds 2
     * per (2·version + 6) / 15, so version 1 gives 19 and version 5 gives 37.
     */
    public final int dimension() {
        if (compact) {
            return version * 4 + 11;
        }
        return (version * 2 + 6) / 15 * 2 + version * 4 + 15;
    }

    /**
     * Takes count samples spaced len/count apart, starting at a and never reaching b, and packs
     * them with the first sample in the highest of count bits.
     */
    public final int sampleEdgeBits(FloatPoint a, FloatPoint b, int count) {
        float len = UiHelper.floatDistance(a.xValue, a.yValue,
            b.xValue, b.yValue);
        float moduleSize = len / count;
        float dx = (b.xValue - a.xValue) * moduleSize / len;
        float dy = (b.yValue - a.yValue) * moduleSize / len;
        int bits = 0;
        for (int i = 0; i < count; i++) {
            float pos = i;
            if (image.get(UiHelper.round(pos * dx + a.xValue),
                UiHelper.round(pos * dy + a.yValue))) {
                bits |= 1 << (count - i - 1);
            }
        }
        return bits;
    }

    /**
     * Rounds before the bounds check, so for example −0.4 counts as inside.
     */
    public final boolean isValidPoint(FloatPoint point) {
        int x = UiHelper.round(point.xValue);
        int y = UiHelper.round(point.yValue);
        return isInside(x, y);
    }

    public final boolean isInside(int x, int y) {
        return x >= 0 && x < image.width && y >= 0 && y < image.height;
    }

    /**
     * Moves both diagonals' ends away from their midpoints, scaling each diagonal by factor/side;
     * factor equal to side returns the same corners.
     */
    public static FloatPoint[] expandCorners(FloatPoint[] src,
        int side, int factor) {
        float scale = factor / (side * 2.0f);

        float p0x = src[0].xValue;
        float p2x = src[2].xValue;
        float cenA = (p0x + p2x) / 2.0f;
        float dx = p0x - p2x;
        float p0y = src[0].yValue;
        float p2y = src[2].yValue;
        float cenB = (p0y + p2y) / 2.0f;
        float dy = p0y - p2y;
        float outX = dx * scale;
        float outY = dy * scale;

        FloatPoint[] result = new FloatPoint[] {
            new FloatPoint(cenA + outX, cenB + outY),
            null,
            new FloatPoint(cenA - outX, cenB - outY),
            null,
        };

        // Same scaling for the diagonal from corner 1 to corner 3, filling the slots left null
        // above.
        float p1x = src[1].xValue;
        float p3x = src[3].xValue;
        cenA = (p1x + p3x) / 2.0f;
        dx = p1x - p3x;
        float p1y = src[1].yValue;
        float p3y = src[3].yValue;
        cenB = (p1y + p3y) / 2.0f;
        dy = p1y - p3y;
        outX = dx * scale;
        outY = dy * scale;

        result[1] = new FloatPoint(cenA + outX, cenB + outY);
        result[3] = new FloatPoint(cenA - outX, cenB - outY);
        return result;
    }
}
