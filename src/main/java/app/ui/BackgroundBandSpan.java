/*
 * Paints a filled band across the full line width, using its own paint rather than the one passed
 * in.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

public final class BackgroundBandSpan implements LineBackgroundSpan {
    public final int lineHeight;
    public final int bandHeight;
    public final int startOffset;
    public final Paint paint = new Paint();

    public BackgroundBandSpan(int lineHeight, int bandHeight, int startOffset) {
        this.lineHeight = lineHeight;
        this.bandHeight = bandHeight;
        this.startOffset = startOffset;
        this.paint.setColor(-14666163);
        this.paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public final void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom, CharSequence text, int start, int end, int lineNumber) {
        // Lines ending before startOffset get no band.
        boolean afterStart = end >= this.startOffset;
        if (!afterStart) {
            return;
        }
        // The band starts half a lineHeight above the line bottom and is bandHeight tall. For
        // example, bottom 100, lineHeight 40 and bandHeight 10 give a band from 80 to 90; float
        // division keeps half pixels for odd heights.
        float y = (float)bottom - (float)this.lineHeight / 2.0f;
        float rectBottom = y + (float)this.bandHeight;
        canvas.drawRect(left, y, right, rectBottom, this.paint);
    }
}
