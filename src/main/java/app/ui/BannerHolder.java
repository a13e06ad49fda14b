/*
 * Drives a text banner in one of two modes, chosen by the constructor. Built with an activity,
 * frame and text view, show() reads a string from the activity's preferences, hides the frame when
 * it is empty, otherwise fills the text and posts a TaskRunner, and hide() collapses the frame and
 * stops animations. The no-argument form instead keeps a key-to-string map in textView for
 * getTranslation() and lookup(). Fields are typed Object and cast on use, so each method works
 * only in the mode whose types it expects.
 */
package app.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BannerHolder {
    // Holds either a StatsSnapshot or a running ObjectAnimator, depending on how the instance is used.
    public Object payload;
    public Object context;
    public final Object textView;
    public boolean hasText = false;
    public Object container;

    public BannerHolder(Activity activity, FrameLayout container, TextView textView) {
        this.context = activity;
        this.container = container;
        this.textView = textView;
    }

    /**
     * A StatsSnapshot payload takes precedence and answers with its ascending flag; otherwise the
     * flag recorded by the last show() is returned.
     */
    public final boolean hasContent() {
        StatsSnapshot vs = (StatsSnapshot) this.payload;
        return vs != null ? vs.ascending : hasText;
    }

    public final String getText() {
        StatsSnapshot vs = (StatsSnapshot) this.payload;
        // Without a snapshot, container is cast to String, so this branch works only on a
        // no-argument instance, where container is the empty string.
        return vs != null ? vs.emptyText : (String) this.container;
    }

    /**
     * Map mode: textView becomes an empty ordered map of translations and context and container
     * are empty strings, so show(), hide() and cancelAnimations() must not be called on such an
     * instance.
     */
    public BannerHolder() {
        this.context = "";
        this.textView = new LinkedHashMap<String, String>();
        this.hasText = false;
        this.container = "";
    }

    public boolean shown = false;

    public final void cancelAnimations() {
        // Payload is cast to ObjectAnimator here, so this must not run while payload holds a
        // StatsSnapshot.
        ObjectAnimator vs = (ObjectAnimator) this.payload;
        if (vs != null) {
            vs.cancel();
            // Dropping the reference after cancel makes a second call skip the animator.
            this.payload = null;
        }

        TextView et = (TextView) this.textView;
        if (et != null) {
            et.animate().cancel();
            // Translation is reset so the text restarts from its resting position after any
            // interrupted slide.
            et.setTranslationX(0f);
        }
    }

    @SuppressWarnings("unchecked")
    public final String getTranslation(String key) {
        // Missing keys yield an empty string rather than null, so callers can use the result
        // directly.
        Map<String, String> t = (Map<String, String>) this.textView;
        String result = t.get(key);
        return result != null ? result : "";
    }

    public final String lookup(String messageType) {
        StatsSnapshot vs = (StatsSnapshot) this.payload;
        if (vs != null) {
            // A snapshot answers from its per-type counts, e.g. a stored count of 3 is returned as
            // "3" and an absent type as "".
            Integer result = vs.counts.get(messageType);
            return result != null ? String.valueOf(result) : "";
        }
        // One message type is resolved from a fixed translation entry: a placeholder value gives
        // an empty string, otherwise only its first word is returned.
        if (Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}).equals(messageType)) {
            String raw = getTranslation(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}));
            return MessageParser.isPlaceholder(raw) ? "" : MessageParser.extractFirstWord(raw);
        }
        // Other types are mapped to a translation key through XlsxExporter.propertyNames; an
        // unmapped type gives an empty string.
        String transKey = (String) XlsxExporter.propertyNames.get(messageType);
        return transKey != null ? getTranslation(transKey) : "";
    }

    public final void hide() {
        FrameLayout vs = (FrameLayout) this.container;
        if (vs == null) return;
        vs.setVisibility(View.GONE);
        cancelAnimations();
        this.shown = false;
    }

    public final void show() {
        FrameLayout vs = (FrameLayout) this.container;
        if (vs == null) return;

        TextView tvText = (TextView) this.textView;
        if (tvText == null) return;

        Activity activity = (Activity) this.context;
        SharedPreferences prefs = PrefsStore.getPrefs(activity);
        String text = prefs.getString(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}), "");
        // hasText is set before the early return so hasContent() reports false once the stored
        // text is empty.
        this.hasText = !text.isEmpty();
        if (text.isEmpty()) {
            vs.setVisibility(View.GONE);
            return;
        }

        tvText.setText(text);
        vs.setVisibility(View.VISIBLE);

        // Posting queues the follow-up work to run after show() returns, with the frame already
        // visible.
        vs.post(new TaskRunner(this, 3));
    }
}
