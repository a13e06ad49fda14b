/*
 * Marker interface with no methods; BlockDigest implements it.
 */
package app.ui;

public interface Digest {
}
