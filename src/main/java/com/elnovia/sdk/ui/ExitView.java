/*
 * Exit confirmation page with a logo title bar and close icon, a question, a link that opens a
 * store page in the browser, and cancel and confirm buttons. Cancel dismisses the stack dialog,
 * then reports onCancelExit. Confirm dismisses it, calls the SDK core's exitApp, then reports
 * onConfirmExit, so the callback runs after the exit call. The close icon only dismisses and does
 * not call the callback.
 */
package com.elnovia.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnovia.core.ui.ShapeBorderDrawable.ShapeType;
import com.elnovia.core.ui.UiDimens.TextAlign;
import com.elnovia.sdk.api.QbaoSdk;
import com.elnovia.sdk.common.BrowserLauncher;
import com.elnovia.sdk.common.ThemeStyle;
import com.elnovia.sdk.core.QbaoSdkCore;

public class ExitView extends BaseView {

    private QbaoSdk.IExitCallback exitCallback;

    /**
     * buildLayout runs after BaseView's constructor and after the callback is stored. Both buttons
     * call exitCallback without a null check, so it must be non-null by the time they are tapped.
     */
    public ExitView(Context context, QbaoSdk.IExitCallback exitCallback) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        this.exitCallback = exitCallback;
        buildLayout();
    }

    @Override
    protected LinearLayout createPanel() {
        LinearLayout panelView = super.createPanel();
        // The height here is 21/64 of the long edge instead of BaseView's 27/64; on a 1920 edge
        // that is 630 pixels rather than 810.
        int height = Math.max(ThemeStyle.screenWidth, ThemeStyle.screenHeight) * 21 / 64;
        ((LinearLayout.LayoutParams) panelView.getLayoutParams()).height = height;
        return panelView;
    }

    @Override
    protected RelativeLayout createTitleBar() {
        return newTitleBar("退出游戏", false, true, true, new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected LinearLayout createContentView() {
        LinearLayout contentLayout = newLinearLayout(true, true, Gravity.CENTER, 0);
        contentLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentLayout.setPadding(ThemeStyle.SIZE_BIG, ThemeStyle.SIZE_BIG, ThemeStyle.SIZE_BIG, ThemeStyle.SIZE_BIG);

        TextView tipView = newTextViewSimple("是否确定退出游戏？", ThemeStyle.TEXT_DARK, ThemeStyle.FONT_XLARGE);
        contentLayout.addView(tipView);

        contentLayout.addView(newSpacer(true, 0, ThemeStyle.SIZE_MEDIUM_LARGE));

        TextView hintView = newClickableTextView("更多游戏，尽在应用市场", ThemeStyle.ACCENT_ORANGE,
                ThemeStyle.ORANGE_DEEP, ThemeStyle.FONT_NORMAL, new OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserLauncher.openUrl(mContext, "http://store.gamemarket.example");
            }
        }); // 提示文字
        contentLayout.addView(hintView);

        contentLayout.addView(newSpacer(true, 0, ThemeStyle.SIZE_BIG));

        // 0.37 is a fraction of the short screen edge, so each button is 399 pixels wide on a 1080
        // edge. The highlight colour shows while pressed.
        Button cancelBtn = newButton("取消", Color.WHITE, ThemeStyle.FONT_LARGE, 0.37f, ShapeType.ROUND_RECT,
                ThemeStyle.ACCENT_ORANGE, ThemeStyle.ACCENT_ORANGE, ThemeStyle.ORANGE_DARK);
        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ExitView.this.finish();
                ExitView.this.exitCallback.onCancelExit();
            }
        });

        Button confirmBtn = newButton("确定", Color.WHITE, ThemeStyle.FONT_LARGE, 0.37f, ShapeType.ROUND_RECT,
                ThemeStyle.COLOR_RED, ThemeStyle.COLOR_RED, ThemeStyle.RED_DARK);
        confirmBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The page is dismissed first, then the core exit runs, then the game is notified.
                ExitView.this.finish();
                QbaoSdkCore.exitApp();
                ExitView.this.exitCallback.onConfirmExit();
            }
        });

        LinearLayout bottomBtnLayout = alignViews(TextAlign.ALIGN_CENTER, true, ThemeStyle.SIZE_SMALL_PLUS,
                cancelBtn, confirmBtn);
        bottomBtnLayout.setGravity(Gravity.BOTTOM);
        // Weight 1 lets the button row take the remaining height, and BOTTOM gravity keeps the
        // buttons at the foot of the panel.
        bottomBtnLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
        contentLayout.addView(bottomBtnLayout);
        return contentLayout;
    }

}
