/*
 * Holds one immutable boolean that is set at construction.
 */
package app.ui;

public final class EnabledFlag {
    public final boolean enabled;

    public EnabledFlag(boolean e) {
        this.enabled = e;
    }
}
