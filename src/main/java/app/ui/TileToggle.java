package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ToggleButton;

import com.alnoren.checker.R;

/** An option tile of the form: a toggle showing the same label whether on or off. */
public final class TileToggle extends ToggleButton {

    public TileToggle(Context context) {
        super(context);
        setBackgroundResource(R.drawable.elegant_toggle_card);
        setAllCaps(false);
        setGravity(Gravity.CENTER);
        setTypeface(null, Typeface.BOLD);
        setTextSize(13.0F);
        setStateListAnimator(null);
    }

    @Override
    public final void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        if (text != null && text.length() > 0) {
            setTextOn(text);
            setTextOff(text);
        }
    }
}
