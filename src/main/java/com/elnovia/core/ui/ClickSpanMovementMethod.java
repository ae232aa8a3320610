/*
 * Touch handling for TextViews with ClickableSpans that recolors the touched span while it is
 * pressed and fires its click on release. onTouchEvent maps the touch to a character offset. If a
 * span covers that offset, it handles the event on the first such span; otherwise it falls back to
 * plain scrolling through Touch. The press and release colors are fixed by the call that first
 * creates the shared instance.
 */
package com.elnovia.core.ui;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickSpanMovementMethod extends LinkMovementMethod {

    int pressColor;

    int releaseColor;

    private static ClickSpanMovementMethod instance;

    public ClickSpanMovementMethod(int pressColor, int releaseColor) {
        super();
        this.pressColor = pressColor;
        this.releaseColor = releaseColor;
    }

    /**
     * Lazily created shared instance: once it exists, colors passed on later calls are ignored.
     */
    public static MovementMethod getInstance(int pressColor, int releaseColor) {
        if (instance == null) {
            instance = new ClickSpanMovementMethod(pressColor, releaseColor);
        }

        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Converts the event position into layout coordinates by removing padding and adding
        // scroll, so getOffsetForHorizontal finds the character under the finger.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();
        x += widget.getScrollX();
        y += widget.getScrollY();
        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
        // When spans overlap, only the first one returned at this offset is used.
        if (link.length != 0) {
            int start = buffer.getSpanStart(link[0]);
            int end = buffer.getSpanEnd(link[0]);
            if (action == MotionEvent.ACTION_DOWN) {
                Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                // Each press or release adds a new ForegroundColorSpan over the same range rather
                // than replacing the previous one.
                buffer.setSpan(new ForegroundColorSpan(pressColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (action == MotionEvent.ACTION_UP) {
                buffer.setSpan(new ForegroundColorSpan(releaseColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Selection.removeSelection(buffer);
                link[0].onClick(widget);
            } else {
                // Other actions, such as MOVE or CANCEL, clear the selection but still consume the
                // event and leave the press color in place.
                Selection.removeSelection(buffer);
            }
            return true;
        } else {
            Selection.removeSelection(buffer);
            return Touch.onTouchEvent(widget, buffer, event);
        }
    }
}
