/*
 * Marker interface with no methods; ResultPanel casts its host to ResultFragment.
 */
package app.ui;

public interface ResultHost {
}
