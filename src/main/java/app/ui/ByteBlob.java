package app.ui;

// Keeps its own copy of the bytes it was given.
public final class ByteBlob {
    public final byte[] value;

    public ByteBlob(byte[] source) {
        value = new byte[source.length];
        System.arraycopy(source, 0, value, 0, source.length);
    }
}
