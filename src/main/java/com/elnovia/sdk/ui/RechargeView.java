/*
 * Shows a recharge hint with a link to the web wallet, and a button that opens the client download
 * page; both open in a browser through BrowserLauncher. The layout is built once in the
 * constructor. The title bar action only finishes the view, so no result is reported anywhere.
 */
package com.elnovia.sdk.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnovia.core.ui.UnderlineUrlSpan;
import com.elnovia.sdk.common.BrowserLauncher;
import com.elnovia.sdk.common.ThemeStyle;

/**
 * SDK 充值页面
 */
public class RechargeView extends BaseView {

    public RechargeView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        buildLayout();
    }

    @Override
    protected RelativeLayout createTitleBar() {
        return newTitleBar("充值", true, false, true, new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected LinearLayout createContentView() {
        LinearLayout contentLayout = newLinearLayout(true, true,
                Gravity.CENTER, 0);
        contentLayout.setPadding(ThemeStyle.SIZE_BIG, ThemeStyle.SIZE_BIG,
                ThemeStyle.SIZE_BIG, ThemeStyle.SIZE_BIG);

        String url = "www.wallet.example";
        UnderlineUrlSpan link = new UnderlineUrlSpan(url,
                ThemeStyle.BLUE_DARK, ThemeStyle.COLOR_BLUE) {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(url)) {
                    BrowserLauncher.openUrl(mContext, "http://" + url);
                }
            }
        };

        // The template holds a \r\n line break and a {0} placeholder; the link span is passed
        // along with it to newTextViewWithSpans.
        TextView hintText = newTextViewWithSpans(
                "请下载星云客户端\r\n或前往星云网{0}充值",
                ThemeStyle.TEXT_DARK, ThemeStyle.FONT_XLARGE,
                link);
        hintText.setGravity(Gravity.CENTER);

        contentLayout.addView(hintText);
        // The gap before the download button is twice SIZE_XLARGE.
        contentLayout.addView(newSpacer(true, 0, ThemeStyle.SIZE_XLARGE * 2));

        OnClickListener downloadListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a fixed store page address in the browser.
                BrowserLauncher.openUrl(mContext,
                        "http://store.wallet.example/market/app-detail.html?appId=YOUR_APP_ID");
            }
        };

        View downloadButton = newIconButton("下载星云客户端",
                ThemeStyle.ACCENT_ORANGE,
                getDrawable("qb_logo"), 0.75f, 0,
                ThemeStyle.ACCENT_ORANGE, ThemeStyle.ORANGE_TINT,
                downloadListener);

        contentLayout.addView(downloadButton);
        return contentLayout;
    }
}
