/*
 * Static factories that build Android views in code: toasts, a rounded-corner bitmap, a
 * rounded-rectangle drawable, HTML-styled strings, and configured LinearLayouts, Buttons,
 * TextViews, EditTexts, CheckBoxes and ScrollViews. Widths and heights given as fractions become
 * pixels against UiDimens.screenWidth or screenHeight, using whatever those fields hold at call
 * time, and text sizes are set in dip. alignViews puts already-built views into one horizontal row
 * by setting margins and weights on their LinearLayout.LayoutParams. Views from these factories
 * either carry LinearLayout.LayoutParams or have none, and alignViews accepts both.
 */
package com.elnovia.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.elnovia.core.ui.ClickSpanMovementMethod;
import com.elnovia.core.ui.ShapeBorderDrawable;
import com.elnovia.core.ui.UiDimens;
import com.elnovia.core.ui.UiDimens.TextAlign;
import com.elnovia.core.ui.UnderlineUrlSpan;

public class ViewHelper {

    /**
     * Values for the inputType argument of createEditText; any other value leaves the EditText's
     * default input type.
     */
    public static final int INPUT_DEFAULT = 0;
    public static final int INPUT_PASSWORD = 1;
    public static final int INPUT_NUMBER = 2;
    public static final int INPUT_NUMBER_SIGNED = 3;

    /**
     * When center is true, Gravity.CENTER is applied with zero x and y offsets; otherwise the
     * toast keeps its default position.
     */
    public static final void showToast(Context context, int id, int duration, boolean center) {
        final Toast t = Toast.makeText(context, id, duration);
        t.show();
        if(center) {
            t.setGravity(Gravity.CENTER, 0, 0);
        }
    }

    public static final void showToast(Context context, int id, int duration) {
        showToast(context, id, duration, false);
    }

    public static final void showToast(Context context, String text, int duration) {
        final Toast t = Toast.makeText(context, text, duration);
        t.show();
    }

    public static final void showShortToast(Context context, int id) {
        showToast(context, id, Toast.LENGTH_SHORT);
    }

    public static final void showShortToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    /* 
     * Round corners of Bitmap
     * @param  context  Context (not used)
     * @param  icon     The bitmap to round corners of
     * 
     * @return the new bitmap with the rounded corner
     */

