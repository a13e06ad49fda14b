/*
 * Callback that stores a selected index into the first element of a caller-owned array, for the
 * caller to read back.
 */
package app.ui;

public final class IntSink implements IndexCallback {
    public final int mode;
    public final int[] target;

    public IntSink(int mode, int[] target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onSelected(int index) {
        // Every mode stores index the same way; target needs at least one element.
        switch (mode) {
            case 0:
                target[0] = index;
                break;
            default:
                String keyRenewEmail = ExportController.FIRST_DECODED;
                target[0] = index;
                break;
        }
    }
}
