/*
 * Empty marker type for scan owners; ScanController casts every owner to ResultFragment.
 */
package app.ui;

public interface ScanOwner {
}
