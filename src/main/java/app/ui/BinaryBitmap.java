package app.ui;

import java.util.Arrays;

/**
 * Five roles: a binarized image handed to the readers (session = its binarizer, black matrix cached),
 * a polynomial over a GenericGF (field, coefficients from the highest degree down) for Reed-Solomon,
 * a detector result (matrix = the sampled symbol, points = its corners) that DetectionResult extends,
 * the Data Matrix corner finder (data = the image, rectangleFinder = its RectangleDetector),
 * and a PDF417 codeword column (box = its BoundingBox, data = one SymbolRow slot per image row) that EdgeSideDetector extends.
 */
public class BinaryBitmap {
    public final Object session;
    public final Object field;
    public final Object coefficients;
    public BitMatrix matrix;
    public FloatPoint[] points;
    public Object data;
    public Object rectangleFinder;
    public Object box;

    public BinaryBitmap(BaseController binarizer) {
        if (binarizer == null) {
            throw new IllegalArgumentException("Binarizer must be non-null.");
        }
        this.session = binarizer;
        this.field = null;
        this.coefficients = null;
    }

    public BinaryBitmap(BitMatrix bits, FloatPoint[] points) {
        this.session = null;
        this.field = null;
        this.coefficients = null;
        this.matrix = bits;
        this.points = points;
    }

    // role = 3 marks the Data Matrix corner finder
    public BinaryBitmap(BitMatrix image, int role) throws NotFoundException {
        this.session = null;
        this.field = null;
        this.coefficients = null;
        this.data = image;
        this.rectangleFinder = new RectangleDetector(image);
    }

    public BinaryBitmap(BoundingBox box) {
        this.session = null;
        this.field = null;
        this.coefficients = null;
        this.box = new BoundingBox(box);
        this.data = new SymbolRow[box.maxY - box.minY + 1];
    }

    public BinaryBitmap(GenericGF field, int[] coefficients) {
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        this.session = null;
        this.field = field;
        int length = coefficients.length;
        if (length > 1 && coefficients[0] == 0) {
            // Strip leading zero terms; keep one zero for the zero polynomial
            int firstNonZero = 1;
            while (firstNonZero < length && coefficients[firstNonZero] == 0) {
                firstNonZero++;
            }
            coefficients = firstNonZero == length ? new int[]{0} : Arrays.copyOfRange(coefficients, firstNonZero, length);
        }
        this.coefficients = coefficients;
    }

    public BitArray getBlackRow(int y, BitArray row) throws NotFoundException {
        return ((BaseController) session).getBlackRow(y, row);
    }

    public BitMatrix getBlackMatrix() throws NotFoundException {
        if (matrix == null) {
            matrix = ((BaseController) session).getBlackMatrix();
        }
        return matrix;
    }

    public int degree() {
        return ((int[]) coefficients).length - 1;
    }

    public boolean isZero() {
        return ((int[]) coefficients)[0] == 0;
    }

    public int getCoefficient(int degree) {
        int[] terms = (int[]) coefficients;
        return terms[terms.length - 1 - degree];
    }

    public int evaluateAt(int a) {
        int[] terms = (int[]) coefficients;
        if (a == 0) {
            return getCoefficient(0);
        }
        int result = 0;
        if (a == 1) {
            for (int term : terms) {
                result ^= term;
            }
            return result;
        }
        result = terms[0];
        for (int i = 1; i < terms.length; i++) {
            result = ((GenericGF) field).multiply(a, result) ^ terms[i];
        }
        return result;
    }

    public BinaryBitmap addOrSubtract(BinaryBitmap other) {
        if (!field.equals(other.field)) {
            throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
        }
        if (isZero()) {
            return other;
        }
        if (other.isZero()) {
            return this;
        }
        int[] smaller = (int[]) coefficients;
        int[] larger = (int[]) other.coefficients;
        if (smaller.length > larger.length) {
            int[] temp = smaller;
            smaller = larger;
            larger = temp;
        }
        int[] sumDiff = new int[larger.length];
        int lengthDiff = larger.length - smaller.length;
        System.arraycopy(larger, 0, sumDiff, 0, lengthDiff);
        for (int i = lengthDiff; i < larger.length; i++) {
            sumDiff[i] = smaller[i - lengthDiff] ^ larger[i];
        }
        return new BinaryBitmap((GenericGF) field, sumDiff);
    }

    public BinaryBitmap multiply(int scalar) {
        GenericGF galoisField = (GenericGF) field;
        if (scalar == 0) {
            return galoisField.zero;
        }
        if (scalar == 1) {
            return this;
        }
        int[] terms = (int[]) coefficients;
        int[] product = new int[terms.length];
        for (int i = 0; i < terms.length; i++) {
            product[i] = galoisField.multiply(terms[i], scalar);
        }
        return new BinaryBitmap(galoisField, product);
    }

    public int toCodewordIndex(int imageRow) {
        return imageRow - ((BoundingBox) box).minY;
    }

    public static FloatPoint shiftPoint(FloatPoint point, FloatPoint to, int div) {
        float x = (to.posX - point.posX) / (div + 1);
        float y = (to.posY - point.posY) / (div + 1);
        return new FloatPoint(point.posX + x, point.posY + y);
    }

    public static FloatPoint moveAway(FloatPoint point, float fromX, float fromY) {
        float x = point.posX < fromX ? point.posX - 1 : point.posX + 1;
        float y = point.posY < fromY ? point.posY - 1 : point.posY + 1;
        return new FloatPoint(x, y);
    }

    public boolean isValid(FloatPoint p) {
        BitMatrix image = (BitMatrix) data;
        return p.posX >= 0 && p.posX <= image.width - 1 && p.posY > 0 && p.posY <= image.height - 1;
    }

    // Number of black/white transitions on the line between two points (Bresenham walk)
    public int transitionsBetween(FloatPoint from, FloatPoint to) {
        BitMatrix image = (BitMatrix) data;
        int fromX = (int) from.posX;
        int fromY = (int) from.posY;
        int toX = (int) to.posX;
        int toY = Math.min(image.height - 1, (int) to.posY);
        boolean steep = Math.abs(toY - fromY) > Math.abs(toX - fromX);
        if (steep) {
            int temp = fromX;
            fromX = fromY;
            fromY = temp;
            temp = toX;
            toX = toY;
            toY = temp;
        }
        int dx = Math.abs(toX - fromX);
        int dy = Math.abs(toY - fromY);
        int error = -dx / 2;
        int ystep = fromY < toY ? 1 : -1;
        int xstep = fromX < toX ? 1 : -1;
        int transitions = 0;
        boolean inBlack = image.get(steep ? fromY : fromX, steep ? fromX : fromY);
        for (int x = fromX, y = fromY; x != toX; x += xstep) {
            boolean isBlack = image.get(steep ? y : x, steep ? x : y);
            if (isBlack != inBlack) {
                transitions++;
                inBlack = isBlack;
            }
            error += dy;
            if (error > 0) {
                if (y == toY) {
                    break;
                }
                y += ystep;
                error -= dx;
            }
        }
        return transitions;
    }
}
