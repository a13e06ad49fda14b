/*
 * Shows a live elapsed-time label in a TextView and a final value when timing ends. start records
 * the start time and calls tick, which displays the elapsed time and reposts tickRunnable through
 * the handler on whole-second boundaries. stop cancels the pending tickRunnable and shows the
 * final duration. The running, paused and stopped flags gate tick, and with stopped set, start and
 * the final display are skipped. parseDate reads a leading timestamp using the class's date
 * pattern.
 */
package app.ui;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.alnoren.checker.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ElapsedTimer {
    /**
     * Date pattern for parseDate. Its length also fixes how many leading characters are parsed.
     */
    public static final String dateFormat;

    static {
        byte[] data = new byte[]{};
        byte[] key = new byte[]{};
        dateFormat = Decryptor.fogger.decrypt(data, key);
    }

    public final Activity activity;
    public final Handler handler;
    public final TextView timerView;
    public final TaskRunner tickRunnable = new TaskRunner(this, 2);
    public long startTime = 0L;
    public boolean running = false;
    public boolean paused = false;
    public boolean stopped = false;

    public ElapsedTimer(Activity activity, Handler handler, TextView timerView) {
        this.activity = activity;
        this.handler = handler;
        this.timerView = timerView;
    }

    public static String formatDuration(long ms) {
        // Negative input is clamped to zero and truncated to whole seconds. For example, 3725000
        // ms gives 1 h, 2 m and 5 s.
        long totalSeconds = Math.max(0L, ms) / 1000L;
        long h = totalSeconds / 3600L;
        long m = totalSeconds % 3600L / 60L;
        long s = totalSeconds % 60L;
        // Hours appear only when non-zero, using a pattern with three arguments; otherwise a
        // two-argument pattern takes minutes and seconds.
        if (h > 0L) {
            byte[] data;
            byte[] key;
            data = new byte[]{};
            key = new byte[]{};
            String pattern = Decryptor.fogger.decrypt(data, key);
            // Locale.US keeps the number formatting independent of the device locale.
            Locale locale = Locale.US;
            return String.format(locale, pattern, h, m, s);
        } else {
            byte[] data;
            byte[] key;
            data = new byte[]{};
            key = new byte[]{};
            String pattern = Decryptor.fogger.decrypt(data, key);
            Locale locale = Locale.US;
            return String.format(locale, pattern, m, s);
        }
    }

    public static long parseDate(String text) {
        // Returns epoch milliseconds, or -1 for null, too-short or unparseable text.
        if (text == null) {
            return -1L;
        }
        String trimmed = text.trim();
        // Only the first dateFormat.length() characters of the trimmed text are parsed, so any
        // trailing text is ignored.
        if (trimmed.length() < dateFormat.length()) {
            return -1L;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(dateFormat, Locale.US);
            // Non-lenient parsing rejects out-of-range fields instead of rolling them into the
            // next unit.
            format.setLenient(false);
            Date parsed = format.parse(trimmed.substring(0, dateFormat.length()));
            return parsed != null ? parsed.getTime() : -1L;
        } catch (ParseException | RuntimeException e) {
            return -1L;
        }
    }

    public final void start(long startTimeMillis) {
        if (stopped) {
            return;
        }
        // A non-positive argument means start from the current time.
        startTime = startTimeMillis > 0L ? startTimeMillis : System.currentTimeMillis();
        running = true;
        // Removing any pending tick first stops a repeated start from running two tick chains.
        handler.removeCallbacks(tickRunnable);
        tick();
    }

    public final void stop(long finalElapsedMillis) {
        // The pending tick is removed even when the timer is already stopped.
        handler.removeCallbacks(tickRunnable);
        running = false;
        if (stopped) {
            return;
        }
        long finalElapsedMillis1;
        // A negative argument asks for the time elapsed since startTime. With no start recorded
        // the value stays -1 and nothing is shown.
        if (finalElapsedMillis < 0L) {
            finalElapsedMillis1 = startTime <= 0L ? -1L : System.currentTimeMillis() - startTime;
        } else {
            finalElapsedMillis1 = finalElapsedMillis;
        }
        if (finalElapsedMillis1 >= 0L) {
            display(finalElapsedMillis1, R.string.dyn_elapsed_final_template);
        }
    }

    public final void tick() {
        // Ticking ends without rescheduling when the timer is not running, paused, stopped, never
        // started, or the activity is null or finishing.
        if (!running || paused || stopped || startTime <= 0L || activity == null || activity.isFinishing()) {
            return;
        }
        long elapsed = Math.max(0L, System.currentTimeMillis() - startTime);
        display(elapsed, R.string.dyn_elapsed_running_template);
        // Schedule the next tick on the next full second.
        long delay = 1000L - elapsed % 1000L;
        // For example, 2300 ms elapsed gives a 700 ms delay, so the next display lands at 3000 ms.
        handler.postDelayed(tickRunnable, delay);
    }

    public final void display(long elapsed, int templateResId) {
        TextView textView = timerView;
        if (textView == null || activity == null) {
            return;
        }
        String durationText = formatDuration(elapsed);
        String text;
        try {
            // If the template lookup or formatting throws, the bare duration text is shown
            // instead.
            text = activity.getString(templateResId, durationText);
        } catch (Throwable throwable) {
            text = durationText;
        }
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
    }
}
