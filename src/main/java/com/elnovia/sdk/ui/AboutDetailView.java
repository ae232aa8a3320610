/*
 * Shows one fixed text, either a help entry or the registration agreement, in a scrolling page
 * under a title bar that carries the given title. The constructor stores the index and title and
 * only then calls buildLayout, so the overridden createTitleBar and createContentView already see
 * both fields if they are called from there. The index picks an entry of TEXTS directly, so only 0
 * to 3 are valid.
 */
package com.elnovia.sdk.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.elnovia.sdk.common.ThemeStyle;

/**
 * The text of a help entry of AboutView (index 0, 1, 2) or the registration agreement (3).
 */
public class AboutDetailView extends BaseView {

    /**
     * Looked up by the index alone. 0 to 2 follow the order of AboutView's entries and 3 is the
     * agreement. Any other index throws ArrayIndexOutOfBoundsException when the content is built.
     */
    private static final String[] TEXTS = {
            "在星河游戏中心或应用市场搜索游戏名称，点击下载并安装。安装完成后，使用星河账号登录游戏即可。",
            "在游戏内购买道具时，支付页面会显示应付金额和可用星云余额。余额不足时，点击“充值”，"
                    + "下载星云客户端或前往星云网为账号充值，再回到游戏完成支付。",
            "登录星云客户端或星云网，进入“账户安全”中的“交易密码”，验证手机号码后设置交易密码。"
                    + "在游戏内支付时需输入该交易密码。",
            "欢迎注册星云游戏账号。注册即表示您同意：使用本人手机号码注册，妥善保管账号和密码；"
                    + "遵守法律法规和游戏规则，不利用账号从事违法或侵害他人权益的活动；"
                    + "账号仅限本人使用，因转借、转让账号造成的损失由您自行承担；"
                    + "我们依照隐私政策保护您的个人信息。" };

    private final int index;
    private final String title;

    public AboutDetailView(Context context, int index, String title) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        this.index = index;
        this.title = title;
        buildLayout();
    }

    @Override
    protected RelativeLayout createTitleBar() {
        return newTitleBar(title, true, false, false, null);
    }

    @Override
    protected LinearLayout createContentView() {
        LinearLayout contentLayout = newLinearLayout(true, true, Gravity.LEFT, 0);
        contentLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentLayout.setPadding(ThemeStyle.SIZE_BIG, 0, ThemeStyle.SIZE_BIG, ThemeStyle.SIZE_BIG);
        // The text goes in a scroll view, so a long entry such as the agreement scrolls inside the
        // full-size content layout instead of being cut off.
        ScrollView scrollView = createScrollView();
        scrollView.addView(newTextViewSimple(TEXTS[index], ThemeStyle.TEXT_DARK, ThemeStyle.FONT_NORMAL));
        contentLayout.addView(scrollView);
        return contentLayout;
    }
}
