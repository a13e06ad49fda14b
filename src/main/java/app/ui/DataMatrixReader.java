/*
 * Decodes a Data Matrix symbol from a binary image into a DecodeResult. With the PURE_BARCODE hint
 * it reads modules straight off an axis-aligned image. Otherwise a rectangle detector finds four
 * corners. Transition counts along each side then reorder the corners, place a fourth corner and
 * measure the module grid. A perspective transform samples that grid into a BitMatrix. Both paths
 * pass the matrix to the shared decoder and copy its text, raw bytes and optional metadata into
 * the result.
 */
package app.ui;

import java.util.List;
import java.util.Map;

public final class DataMatrixReader implements Validator {

    /**
     * Shared zero-length array returned as the result points in pure-barcode mode, where no corner
     * points are reported.
     */
    public static final FloatPoint[] EMPTY_POINTS = new FloatPoint[0];

    public final Decoder decoder = new Decoder(0);

    @Override
    public DecodeResult decode(BinaryBitmap image, Map hints) throws NotFoundException, PreallocatedException, CachedException {
        BitMatrix matrix;
        FloatPoint[] points;

        // Only the presence of the PURE_BARCODE key matters; its value is never read, and null
        // hints fall through to the detector path.
        if ((hints != null) && hints.containsKey(DecodeHint.PURE_BARCODE)) {
            BitMatrix bits = image.getBlackMatrix();
            int [] leftT = bits.getTopLeft();
            int [] rightB = bits.getBottomRight();
            if ((leftT == null) || (rightB == null)) {
                throw NotFoundException.getInstance();
            }
            int width = bits.width;
            int left = leftT[0];
            int top = leftT[1];
            // Walks right along the top row of the black region while pixels stay black, and takes
            // that run length as the module size.
            while (left < width && bits.get(left, top)) {
                left++;
            }
            if (left == width) {
                throw NotFoundException.getInstance();
            }
            // A top-left pixel that is not black gives a run of zero, which is rejected here
            // before the division below.
            int side = left - leftT[0];
            if (side == 0) {
                throw NotFoundException.getInstance();
            }
            
            top=leftT[1];
            int bottom=rightB[1];
            int right=rightB[0];
            left=leftT[0];
            // Module counts come from integer division. A region from (10,10) to (49,29) with side
            // 4 gives nX = 40 / 4 = 10 and nY = 20 / 4 = 5.
            int nX=(right-left+1)/side;
            int nY=(bottom-top+1)/side;
            if (nX <= 0 || nY <= 0) {
                throw NotFoundException.getInstance();
            }
            // Moves half a module inward so each sample falls at a module centre, for example x =
            // 12 + 4 * column in the case above.
            left += side/2;
            top += side/2;
            BitMatrix newBits = new BitMatrix(nX,nY);
            // The outer loop runs over rows and the inner over columns, despite the variable
            // names; set takes (column, row).
            for (int x0=0; x0<nY; x0++) {
                int y = top + x0 * side;
                for (int y0 = 0; y0 < nX; y0++) {
                    if (bits.get(left + y0 * side, y)) {
                        newBits.set(y0, x0);
                    }
                }
            }
            matrix = newBits;
            points = EMPTY_POINTS;
        } else {
            FloatPoint[] corners = new FloatPoint[4];
            BitMatrix bits = image.getBlackMatrix();
            BinaryBitmap detector = new BinaryBitmap(bits, 3);
            FloatPoint[] found = ((RectangleDetector) detector.rectangleFinder).detect();
            // A, B, C and D are taken from found[0], found[1], found[3] and found[2]. The starting
            // order D, A, B, C makes corners[1] to corners[2] the side AB.
            FloatPoint pointA = found[0];
            FloatPoint pointB = found[1];
            FloatPoint pointC = found[3];
            FloatPoint pointD = found[2];
            corners[0] = pointD;
            corners[1] = pointA;
            corners[2] = pointB;
            corners[3] = pointC;
            // choose the corner order from the transition counts along each side
            int trAB = detector.transitionsBetween(pointA, pointB);
            int trBC = detector.transitionsBetween(pointB, pointC);
            int trCD = detector.transitionsBetween(pointC, pointD);
            int trDA = detector.transitionsBetween(pointD, pointA);
            // After these three tests, corners[1] to corners[2] is the side with the fewest
            // transitions; ties keep the earlier side. trAB and then trCD hold the running
            // minimum.
            if (trAB > trBC) {
                corners[0] = pointA;
                corners[1] = pointB;
                corners[2] = pointC;
                corners[3] = pointD;
                trAB = trBC;
            }
            if (trAB > trCD) {
                corners[0] = pointB;
                corners[1] = pointC;
                corners[2] = pointD;
                corners[3] = pointA;
            } else {
                trCD = trAB;
            }
            if (trCD > trDA) {
                corners[0] = pointC;
                corners[1] = pointD;
                corners[2] = pointA;
                corners[3] = pointB;
            }
            FloatPoint first = corners[0];
            FloatPoint second = corners[1];
            FloatPoint third = corners[2];
            FloatPoint fourth = corners[3];
            // Shifts both ends of the low-transition side along that side and compares their
            // transition counts to the outer neighbours. If the first count is not smaller, the
            // order is rotated by one, so corners[1] becomes the shared corner of the two
            // low-transition edges.
            int shift = (detector.transitionsBetween(first, fourth) + 1) * 4;
            FloatPoint shiftedSecond = BinaryBitmap.shiftPoint(second, third, shift);
            FloatPoint shiftedThird = BinaryBitmap.shiftPoint(third, second, shift);
            if (detector.transitionsBetween(shiftedSecond, first) < detector.transitionsBetween(shiftedThird, fourth)) {
                corners[0] = first;
                corners[1] = second;
                corners[2] = third;
                corners[3] = fourth;
            } else {
                corners[0] = second;
                corners[1] = third;
                corners[2] = fourth;
                corners[3] = first;
            }
            // corners 0, 1 and 2 form the L of low-transition edges; topRight is only a first
            // guess that the two estimates below replace.
            FloatPoint topLeft = corners[0];
            FloatPoint bottomLeft = corners[1];
            FloatPoint bottomRight = corners[2];
            FloatPoint topRight = corners[3];
            int trTop = detector.transitionsBetween(topLeft, topRight);
            FloatPoint shiftedTopLeft = BinaryBitmap.shiftPoint(topLeft, bottomLeft, (detector.transitionsBetween(bottomLeft, topRight) + 1) * 4);
            FloatPoint shiftedBottomRight = BinaryBitmap.shiftPoint(bottomRight, bottomLeft, (trTop + 1) * 4);
            int transitionsA = detector.transitionsBetween(shiftedTopLeft, topRight);
            int transitionsB = detector.transitionsBetween(shiftedBottomRight, topRight);
            // two estimates of the fourth corner; keep a valid one
            float spanA = transitionsA + 1;
            // Moves topRight by the bottom edge vector divided by transitions + 1. A bottom edge
            // of (100,0) with transitionsA = 9 moves it by (10,0); the other estimate moves it
            // along the left edge instead.
            FloatPoint candidate = new FloatPoint((bottomRight.posX - bottomLeft.posX) / spanA + topRight.posX, (bottomRight.posY - bottomLeft.posY) / spanA + topRight.posY);
            float spanB = transitionsB + 1;
            FloatPoint other = new FloatPoint((topLeft.posX - bottomLeft.posX) / spanB + topRight.posX, (topLeft.posY - bottomLeft.posY) / spanB + topRight.posY);
            // If neither estimate is valid, candidate becomes null and the decode throws below. If
            // both are valid, other replaces candidate when its summed transition count is greater
            // than or equal to candidate's.
            if (!detector.isValid(candidate)) {
                if (!detector.isValid(other)) {
                    candidate = null;
                } else {
                    candidate = other;
                }
            } else if (detector.isValid(other)) {
                int candidateA = detector.transitionsBetween(shiftedTopLeft, candidate);
                int candidateSum = detector.transitionsBetween(shiftedBottomRight, candidate) + candidateA;
                int otherA = detector.transitionsBetween(shiftedTopLeft, other);
                if (candidateSum <= detector.transitionsBetween(shiftedBottomRight, other) + otherA) {
                    candidate = other;
                }
            }
            corners[3] = candidate;
            if (candidate == null) {
                throw NotFoundException.getInstance();
            }
            FloatPoint cornerA = corners[0];
            FloatPoint cornerB = corners[1];
            FloatPoint cornerC = corners[2];
            int spanC = detector.transitionsBetween(cornerA, candidate) + 1;
            FloatPoint shiftedA = BinaryBitmap.shiftPoint(cornerA, cornerB, (detector.transitionsBetween(cornerC, candidate) + 1) * 4);
            FloatPoint shiftedC = BinaryBitmap.shiftPoint(cornerC, cornerB, spanC * 4);
            int transA = detector.transitionsBetween(shiftedA, candidate);
            // Example: transA = 11 gives dimA = 12, which stays; transA = 12 gives dimA = 13,
            // which becomes 14.
            int dimA = transA + 1;
            int transC = detector.transitionsBetween(shiftedC, candidate);
            int dimC = transC + 1;
            // odd counts are raised to the next even number
            int dimensionTop = (dimA & 1) == 1 ? transA + 2 : dimA;
            int dimensionRight = (dimC & 1) == 1 ? transC + 2 : dimC;
            FloatPoint[] grid = new FloatPoint[4];
            // The centroid of the four corners is the reference point given to moveAway for each
            // corner.
            float centerX = (cornerA.posX + cornerB.posX + cornerC.posX + candidate.posX) / 4.0F;
            float centerY = (cornerA.posY + cornerB.posY + cornerC.posY + candidate.posY) / 4.0F;
            FloatPoint movedA = BinaryBitmap.moveAway(cornerA, centerX, centerY);
            FloatPoint movedB = BinaryBitmap.moveAway(cornerB, centerX, centerY);
            FloatPoint movedC = BinaryBitmap.moveAway(cornerC, centerX, centerY);
            FloatPoint movedD = BinaryBitmap.moveAway(candidate, centerX, centerY);
            // Each grid point is its moved corner, shifted toward one neighbour with divisor 4 *
            // dimensionRight and then toward the other with divisor 4 * dimensionTop.
            int shiftRight = dimensionRight * 4;
            FloatPoint shiftedMovedA = BinaryBitmap.shiftPoint(movedA, movedB, shiftRight);
            int shiftTop = dimensionTop * 4;
            grid[0] = BinaryBitmap.shiftPoint(shiftedMovedA, movedD, shiftTop);
            grid[1] = BinaryBitmap.shiftPoint(BinaryBitmap.shiftPoint(movedB, movedA, shiftRight), movedC, shiftTop);
            grid[2] = BinaryBitmap.shiftPoint(BinaryBitmap.shiftPoint(movedC, movedD, shiftRight), movedB, shiftTop);
            grid[3] = BinaryBitmap.shiftPoint(BinaryBitmap.shiftPoint(movedD, movedC, shiftRight), movedA, shiftTop);
            FloatPoint gridA = grid[0];
            FloatPoint gridB = grid[1];
            FloatPoint gridC = grid[2];
            FloatPoint gridD = grid[3];
            // Counts are taken again between the new grid points and rounded up to even in the
            // same way.
            int transWidth = detector.transitionsBetween(gridA, gridD);
            int dimX = transWidth + 1;
            int transHeight = detector.transitionsBetween(gridC, gridD);
            int dimY = transHeight + 1;
            if ((dimX & 1) == 1) {
                dimX = transWidth + 2;
            }
            if ((dimY & 1) == 1) {
                dimY = transHeight + 2;
            }
            // nearly square symbols are sampled as squares
            if (dimX * 4 < dimY * 6 && dimY * 4 < dimX * 6) {
                // Applies when the ratio is under 1.5 both ways. For 16 and 18, 64 < 108 and 72 <
                // 96, so both become 18. For 12 and 26, 104 < 72 fails and the rectangle is kept.
                dimX = Math.max(dimX, dimY);
                dimY = dimX;
            }
            BitMatrix source = (BitMatrix) detector.data;
            // Module centres from 0.5 to dim - 0.5 are mapped onto gridA, gridD, gridC and gridB
            // in that order. This makes gridA the top-left of the sampled matrix, gridD the
            // top-right, gridC the bottom-right and gridB the bottom-left.
            float gridRight = dimX - 0.5F;
            float gridBottom = dimY - 0.5F;
            BitMatrix sampled = UiHelper.sampleGrid(source, dimX, dimY,
                    PerspectiveTransform.quadrilateralToQuadrilateral(0.5F, 0.5F, gridRight, 0.5F, gridRight, gridBottom, 0.5F, gridBottom, gridA.posX, gridA.posY, gridD.posX,
                    gridD.posY, gridC.posX, gridC.posY, gridB.posX, gridB.posY));
            // Points are reported in the order A, B, C, D, which differs from the order used for
            // sampling.
            points = new FloatPoint[]{gridA, gridB, gridC, gridD};
            matrix = sampled;
        }
        DecoderResult decoderResult = decoder.decodeMatrix(matrix);
        DecodeResult result = new DecodeResult(decoderResult.text, decoderResult.rawBytes, points, BarcodeFormat.DATA_MATRIX);
        // Byte segments and error correction level are added only when present. Errors corrected
        // and the symbology identifier are always set, the latter turned into a String by
        // concatenation with "".
        List byteSegments = decoderResult.byteSegments;
        if (byteSegments != null) {
            result.putResultMetadata(ResultMetadataKey.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoderResult.ecLevel;
        if (ecLevel != null) {
            result.putResultMetadata(ResultMetadataKey.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        result.putResultMetadata(ResultMetadataKey.ERRORS_CORRECTED, decoderResult.errorsCorrected);
        result.putResultMetadata(ResultMetadataKey.SYMBOLOGY_IDENTIFIER, "" + decoderResult.symbologyModifier);
        return result;
    }

    /**
     * The body is empty; decode writes no fields, so no state carries over between calls.
     */
    @Override
    public void reset() {
    }

}
