package app.ui;

public final class TextBuilder extends TextSource {
    @Override
    public final String read() throws IIIo, CachedException {
        return this.helper.readInto(new StringBuilder(), 5);
    }

    public TextBuilder(lIo0 helper) {
        super(helper);
    }
}