    public static Bitmap roundCorners(Context context, Bitmap icon) {
        // A null bitmap, or one narrower or shorter than 50 px, comes back as the same object and
        // is not rounded.
        if(icon == null) {
            return icon;
        }
        final int w = 50;
        final int h = 50;
        if(icon.getWidth() < w || icon.getHeight() < h) {
            return icon;
        }
        Bitmap result = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Config.ARGB_8888); 
        Canvas canvas = new Canvas(result); 

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, icon.getWidth(), icon.getHeight()); 
        final RectF rectF = new RectF(rect);
        final float roundPx = 10;

        paint.setAntiAlias(true); 
        canvas.drawARGB(0, 0, 0, 0); 
        paint.setColor(color);
        // Paints an opaque rounded rectangle with a 10 px corner radius over the whole bitmap.
        // Only the color's alpha matters for the next step.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // With SRC_IN, the icon is drawn only where the rectangle left opaque pixels, so the four
        // corners stay transparent. The icon keeps its own colors because the destination alpha is
        // full inside the rectangle.
        paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        canvas.drawBitmap(icon, rect, rect, paint);  

        return result;
    }

    public static GradientDrawable roundRectDrawable(int width, int strokeColor, float radius, int fillColor) {
        // A radius of 0 falls back to 10.
        float round = radius == 0 ? 10.0f : radius;
        // The pairs run top-left, top-right, bottom-right, bottom-left, so the top corners get 2
        // more than the bottom ones. Example: radius 0 gives 12 on the top corners and 10 on the
        // bottom corners.
        float[] outRadii = new float[] {round + 2.0f, round + 2.0f, round + 2.0f,
        		round + 2.0f, round, round, round, round};
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadii(outRadii);
        drawable.setColor(fillColor);
        drawable.setStroke(width, strokeColor);
        return drawable;
    }

    /**
     * Builds a markup string for Html.fromHtml; text and color are inserted without escaping. The
     * order of the wraps makes underline the outermost tag. Example: ("Hi", "#ff0000", true, true)
     * gives <u><b><font color="#ff0000">Hi</font></b></u>. An empty or null color skips the font
     * tag.
     */
    public static String styleText(String text, String color, boolean bold, boolean underline) {
        String styledText = text;
        if(!TextUtils.isEmpty(color)) {
            styledText = "<font color=\"" + color + "\">" + text + "</font>";
        }
        if(bold) {
            styledText = "<b>" + styledText + "</b>";
        }
        if(underline) {
            styledText = "<u>" + styledText + "</u>";
        }
        return styledText;
    }

    public static LinearLayout createLinearLayout(Context context, boolean vertical, boolean fill, int gravity, int padding) {
        LinearLayout content = new LinearLayout(context);
        // With fill the width matches the parent; otherwise it wraps content. The height always
        // wraps content.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                fill ? LayoutParams.FILL_PARENT : LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
        content.setGravity(gravity);
        content.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        content.setPadding(padding, padding, padding, padding);
        content.setLayoutParams(layoutParams);
        return content;
    }

    public static Button createButton(Context context, boolean useDefaultStyle, String title, int color,
            int fontSize, float widthFraction, int shapeType, int fillColor, int strokeColor) {
        // A fraction strictly between 0 and 1 is taken of UiDimens.screenWidth, 1 or more fills
        // the parent, and 0 or less keeps wrap content.
        // Example: 0.5 on a screen width of 720 gives 360 px.
        int width = LayoutParams.WRAP_CONTENT;
        if(widthFraction < 1 && widthFraction > 0) {
            width = (int)(widthFraction * UiDimens.screenWidth);
        } else if(widthFraction >= 1) {
            width = LayoutParams.FILL_PARENT;
        }
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                width, LayoutParams.WRAP_CONTENT);
        Button button;
        if(useDefaultStyle) {
            // Uses the three-argument constructor with a null attribute set and this fixed value
            // as the default style; otherwise the button gets the platform default.
            button = new Button(context, null, 16973846);
        } else {
            button = new Button(context);
        }
        button.setText(title);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        button.setLayoutParams(buttonParams);
        // The background is always replaced by the ShapeBorderDrawable shape, whichever
        // constructor was used.
        button.setBackgroundDrawable(ShapeBorderDrawable.createShape(shapeType, fillColor, strokeColor));
        return button;
    }

    public static LinearLayout createColorLayout(Context context, boolean horizontal, int color, int size) {
        LinearLayout line = new LinearLayout(context);
        // A horizontal strip spans the parent's width and is size pixels tall; a vertical one
        // spans its height and is size pixels wide.
        LinearLayout.LayoutParams params = horizontal ? new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, size)
                : new LinearLayout.LayoutParams(size, LayoutParams.FILL_PARENT);
                line.setLayoutParams(params);
                line.setBackgroundColor(color);
                return line;
    }

    public static TextView createTextView(final Context context, String text, final int defaultColor, final int pressColor, int fontSize) {
        final TextView tv = new TextView(context);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tv.setText(text);
        tv.setTextColor(defaultColor);
        tv.setLayoutParams(tvParams);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        tv.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // A pressColor of -1 turns the highlight off. Because -1 is also 0xFFFFFFFF,
                // opaque white cannot be used as a press color here.
                if (pressColor == -1) {
                    return false;
                }
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    tv.setTextColor(pressColor);
                } else if (e.getAction() == MotionEvent.ACTION_UP
                        || e.getAction() == MotionEvent.ACTION_CANCEL) {
                    tv.setTextColor(defaultColor);
                }
                // Returning false leaves the event unconsumed, so the view's normal click handling
                // still runs.
                return false;
            }
        });
        return tv;
    }

    public static TextView createHtmlTextView(final Context context, String text, int color, int fontSize, String... params) {
        final TextView tv = new TextView(context);
        tv.setTextColor(color);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // text and params pass through LogUtils.format before the result is parsed as HTML.
        text = LogUtils.format(text, params);
        tv.setText(Html.fromHtml(text));
        tv.setLayoutParams(tvParams);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        return tv;
    }

    public static TextView createGrayHtmlTextView(final Context context, String text, int fontSize, String... params) {
        final TextView tv = new TextView(context);
        // Same as createHtmlTextView, with the text color fixed to Color.GRAY.
        tv.setTextColor(Color.GRAY);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        text = LogUtils.format(text, params);
        tv.setText(Html.fromHtml(text));
        tv.setLayoutParams(tvParams);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        return tv;
    }

    public static TextView createTextViewWithDrawable(final Context context, String text, final Drawable drawable, int defaultColor, int fontSize) {
        final TextView tv = new TextView(context);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        tv.setText(text);
        tv.setTextColor(defaultColor);
        tv.setLayoutParams(tvParams);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        if(null != drawable) {
            // The drawable sits at the left of the text at its intrinsic size, separated from it
            // by UiDimens.spacingS.
            tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            tv.setCompoundDrawablePadding(UiDimens.spacingS);
        }
        return tv;
    }

    public static EditText createEditText(final Context context, String hint, float widthFraction, Drawable drawable) {
        // Passes INPUT_DEFAULT (0), which leaves the default input type.
        return createEditText(context, hint, widthFraction, 0, drawable);
    }

    public static EditText createEditText(final Context context, String hint, float widthFraction, int inputType, Drawable drawable) {
        final EditText editText = new EditText(context);
        if (!TextUtils.isEmpty(hint)) {
            editText.setHint(hint);
        }

        // Same width rule as createButton: a value strictly between 0 and 1 is a share of
        // UiDimens.screenWidth, 1 or more fills the parent, and 0 or less wraps content.
        int width = LayoutParams.WRAP_CONTENT;
        if(widthFraction < 1 && widthFraction > 0) {
            width = (int)(widthFraction * UiDimens.screenWidth);
        } else if(widthFraction >= 1) {
            width = LayoutParams.FILL_PARENT;
        }
        LinearLayout.LayoutParams textParams = new 
                LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
        editText.setLayoutParams(textParams);
        // The given drawable replaces the default background even when it is null.
        editText.setBackgroundDrawable(drawable);
        editText.setSingleLine();
        if(inputType == INPUT_PASSWORD) {
            // The transformation method masks the typed characters in addition to the password
            // input-type flag.
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        if(inputType == INPUT_NUMBER || inputType == INPUT_NUMBER_SIGNED) {
            // INPUT_NUMBER allows digits only; INPUT_NUMBER_SIGNED adds the sign flag to allow a
            // leading minus.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER
                    | (inputType == INPUT_NUMBER_SIGNED ? InputType.TYPE_NUMBER_FLAG_SIGNED : 0));
        }
        return editText;
    }

    public static TextView createLinkTextView(final Context context, String text, final int defaultColor, final int pressColor, int fontSize, final OnClickListener l) {
        final TextView tv = new TextView(context);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        tv.setTextColor(defaultColor);
        // text is wrapped in an underline tag without escaping, so any markup it contains is also
        // parsed.
        tv.setText(Html.fromHtml("<u>" + text + "</u>"));
        tv.setLayoutParams(tvParams);
        tv.setOnClickListener(l);
        tv.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Unlike createTextView, there is no -1 check here, so the press color always
                // applies.
                if(e.getAction() == MotionEvent.ACTION_DOWN) {
                    tv.setTextColor(pressColor);
                }
                if(e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                    tv.setTextColor(defaultColor);
                }
                return false;
            }

        });
        return tv;
    }

    public static TextView createLinkedTextView(final Context context, String text, int color, int fontSize, UnderlineUrlSpan... spans) {
        final TextView tv = new TextView(context);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        tv.setTextColor(color);
        tv.setLayoutParams(tvParams);
        int i = 0;
        // The URL of each span, in order, is what LogUtils.format receives as its arguments.
        String[] urls = new String[spans.length];
        for(UnderlineUrlSpan span : spans) {
            urls[i++] = span.getURL();
        }
        text = LogUtils.format(text, urls);
        SpannableStringBuilder textSpan = new SpannableStringBuilder(text);
        for(UnderlineUrlSpan span : spans) {
            // indexOf finds the first occurrence, so two spans with the same URL both attach to
            // that same position.
            int start = text.indexOf(span.getURL());
            textSpan.setSpan(span, start, start + span.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        tv.setText(textSpan, BufferType.SPANNABLE);
        // The pressed and normal colors come from the first span only, so at least one span must
        // be given or spans[0] throws.
        tv.setMovementMethod(ClickSpanMovementMethod.getInstance(spans[0].getPressedColor(), spans[0].getColor()));
        return tv;
    }

    public static CheckBox createCheckBox(final Context context, String text, int defaultColor, int fontSize) {
        final CheckBox checkbox = new CheckBox(context);
        checkbox.setText(text);
        checkbox.setTextColor(defaultColor);
        checkbox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        return checkbox;
    }

    /**
     * The returned row is always horizontal. fill is passed to createLinearLayout and decides
     * whether the row fills the parent's width. Views that already have
     * layout params must carry LinearLayout.LayoutParams, since they are cast to that type. An
     * unknown alignment returns null.
     */
    public static LinearLayout alignViews(Context context, TextAlign textAlign, boolean fill, int padding, View... views) {
        LinearLayout.LayoutParams textParams = new 
                LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // For LEFT and CENTER, every view except the last gets a right margin of padding. Example:
        // three views with padding 8 give the first two a rightMargin of 8 and the last none.
        if(textAlign == TextAlign.ALIGN_LEFT || textAlign == TextAlign.ALIGN_CENTER) {
            LinearLayout line = createLinearLayout(context, false, fill, 
                    textAlign == TextAlign.ALIGN_LEFT ? Gravity.LEFT : Gravity.CENTER, 0);
            int i = 0;
            for(View view : views) {
                if(null != view.getLayoutParams()) {
                    if(i != views.length - 1) {
                        ((LinearLayout.LayoutParams)view.getLayoutParams()).rightMargin = padding;
                    }
                } else {
                    // A new params object for each view keeps one view's margin from affecting
                    // another.
                    textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    if(i != views.length - 1) {
                        textParams.rightMargin = padding;
                    }
                    view.setLayoutParams(textParams);
                }
                ++i;
                line.addView(view);
            }
            return line;
        } else if(textAlign == TextAlign.ALIGN_RIGHT) {
            LinearLayout line = createLinearLayout(context, false, fill, Gravity.RIGHT, 0);
            for(View view : views) {
                if(null != view.getLayoutParams()) {
                    ((LinearLayout.LayoutParams)view.getLayoutParams()).leftMargin = padding;
                } else {
                    // The same textParams instance is given to every view here that had no params,
                    // so all such views in the row share one LayoutParams object.
                    textParams.leftMargin = padding;
                    view.setLayoutParams(textParams);
                }
                line.addView(view);
            }
            return line;
        } else if(textAlign == TextAlign.ALIGN_ENDS_BOTH) {
            if(null == views || views.length != 2) {
                // ENDS_BOTH needs exactly two views; any other count is laid out as ALIGN_LEFT
                // instead.
                return alignViews(context, TextAlign.ALIGN_LEFT, fill, padding, views);
            }
            LinearLayout line = createLinearLayout(context, false, fill, Gravity.CENTER, 0);
            LinearLayout leftLine = createLinearLayout(context, false, false, Gravity.LEFT, 0);
            LinearLayout rightLine = createLinearLayout(context, false, false, Gravity.RIGHT, 0);

            ((LinearLayout.LayoutParams)leftLine.getLayoutParams()).weight = 1;
            leftLine.addView(views[0]);
            ((LinearLayout.LayoutParams)rightLine.getLayoutParams()).weight = 1;
            rightLine.addView(views[1]);
            line.addView(leftLine);
            line.addView(rightLine);
            return line;
        } else if(textAlign == TextAlign.ALIGN_SPREAD) {
            LinearLayout line = createLinearLayout(context, false, fill, Gravity.CENTER, 0);
            int i = 0;
            for(View view : views) {
                if(null != view.getLayoutParams()) {
                    ((LinearLayout.LayoutParams)view.getLayoutParams()).weight = 1;
                    if(i != views.length - 1) {
                        ((LinearLayout.LayoutParams)view.getLayoutParams()).rightMargin = padding;
                    }
                } else {
                    textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    textParams.weight = 1;
                    if(i != views.length - 1) {
                        textParams.rightMargin = padding;
                    }
                    view.setLayoutParams(textParams);
                }
                ++i;
                line.addView(view);
            }
            return line;
        } else {
            return null;
        }
    }

    public static ScrollView createScrollView(Context context, float heightFraction) {
        ScrollView scrollView = new ScrollView(context);
        scrollView.setAlwaysDrawnWithCacheEnabled(true);
        int height = LayoutParams.WRAP_CONTENT;
        // A value of 1 or more fills the parent, a value strictly between 0 and 1 is a share of
        // UiDimens.screenHeight, and 0 or less wraps content. Example: 0.4 with a screen height of
        // 1280 gives 512 px.
        if(heightFraction >= 1) {
            height = LayoutParams.FILL_PARENT;
        } else if(heightFraction > 0) {
            height = (int)(heightFraction * UiDimens.screenHeight);
        }
        LinearLayout.LayoutParams scrollParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, height);
        // Weight 1 lets the scroll view take the remaining height inside a vertical LinearLayout.
        scrollParam.weight = 1.0f;
        scrollView.setLayoutParams(scrollParam);
        return scrollView;
    }

    public static int measureTextWidth(String text) {
        // Measured with a new Paint at default settings, not with a view's text size or typeface,
        // and truncated to an int.
        return (int) new Paint().measureText(text);
    }

}
