/*
 * Writes a report to a document URI and reports back through the main handler. run opens the URI's
 * output stream and writes either a workbook built from the report's entries and details or the
 * report's formatted text as UTF-8. It always posts a type 3 DispatchTask carrying the chosen
 * message, and a null message means nothing was thrown.
 */
package app.ui;

import android.net.Uri;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public final class ExportTask implements Runnable {
    public final ExportController owner;
    public final Uri uri;
    public final boolean useList;
    public final ReportBlock exporter;
    public final ItemLabels sink;
    public final String successMessage;
    public final String unsupportedMessage;
    public final String failureMessage;

    public ExportTask(ExportController owner, Uri uri, boolean useList, ReportBlock exporter, ItemLabels sink, String successMessage, String unsupportedMessage, String failureMessage) {
        this.owner = owner;
        this.uri = uri;
        this.useList = useList;
        this.exporter = exporter;
        this.sink = sink;
        this.successMessage = successMessage;
        this.unsupportedMessage = unsupportedMessage;
        this.failureMessage = failureMessage;
    }

    @Override
    public final void run() {
        String message = null;
        OutputStream os = null;
        try {
            // The mode argument for openOutputStream comes from Decryptor.fogger at run time.
            os = this.owner.activity.getContentResolver()
                    .openOutputStream(this.uri, Decryptor.fogger.decrypt(new byte[]{-10, -105},
                            new byte[]{-127, -29, 81, -90, 121, 87, -17, -56}));
            // A null stream becomes ExportIoException so that it is reported with
            // unsupportedMessage; every other exception gets failureMessage.
            if (os == null) throw new ExportIoException();
            if (this.useList) {
                XlsxExporter.writeWorkbook((List) exporter.items, (ViewFactory) exporter.provider, sink, os);
            } else {
                os.write(exporter.render().getBytes(StandardCharsets.UTF_8));
            }
            os.flush();
        } catch (OutOfMemoryError oom) {
            message = successMessage;
        } catch (Exception e) {
            message = (e instanceof ExportIoException) ? unsupportedMessage : failureMessage;
        } finally {
            // Closing happens on every path and close errors are swallowed, so a failed close does
            // not stop the dispatch below.
            if (os != null) try { os.close(); } catch (Exception ignored) {}
        }
        ExportController.mainHandler.post(new CheckScreenTask(owner, message, uri, 1));
    }
}
