/*
 * Holds a segment's text, with its mode passed to BaseSegment. The three-argument constructor sets
 * hasEci and the ECI value; the other leaves hasEci false and eci 0.
 */
package app.ui;

/** Segment holding text, optionally tagged with an ECI value. */
public final class ExtendedSegment extends BaseSegment {
  public final String text;
  public final boolean hasEci;
  public final int eci;

  public ExtendedSegment(int mode, int eci, String text) {
    super(mode);
    hasEci = true;
    this.eci = eci;
    this.text = text;
  }

  public ExtendedSegment(int mode, String text) {
    super(mode);
    this.text = text;
    this.hasEci = false;
    this.eci = 0;
  }

}
