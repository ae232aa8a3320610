/*
 * Help page that lists three topics as tappable rows and pins the SDK version line to the bottom
 * of the panel. Tapping a row pushes an AboutDetailView, built with that row's index and title,
 * onto the view stack. Layout goes through BaseView: the constructor calls buildLayout, which
 * calls the overridden createTitleBar and createContentView. The title bar has only a back link,
 * and that link pops the stack through goBack.
 */
package com.elnovia.sdk.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnovia.core.ui.ShapeBorderDrawable;
import com.elnovia.core.ui.ShapeBorderDrawable.ShapeType;
import com.elnovia.core.ui.UiDimens.TextAlign;
import com.elnovia.sdk.common.SdkConfig;
import com.elnovia.sdk.common.ThemeStyle;

public class AboutView extends BaseView {
    /**
     * buildLayout runs last because BaseView's constructor must first set landscape and the screen
     * sizes that the row widths below depend on.
     */
    public AboutView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        buildLayout();
    }

    @Override
    protected RelativeLayout createTitleBar() {
        return newTitleBar("关于云帆游戏", true, false, false, new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private LinearLayout createMenuItem(final int index, final String title) {
        final LinearLayout menuLayout = newLinearLayout(false, true, Gravity.CENTER_VERTICAL, 0);
        menuLayout.setPadding(ThemeStyle.SIZE_MEDIUM_SMALL, 0, ThemeStyle.SIZE_MEDIUM_SMALL, 0);

        // After BaseView.updateScreenSize, the landscape choice picks the short edge for width and
        // the long edge for height. On a 1080 by 1920 screen a row is 0.75 × 1080 = 810 pixels
        // wide and (int) (0.06 × 1920) = (int) 115.2 = 115 pixels high.
        int width = (int) (0.75 * (landscape ? ThemeStyle.screenHeight : ThemeStyle.screenWidth));
        int height = (int) (0.06 * (landscape ? ThemeStyle.screenWidth : ThemeStyle.screenHeight));

        menuLayout.setBackgroundDrawable(ShapeBorderDrawable.createShape(ShapeType.ROUND_RECT, ThemeStyle.BG_LIGHT, ThemeStyle.BG_LIGHT));
        ((LinearLayout.LayoutParams) menuLayout.getLayoutParams()).width = width;
        ((LinearLayout.LayoutParams) menuLayout.getLayoutParams()).height = height;

        // index and title are captured at creation, so each row opens the detail page for its own
        // topic.
        menuLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pushView(new AboutDetailView(mContext, index, title));
            }
        });

        // SIZE_TINY square drawn in front of the title; the touch listener below recolors it
        // together with the title text.
        final LinearLayout marker = newLinearLayout(false, false, Gravity.CENTER, 0);
        ((LinearLayout.LayoutParams) marker.getLayoutParams()).height = ThemeStyle.SIZE_TINY;
        ((LinearLayout.LayoutParams) marker.getLayoutParams()).width = ThemeStyle.SIZE_TINY;
        marker.setBackgroundColor(ThemeStyle.TEXT_DARK);

        // The question mark is appended here, so callers pass the bare topic title.
        final TextView titleView = newTextView(title + "？", ThemeStyle.TEXT_DARK, ThemeStyle.TEXT_MUTED,
                ThemeStyle.FONT_NORMAL);

        final LinearLayout left = alignViews(TextAlign.ALIGN_LEFT, false, ThemeStyle.SIZE_SMALL_PLUS, marker, titleView);
        left.setGravity(Gravity.CENTER_VERTICAL);

        final ImageView arrowView = newIconView("qb_go");

        final LinearLayout row = alignViews(TextAlign.ALIGN_ENDS_BOTH, true, 0, left, arrowView);
        row.setGravity(Gravity.CENTER_VERTICAL);

        // Pressing greys the row background, title and marker; release or cancel restores the
        // light background and dark text. Returning false leaves the event to the click listener,
        // so the tap still opens the detail page.
        menuLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 按下
                    menuLayout.setBackgroundDrawable(ShapeBorderDrawable.createShape(ShapeType.ROUND_RECT, ThemeStyle.BG_GRAY,
                            ThemeStyle.BG_GRAY));
                    titleView.setTextColor(ThemeStyle.TEXT_MUTED);
                    marker.setBackgroundColor(ThemeStyle.TEXT_MUTED);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // 弹起
                    menuLayout.setBackgroundDrawable(ShapeBorderDrawable.createShape(ShapeType.ROUND_RECT, ThemeStyle.BG_LIGHT,
                            ThemeStyle.BG_LIGHT));
                    titleView.setTextColor(ThemeStyle.TEXT_DARK);
                    marker.setBackgroundColor(ThemeStyle.TEXT_DARK);
                }
                return false;
            }
        });

        menuLayout.addView(row);
        return menuLayout;
    }

    @Override
    protected LinearLayout createContentView() {
        LinearLayout contentLayout = newLinearLayout(true, true, Gravity.CENTER, 0);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(layoutParams);
        contentLayout.setPadding(ThemeStyle.SIZE_BIG, 0, ThemeStyle.SIZE_BIG, ThemeStyle.SIZE_BIG);

        // Indexes 0 to 2 follow display order; they are the values AboutDetailView receives. Each
        // pair of rows is separated by a SIZE_TINY spacer.
        contentLayout.addView(createMenuItem(0, "如何下载游戏"));
        contentLayout.addView(newSpacer(true, 0, ThemeStyle.SIZE_TINY));
        contentLayout.addView(createMenuItem(1, "如何给游戏充值"));
        contentLayout.addView(newSpacer(true, 0, ThemeStyle.SIZE_TINY));
        contentLayout.addView(createMenuItem(2, "如何设置交易密码"));

        // Weight 1 makes this layout take whatever height the rows leave over. BOTTOM gravity then
        // puts the version line at the foot of the panel.
        LinearLayout bottomLayout = newLinearLayout(true, true, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0);
        bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, 1.0f));
        bottomLayout.addView(newTextViewSimple("SDK版本号：V" + SdkConfig.VERSION, ThemeStyle.DIVIDER_GRAY,
                ThemeStyle.FONT_TINY));

        contentLayout.addView(bottomLayout);
        return contentLayout;
    }
}
