/*
 * Immutable pair of an int kind and an ErrorInfo owner.
 */
package app.ui;

public final class ValueHolder {

    public final int kind;

    public final ErrorInfo owner;

    public ValueHolder(int kind, ErrorInfo owner) {
        this.kind  = kind;
        this.owner = owner;
    }
}
