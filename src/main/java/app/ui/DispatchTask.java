/*
 * Runs one of five jobs chosen by taskType, reading its inputs from four untyped fields that each
 * branch casts to the types it needs. Type 0 applies a renewal result to AccountFragment and may
 * clear the stored session. Type 1 runs a JsonSource fetch and hands the result or exception to a
 * ResultRunnable on EmailDialogs.mainHandler. Type 2 shows a batch error on a BatchController, and
 * type 3 reports a finished export. Any other type loads an image from assets, memory, disk or
 * network and posts a UiTask to the builder's handler. A field of the wrong type for the chosen
 * branch fails with a ClassCastException.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnoren.checker.R;
import com.alnoren.checker.feature.home.MainActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;

public final class DispatchTask implements Runnable {
    /**
     * The role of each field depends on taskType. In the image branch, for example, target is the
     * ResultViewBuilder, text the URL, context the ImageView and extra the completion Runnable.
     */
    public final Object text;
    public final Object target;
    public final int taskType;
    public final Object context;
    public final Object extra;

    public DispatchTask(Object target, Object context, Object text, Object extra, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.context = context;
        this.text = text;
        this.extra = extra;
    }

    /**
     * Differs from the first constructor only in taking text before context and typing it as
     * String.
     */
    public DispatchTask(Object target, String text, Object context, Object extra, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.text = text;
        this.context = context;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0: {
                AccountFragment fragment = (AccountFragment) this.target;
                Context appContext = (Context) this.context;
                String sessionKey = (String) this.text;
                RenewResult result = (RenewResult) this.extra;
                // The stored session is dropped after a renewal or a definite rejection, but not while a duplicate is pending
                boolean dropSession;
                if (result.success) {
                    dropSession = true;
                } else if ("duplicate_in_progress".equals(result.errorCode)) {
                    dropSession = false;
                } else if (result.statusCode == 402 || result.statusCode == 400) {
                    dropSession = true;
                } else {
                    // For example, a 409 with a non-empty error code drops the session, a 409
                    // without one keeps it, and a 500 keeps it.
                    dropSession = result.statusCode == 409 && result.errorCode != null && !result.errorCode.isEmpty();
                }
                if (dropSession) {
                    String prefsName = ResultCache.prefsName;
                    // The session is cleared only while the stored value still equals sessionKey,
                    // so a different session saved in the meantime is kept. Any exception leaves
                    // the prefs as they were.
                    if (appContext != null && sessionKey != null && !sessionKey.isEmpty()) {
                        try {
                            if (sessionKey.equals(appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(ResultCache.keyText, ""))) {
                                ResultCache.clearPrefs(appContext);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                // The session step above runs even after the fragment is detached; the view and
                // string updates below need it attached.
                if (fragment.isAdded() && fragment.getActivity() != null) {
                    View renewButton = fragment.renewButton;
                    if (renewButton != null) {
                        renewButton.setEnabled(true);
                    }
                    if (result.success) {
                        // selectedPlanId serves as the cost. Above zero, the charged template
                        // shows UiHelper.formatCost of it along with the expiry; otherwise only
                        // the expiry is shown.
                        int cost = fragment.selectedPlanId;
                        fragment.setStatus(cost > 0
                                ? fragment.getString(R.string.status_renewed_charged_template, UiHelper.formatCost(cost), result.expiry)
                                : fragment.getString(R.string.status_renewed_template, result.expiry));
                        fragment.refreshInfo();
                        if (fragment.getActivity() instanceof MainActivity) {
                            ((MainActivity) fragment.getActivity()).refreshUserInfo();
                        }
                    } else {
                        // An empty server message falls back to the default failure text;
                        // result.message is expected to be non-null here.
                        fragment.setStatus(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{})
                                + (result.message.isEmpty() ? fragment.getString(R.string.error_renew_failed_default) : result.message));
                    }
                }
                return;
            }
            case 1: {
                JsonSource source = (JsonSource) this.target;
                Activity activity = (Activity) this.context;
                ResultListener listener = (ResultListener) this.text;
                ErrorCodeListener errListener = (ErrorCodeListener) this.extra;
                ExecutorService executor = EmailDialogs.executor;
                // On failure, errCode takes ApiClient.getLastResponseCode and result stays null;
                // on success, errCode stays 0 and error stays null.
                int errCode = 0;
                RemoteConfig result = null;
                Exception error = null;
                try {
                    result = source.fetch();
                } catch (Exception ex) {
                    errCode = ApiClient.getLastResponseCode();
                    error = ex;
                    result = null;
                }
                // Both outcomes are posted as one ResultRunnable, so the listeners run on
                // mainHandler's thread rather than on the thread that ran fetch.
                EmailDialogs.mainHandler.post(new ResultRunnable(activity, result, listener, error, errListener, errCode, 0));
                return;
            }
            case 2: {
                ActionHandler resultCallback = (ActionHandler) this.target;
                ErrorKind code = (ErrorKind) this.context;
                String batch = (String) this.text;
                String key = (String) this.extra;
                // Nothing is shown once the ImeiCheckFragment gate is detached.
                if (((ImeiCheckFragment) ((BatchController) resultCallback.target).gate).isAttached()) {
                    BatchController session = (BatchController) resultCallback.target;
                    // A paused session always gets the generic could-not-resume text with the
                    // batch summary, whatever the error kind.
                    if (session.paused) {
                        batch = session.formatString(R.string.dyn_notice_could_not_resume_generic_template,
                                session.batch.summary);
                    } else if (code != ErrorKind.NONE || batch == null) {
                        if (code == ErrorKind.NO_BATCH_ID) {
                            batch = session.getStringOrEmpty(R.string.dyn_error_no_batch_id_received);
                        } else if (code == ErrorKind.RATE_LIMITED) {
                            batch = session.getStringOrEmpty(R.string.dyn_error_rate_limited);
                        } else if (code == ErrorKind.BATCH_NOT_FOUND && key != null) {
                            batch = session.formatString(R.string.dyn_notice_could_not_resume_batch_template, key);
                        } else {
                            batch = session.getStringOrEmpty(R.string.dyn_error_check_failed);
                        }
                    }
                    ResultViews views = ((BatchController) resultCallback.target).ui;
                    TextView tv = views.statusView;
                    // The status view shows the final text in red; without a status view, only the
                    // toast remains.
                    if (tv != null) {
                        tv.setTextColor(0xFFF87171);
                        views.statusView.setVisibility(View.VISIBLE);
                        views.statusView.setText(batch);
                    }
                    BatchController sess = (BatchController) resultCallback.target;
                    // Paused sessions get only the status text, no toast.
                    if (!sess.paused) {
                        Toast.makeText(sess.activity, batch, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
            case 3: {
                ExportController exportCtrl = (ExportController) this.target;
                Uri zipUri = (Uri) this.context;
                String reportFile = (String) this.text;
                String errorText = (String) this.extra;
                // Cleared before the attachment check, so another export can start even if the
                // fragment is gone.
                exportCtrl.reportBusy = false;
                if (((ImeiCheckFragment) exportCtrl.host).isAttached()) {
                    Activity activity = exportCtrl.activity;
                    // A null reportFile means the save worked, and the toast names the zip's last
                    // path segment.
                    if (reportFile == null) {
                        Toast.makeText(activity,
                                exportCtrl.getStringArgs(R.string.dyn_toast_report_saved_template, zipUri.getLastPathSegment()),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // When errorText equals reportFile it is shown as is; otherwise reportFile
                        // is put into the failure template. errorText must be non-null on this
                        // path.
                        Toast.makeText(activity,
                                !errorText.equals(reportFile)
                                        ? exportCtrl.getStringArgs(R.string.dyn_toast_file_save_failed_template, reportFile)
                                        : errorText,
                                Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
            default: {
                ResultViewBuilder factory = (ResultViewBuilder) this.target;
                String url = (String) this.text;
                ImageView imageView = (ImageView) this.context;
                Runnable callback = (Runnable) this.extra;
                ImageUrlUtils urlChecker = factory.scanContext;
                Bitmap decoded = null;
                // Each failing check leaves decoded null, and the UiTask is still posted so the
                // view receives a result.
                if (urlChecker == null) {
                    decoded = null;
                } else if (url == null || url.trim().isEmpty()) {
                    decoded = null;
                } else if (url.startsWith(ImageUrlUtils.hostPrefix)) {
                    Context appContext = urlChecker.appContext;
                    if (appContext == null) {
                        decoded = null;
                    } else {
                        try {
                            InputStream stream = appContext.getAssets().open(url);
                            Bitmap assetBitmap;
                            try {
                                assetBitmap = BitmapFactory.decodeStream(stream);
                            } catch (Throwable t) {
                                if (stream != null) {
                                    try {
                                        stream.close();
                                    } catch (Throwable closeError) {
                                        t.addSuppressed(closeError);
                                    }
                                }
                                throw t;
                            }
                            if (stream != null) {
                                stream.close();
                            }
                            decoded = assetBitmap;
                        } catch (Exception ex) {
                            decoded = null;
                        }
                    }
                } else {
                    String trimmedUrl = url.trim();
                    // The memory cache is keyed by the trimmed URL, and a recycled bitmap counts
                    // as a miss.
                    LruCache<String, Bitmap> cache = urlChecker.bufferPool;
                    Bitmap cached = cache.get(trimmedUrl);
                    if (cached != null && !cached.isRecycled()) {
                        decoded = cached;
                    } else {
                        CacheFileResolver fileResolver = urlChecker.prefsStore;
                        File dataFile = fileResolver.getCacheFile(trimmedUrl);
                        File metaFile = fileResolver.getCachedFile(trimmedUrl);
                        // A disk entry is a data file plus a metadata file whose first line must
                        // equal the trimmed URL.
                        if (dataFile != null && metaFile != null && dataFile.isFile()) {
                            // 604800000 ms is 7 × 24 × 3600 × 1000. A negative age, from a
                            // modification time ahead of the clock, also counts as invalid below.
                            long age = System.currentTimeMillis() - dataFile.lastModified();
                            boolean valid = false;
                            // Files on disk are used for at most seven days
                            if (age >= 0L && age <= 604800000L) {
                                if (!metaFile.isFile()) {
                                    valid = false;
                                } else {
                                    try {
                                        boolean sameUrl;
                                        try (BufferedReader reader = new BufferedReader(new FileReader(metaFile))) {
                                            sameUrl = trimmedUrl.equals(reader.readLine());
                                        }
                                        valid = sameUrl;
                                    } catch (Exception ex) {
                                    }
                                }
                            }
                            // An entry that is stale, mismatched or no longer decodes has both of
                            // its files deleted, so the next request downloads it again.
                            if (valid) {
                                Bitmap cachedImg = BitmapFactory.decodeFile(dataFile.getAbsolutePath());
                                if (cachedImg != null) {
                                    decoded = cachedImg;
                                } else {
                                    dataFile.delete();
                                    metaFile.delete();
                                    decoded = null;
                                }
                            } else {
                                dataFile.delete();
                                metaFile.delete();
                                decoded = null;
                            }
                        } else {
                            decoded = null;
                        }
                        if (decoded == null) {
                            Bitmap downloaded = null;
                            try {
                                URL currentUrl = new URL(trimmedUrl);
                                HttpURLConnection conn = null;
                                int redirectCount = 0;
                                // Redirects are followed by hand, at most twice and only to trusted URLs
                                while (ImageUrlUtils.isTrustedUrl(currentUrl)) {
                                    conn = (HttpURLConnection) currentUrl.openConnection();
                                    try {
                                        conn.setRequestMethod(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}));
                                        conn.setConnectTimeout(10000);
                                        conn.setReadTimeout(15000);
                                        // Automatic redirects are off, so each hop is checked by
                                        // ImageUrlUtils.isTrustedUrl again before it is opened.
                                        conn.setInstanceFollowRedirects(false);
                                        conn.setRequestProperty(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}), ImageUrlUtils.queryParamName);
                                        int status = conn.getResponseCode();
                                        // Any non-3xx status ends the loop. Only a 2xx with a
                                        // declared length of at most 2097152 bytes (2 MiB) is
                                        // read, and an unknown length, reported as -1, passes this
                                        // check.
                                        if (status < 300 || status >= 400) {
                                            if (status < 200 || status >= 300 || (long) conn.getContentLength() > 2097152L) {
                                                break;
                                            }
                                            Bitmap fetched = null;
                                            try (InputStream istream = conn.getInputStream();
                                                 ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                                                // Reads in 8 KiB chunks. Once the running total
                                                // exceeds 2 MiB or the thread is interrupted, the
                                                // loop breaks with fetched still null.
                                                byte[] buffer = new byte[8192];
                                                int total = 0;
                                                while (true) {
                                                    int bytesRead = istream.read(buffer);
                                                    if (bytesRead == -1) {
                                                        byte[] raw = baos.toByteArray();
                                                        // Only a complete read reaches decoding; the bytes
                                                        // go through decodeSampled and then cropToContent
                                                        // with 160.
                                                        fetched = ImageUrlUtils.cropToContent(ImageUrlUtils.decodeSampled(raw), 160);
                                                        break;
                                                    }
                                                    // An interrupted or oversized download yields no image
                                                    if (Thread.currentThread().isInterrupted()) break;
                                                    total += bytesRead;
                                                    if (total > 2097152) break;
                                                    baos.write(buffer, 0, bytesRead);
                                                }
                                            } catch (Exception e) {
                                                fetched = null;
                                            }
                                            downloaded = fetched;
                                            break;
                                        }
                                        String location = conn.getHeaderField(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}));
                                        conn.disconnect();
                                        conn = null;
                                        // A redirectCount of 0 or 1 allows a follow and 2 stops,
                                        // so at most three requests are made. The header value is
                                        // resolved against the current URL, so relative targets
                                        // work.
                                        if (location != null && redirectCount < 2) {
                                            currentUrl = new URL(currentUrl, location);
                                            redirectCount++;
                                        } else {
                                            break;
                                        }
                                    } finally {
                                        // Disconnects whatever connection is still open when a
                                        // step above threw or broke out.
                                        if (conn != null) conn.disconnect();
                                    }
                                }
                            } catch (Exception e) {
                            }
                            if (downloaded == null) {
                                decoded = null;
                            } else {
                                // A fresh download goes into the memory cache before the disk
                                // write, so a failed write only skips the disk copy.
                                cache.put(trimmedUrl, downloaded);
                                File saveFile = fileResolver.getCacheFile(trimmedUrl);
                                File saveMeta = fileResolver.getCachedFile(trimmedUrl);
                                if (saveFile != null && saveMeta != null) {
                                    // Both files are first written under temporary names and are
                                    // renamed over the old pair only after both writes succeed, so
                                    // a failed write never leaves a half-written pair under the
                                    // real names.
                                    File tempJpg = new File(saveFile.getParentFile(), saveFile.getName() + Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}));
                                    File tempMeta = new File(saveMeta.getParentFile(), saveMeta.getName() + Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}));
                                    boolean imageWritten;
                                    try (FileOutputStream fos = new FileOutputStream(tempJpg)) {
                                        // Saved as JPEG at quality 90; a false return from
                                        // compress skips the metadata write.
                                        imageWritten = downloaded.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                                        if (imageWritten) {
                                            fos.flush();
                                        }
                                    } catch (Exception e) {
                                        tempJpg.delete();
                                        imageWritten = false;
                                    }
                                    if (imageWritten) {
                                        boolean metaWritten;
                                        try (Writer writer = new FileWriter(tempMeta, false)) {
                                            // The trailing newline makes the URL the first line,
                                            // which the disk check reads back.
                                            writer.write(trimmedUrl);
                                            writer.write("\n");
                                            metaWritten = true;
                                        } catch (Exception e) {
                                            tempJpg.delete();
                                            tempMeta.delete();
                                            metaWritten = false;
                                        }
                                        if (metaWritten) {
                                            saveFile.delete();
                                            saveMeta.delete();
                                            tempJpg.renameTo(saveFile);
                                            tempMeta.renameTo(saveMeta);
                                        }
                                    }
                                }
                                decoded = downloaded;
                            }
                        } else {
                            // A disk hit is also put into the memory cache for later calls.
                            cache.put(trimmedUrl, decoded);
                        }
                    }
                }
                // The original untrimmed url is handed on together with the bitmap, which may be
                // null.
                UiTask task = new UiTask(factory, imageView, url, decoded, callback, 1);
                factory.handler.post(task);
                return;
            }
        }
    }
}
