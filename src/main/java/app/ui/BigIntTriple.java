/*
 * Mutable triple of modulus and coordinates with equality by value.
 */
package app.ui;

import java.math.BigInteger;

public final class BigIntTriple {
    public BigInteger modulus;
    public BigInteger xCoord;
    public BigInteger yCoord;

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof BigIntTriple)) {
            return false;
        }

        BigIntTriple other = (BigIntTriple) obj;

        // Only xCoord may be null on both sides; a null yCoord or modulus in the compared object
        // throws.
        return (this.xCoord == null ? other.xCoord == null : this.xCoord.equals(other.xCoord))
                && other.yCoord.equals(this.yCoord)
                && other.modulus.equals(this.modulus);
    }

    @Override
    public final int hashCode() {
        // A null xCoord adds 0, while yCoord and modulus must be set.
        return modulus.hashCode() ^ yCoord.hashCode() ^ (xCoord == null ? 0 : xCoord.hashCode());
    }
}
