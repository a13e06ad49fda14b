/*
 * Pairs an optional ExtendedSegment with an enabled flag; the defaults are null and false.
 */
package app.ui;

public final class ScanConfig {

  public final ExtendedSegment config;
  public final boolean enabled;

  public ScanConfig() {
    this(null, false);
  }

  public ScanConfig(ExtendedSegment config, boolean enabled) {
    this.enabled = enabled;
    this.config = config;
  }
}
