/*
 * Reads text by having the wrapped BitArray helper fill a new StringBuilder, passing 5.
 */
package app.ui;

public final class TextBuilder extends TextSource {
    @Override
    public final String read() throws NotFoundException, CachedException {
        return this.helper.readInto(new StringBuilder(), 5);
    }

    public TextBuilder(BitArray helper) {
        super(helper);
    }
}
