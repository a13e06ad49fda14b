package app.ui;

import android.content.Context;

import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class SyncManager {

    public final ResultBuffer report = new ResultBuffer();
    public volatile boolean running = false;

    public static ServiceException toServiceException(String rawMessage) {
        String message = rawMessage == null || rawMessage.trim().isEmpty() ? null : rawMessage;
        return message != null
            ? new ServiceException(ResumeMode.WITH_MESSAGE, message)
            : new ServiceException(ResumeMode.NO_MESSAGE, null);
    }

    public static boolean isInterruption(Exception e) {
        if (e instanceof ServiceException) return false;
        if (e instanceof InterruptedException) return true;
        if (e instanceof InterruptedIOException && !(e instanceof SocketTimeoutException)) return true;
        return Thread.currentThread().isInterrupted();
    }

    public static String buildSignature(String endpoint, ArrayList<String> chunk, Map<String, String> params) {
        StringBuilder base = new StringBuilder();
        base.append(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}));
        base.append(endpoint == null ? "" : endpoint);
        base.append('\n');
        for (String s : chunk) {
            base.append(StringDecryptor.fog.decrypt(new byte[]{87, -62}, new byte[]{}));
            base.append(s == null ? "" : s.trim());
            base.append('\n');
        }
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> param : new TreeMap<>(params).entrySet()) {
                base.append(StringDecryptor.fog.decrypt(new byte[]{30, 63}, new byte[]{}));
                base.append(param.getKey());
                base.append('=');
                base.append(param.getValue() == null ? "" : param.getValue());
                base.append('\n');
            }
        }
        try {
            MessageDigest digest = MessageDigest.getInstance(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}));
            byte[] bytes = digest.digest(base.toString().getBytes(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{})));
            StringBuilder builder = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                builder.append(String.format(Locale.US, StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), b & 0xFF));
            }
            return builder.toString();
        } catch (Exception ignored) {
            return base.toString();
        }
    }

    public static void postError(Exception e, String message, ActionHandler io) {
        String msg = message != null && !message.isEmpty() ? message : null;
        if (e instanceof ServiceException) {
            ServiceException se = (ServiceException) e;
            ResumeMode kind = se.kind;
            String serverMsg = kind == ResumeMode.WITH_MESSAGE ? se.getMessage() : null;
            ((BatchController) io.controller).finishing = true;
            ((BatchController) io.controller).handler.post(new RowDispatchRunnable(io, kind, serverMsg, msg, 2));
        } else {
            ResumeMode kind = ResumeMode.UNKNOWN;
            ((BatchController) io.controller).finishing = true;
            ((BatchController) io.controller).handler.post(new RowDispatchRunnable(io, kind, null, msg, 2));
        }
    }

    public final void sync(Context context, String body, String scanToken, int action, ActionHandler io) {
        if (running) return;
        running = true;
        try {
            fetchUntilDone(context, body, scanToken, action, io);
        } finally {
            running = false;
        }
    }

    public final void fetchUntilDone(Context context, String body, String scanToken, int action, ActionHandler io) {
        final long RETRY_BASE = 2000L;
        final long PAGE_DELAY = 3000L;
        try {
            HashSet<Integer> retainedCodes = new HashSet<>();
            boolean sessionFinished = false;

            while (!((BatchController) io.controller).batch.stopped && !sessionFinished) {
                ParseResult pageResult;
                Exception pageError = null;
                int attempt = 0;

                // up to three retries with exponential backoff
                try {
                    while (true) {
                        if (attempt > 3) {
                            throw pageError;
                        }
                        if (attempt > 0) {
                            if (((BatchController) io.controller).batch.stopped) {
                                throw pageError;
                            }
                            Thread.sleep(RETRY_BASE << (attempt - 1));
                        }
                        try {
                            pageResult = UiUtils.fetchPage(context, scanToken, retainedCodes, action, 20000);
                            break;
                        } catch (LoadException | LicenseException e) {
                            throw e;
                        } catch (Exception e) {
                            pageError = e;
                            attempt++;
                        }
                    }
                } catch (LoadException svcErr) {
                    throw toServiceException(svcErr.getMessage());
                }

                ArrayList<DeviceRecord> filter = new ArrayList<>();

                for (DeviceRecord deviceItem : (ArrayList<DeviceRecord>) pageResult.items) {
                    int typeCode = deviceItem.level;
                    if (typeCode < 0 || retainedCodes.contains(typeCode)) {
                        continue;
                    }
                    if (!StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}).equals(deviceItem.name) &&
                        !StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}).equals(deviceItem.name)) {
                        continue;
                    }
                    retainedCodes.add(deviceItem.level);

                    if (deviceItem.enabled) {
                        String entry = new StringBuilder()
                            .append(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}))
                            .append(deviceItem.title).append("\n")
                            .append(deviceItem.description)
                            .append(deviceItem.address.isEmpty() ? "" : "\n" + deviceItem.address)
                            .append(ResultBuffer.decoded).toString();
                        report.head.append(entry);
                        if (StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}).equals(deviceItem.typeName)) {
                            report.tail.append(entry);
                            report.index++;
                        } else if (StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}).equals(deviceItem.typeName)) {
                            report.middle.append(entry);
                            report.length++;
                        } else {
                            report.trailer.append(entry);
                            report.depth++;
                        }
                    }
                    filter.add(deviceItem);
                }

                if (!filter.isEmpty()) {
                    ScanHistory historyEntry = ((BatchController) io.controller).batch.sink;
                    int safeBatch = pageResult.kind;
                    historyEntry.version = Math.max(0, safeBatch);

                    int headers = report.head.length();
                    CheckRunState batchCtrl = ((BatchController) io.controller).batch;
                    batchCtrl.enabled = batchCtrl.enabled || headers > 0;
                    int successCount = report.index;
                    int brandCount = report.length;
                    int modelCount = report.depth;

                    ((BatchController) io.controller).handler.post(new BatchResultTask(io, filter,
                        pageResult.kind, successCount, brandCount, modelCount, pageResult.size));
                }

                sessionFinished = "done".equals(pageResult.value) || "failed".equals(pageResult.value);

                ScanHistory historyEntry = ((BatchController) io.controller).batch.sink;
                int currentPage = pageResult.kind;
                historyEntry.version = Math.max(0, currentPage);

                if (sessionFinished) {
                    ((BatchController) io.controller).stopRequested = true;
                }

                ((BatchController) io.controller).handler.post(new DispatchRunnable(io, pageResult, sessionFinished, 0));

                if (!sessionFinished && !((BatchController) io.controller).batch.stopped) {
                    Thread.sleep(PAGE_DELAY);
                }
            }

            if (sessionFinished) {
                PrefsStore.removeValue(context, body);
            }
        } catch (Throwable serialPayload) {
            throw rethrowUnchecked(serialPayload);
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
