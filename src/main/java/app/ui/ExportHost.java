package app.ui;

/**
 * The host that an {@link ExportController} reports back to.
 */
public interface ExportHost {
}
