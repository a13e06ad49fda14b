/*
 * Marker type for the object hosting a batch run; it declares no members.
 */
package app.ui;

public interface BatchHost {
}
