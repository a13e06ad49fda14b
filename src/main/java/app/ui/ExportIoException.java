package app.ui;

import java.io.IOException;

/** The chosen document could not be opened for writing. */
public final class ExportIoException extends IOException {
}
