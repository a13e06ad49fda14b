/*
 * Holds a modulus, two coordinates and a Curve in final fields, with equality by value.
 */
package app.ui;

import java.math.BigInteger;

public final class CurveParams {

    public final Curve curve;
    public final BigInteger xCoord;
    public final BigInteger yCoord;
    public final BigInteger modulus;

    public CurveParams(BigInteger modulus, BigInteger xCoord, BigInteger yCoord, Curve curve) {
        this.modulus = modulus;
        this.xCoord = xCoord;
        this.yCoord = yCoord;
        this.curve = curve;
    }

    /**
     * Equality compares only modulus and coordinates, so two instances with different curves but
     * the same three numbers are equal.
     */
    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof CurveParams)) {
            return false;
        }

        CurveParams other = (CurveParams) obj;

        return other.modulus.equals(this.modulus)
                && other.xCoord.equals(this.xCoord)
                && other.yCoord.equals(this.yCoord);
    }

    @Override
    public final int hashCode() {
        // XOR of the three hashes; it also ignores curve, so it agrees with equals, and a null
        // field makes both methods throw.
        return xCoord.hashCode() ^ yCoord.hashCode() ^ modulus.hashCode();
    }
}
