/*
 * Holds a 3x3 projective matrix and builds it from corner points. squareToQuadrilateral maps the
 * unit square's corners (0,0), (1,0), (1,1), (0,1), in that order, onto four given points.
 * quadrilateralToQuadrilateral chains the inverse of one such mapping with a second one, so the
 * first four points land on the last four. The coefficients fit the homogeneous form x = m11·u +
 * m21·v + m31, y = m12·u + m22·v + m32, w = m13·u + m23·v + m33, giving the point x/w, y/w.
 */
package app.ui;

public final class PerspectiveTransform {
    public final float m11;
    public final float m12;
    public final float m13;

    public final float m21;
    public final float m22;
    public final float m23;

    public final float m31;
    public final float m32;
    public final float m33;

    /**
     * Arguments go column by column: the first three are m11, m21 and m31, the coefficients of u,
     * v and 1 for x. Passing them in field order would transpose the matrix.
     */
    public PerspectiveTransform(float m11, float m21, float m31,
                                float m12, float m22, float m32,
                                float m13, float m23, float m33) {
        this.m11 = m11;
        this.m12 = m12;
        this.m13 = m13;
        this.m21 = m21;
        this.m22 = m22;
        this.m23 = m23;
        this.m31 = m31;
        this.m32 = m32;
        this.m33 = m33;
    }

    /**
     * Corner i of the first quadrilateral (xi, yi) maps onto corner i of the second (xip, yip), so
     * both must list their corners in the same order.
     */
    public static PerspectiveTransform quadrilateralToQuadrilateral(float x0,
                                                                    float y0,
                                                                    float x1,
                                                                    float y1,
                                                                    float x2,
                                                                    float y2,
                                                                    float x3,
                                                                    float y3,

                                                                    float x0p,
                                                                    float y0p,
                                                                    float x1p,
                                                                    float y1p,
                                                                    float x2p,
                                                                    float y2p,
                                                                    float x3p,
                                                                    float y3p) {
        // The adjoint of the square-to-source mapping takes the source quadrilateral to the square
        PerspectiveTransform sToSource = squareToQuadrilateral(x0, y0, x1, y1, x2, y2, x3, y3);
        // These nine values are the cofactors of sToSource. The adjoint equals the inverse times
        // the determinant, and a projective matrix means the same thing at any nonzero scale, so
        // no division by the determinant is needed.
        float q11 = sToSource.m22 * sToSource.m33 - sToSource.m23 * sToSource.m32;
        float q21 = sToSource.m23 * sToSource.m31 - sToSource.m21 * sToSource.m33;
        float q31 = sToSource.m21 * sToSource.m32 - sToSource.m22 * sToSource.m31;
        float q12 = sToSource.m13 * sToSource.m32 - sToSource.m12 * sToSource.m33;
        float q22 = sToSource.m11 * sToSource.m33 - sToSource.m13 * sToSource.m31;
        float q32 = sToSource.m12 * sToSource.m31 - sToSource.m11 * sToSource.m32;
        float q13 = sToSource.m12 * sToSource.m23 - sToSource.m13 * sToSource.m22;
        float q23 = sToSource.m13 * sToSource.m21 - sToSource.m11 * sToSource.m23;
        float q33 = sToSource.m11 * sToSource.m22 - sToSource.m12 * sToSource.m21;
        // Each result entry combines a row of sToQ with a column of the adjoint, so a point goes
        // first into the unit square and then out to the target quadrilateral.
        PerspectiveTransform sToQ = squareToQuadrilateral(x0p, y0p, x1p, y1p, x2p, y2p, x3p, y3p);
        // Product of the square-to-target mapping and the source-to-square mapping
        return new PerspectiveTransform(sToQ.m11 * q11 + sToQ.m21 * q12 + sToQ.m31 * q13,
                                                sToQ.m11 * q21 + sToQ.m21 * q22 + sToQ.m31 * q23,
                                                sToQ.m11 * q31 + sToQ.m21 * q32 + sToQ.m31 * q33,
                                                sToQ.m12 * q11 + sToQ.m22 * q12 + sToQ.m32 * q13,
                                                sToQ.m12 * q21 + sToQ.m22 * q22 + sToQ.m32 * q23,
                                                sToQ.m12 * q31 + sToQ.m22 * q32 + sToQ.m32 * q33,
                                                sToQ.m13 * q11 + sToQ.m23 * q12 + sToQ.m33 * q13,
                                                sToQ.m13 * q21 + sToQ.m23 * q22 + sToQ.m33 * q23,
                                                sToQ.m13 * q31 + sToQ.m23 * q32 + sToQ.m33 * q33);
    }

    public static PerspectiveTransform squareToQuadrilateral(float x0,
                                                                     float y0,
                                                                     float x1,
                                                                     float y1,
                                                                     float x2,
                                                                     float y2,
                                                                     float x3,
                                                                     float y3) {
        // dx3 and dy3 are both zero exactly when x0 + x2 = x1 + x3 and y0 + y2 = y1 + y3. This
        // means the diagonals share a midpoint and the points form a parallelogram, which an
        // affine map reaches without perspective terms.
        float dx3 = x0 - x1 + x2 - x3;
        float dy3 = y0 - y1 + y2 - y3;
        if (dx3 == 0.0f && dy3 == 0.0f) {
            // With m31 = x0 and m11 = x1 − x0, corner (1,0) maps to x1, and corner (1,1) maps to
            // x0 + (x1 − x0) + (x2 − x1) = x2. For example, corners (0,0), (2,0), (2,2), (0,2)
            // give m11 = 2, m22 = 2 and zero offsets, which is the square scaled by 2.
            return new PerspectiveTransform(x1 - x0, x2 - x1, x0,
                                                     y1 - y0, y2 - y1, y0,
                                                     0.0f, 0.0f, 1.0f);
        } else {
            // Otherwise the edge vectors from corner 2 to corners 1 and 3 form the system dx1·a13
            // + dx2·a23 = dx3, dy1·a13 + dy2·a23 = dy3, which is solved below by Cramer's rule.
            float dx1 = x1 - x2;
            float dx2 = x3 - x2;
            float dy1 = y1 - y2;
            float dy2 = y3 - y2;
            // The denominator is zero when those two edges are parallel, for example when corners
            // 1, 2 and 3 are collinear; float division then yields infinite or NaN coefficients
            // rather than an exception.
            float denominator = dx1 * dy2 - dx2 * dy1;
            float a13 = (dx3 * dy2 - dx2 * dy3) / denominator;
            float a23 = (dx1 * dy3 - dx3 * dy1) / denominator;
            // Non-zero a13 and a23 fill the w row, so x and y are divided by w = a13·u + a23·v +
            // 1, which bends the square into a general quadrilateral.
            return new PerspectiveTransform(x1 - x0 + a13 * x1, x3 - x0 + a23 * x3, x0,
                                                     y1 - y0 + a13 * y1, y3 - y0 + a23 * y3, y0,
                                                     a13, a23, 1.0f);
        }
    }
}
