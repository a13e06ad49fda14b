/*
 * Wraps a stream so that close() only flushes, leaving the underlying stream open, while array
 * writes pass straight through.
 */
package app.ui;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class FlushingOutputStream extends FilterOutputStream {

    public FlushingOutputStream(OutputStream out) {
        super(out);
    }

    @Override
    public final void close() throws IOException {
        flush();
    }

    @Override
    public final void write(byte[] buf, int off, int len) throws IOException {
        out.write(buf, off, len);
    }
}
