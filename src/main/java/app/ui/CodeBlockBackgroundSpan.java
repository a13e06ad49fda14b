/*
 * Paints a filled band of fixed height under each text line it covers, spanning the full line
 * width and starting half the inset above the line's bottom.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

public final class CodeBlockBackgroundSpan implements LineBackgroundSpan {
    public final int inset;
    public final int height;
    public final int minLine;
    public final Paint fillPaint = new Paint();

    public CodeBlockBackgroundSpan(int inset, int height, int minLine) {
        this.inset = inset;
        this.height = height;
        this.minLine = minLine;
        fillPaint.setColor(0xFF20364D);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top,
            int baseline, int bottom, CharSequence text, int start, int end, int lineNumber) {
        // end is a character offset, so with minLine 40 a line ending at offset 39 gets no band.
        if (end < minLine) return;
        // Example: inset 8 and bottom 100 put the band from y 96 to 96 + height.
        float low = (float) bottom - inset / 2.0f;
        canvas.drawRect(left, low, right, low + height, fillPaint);
    }
}
