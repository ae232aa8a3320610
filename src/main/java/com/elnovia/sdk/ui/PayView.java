/*
 * Builds the payment panel for one order: item name, price and balance, an optional coupon toggle,
 * the trade password field, an optional SMS code field, and a submit button. The constructor reads
 * payCode from the order JSON and only then builds the layout, so propJson must already be set
 * when the section builders run. Submitting checks the inputs and calls PayRequests.doPay.
 * Success, failure and cancel all go through payCallback, which finishes this view and forwards
 * the result to the callback held by QbaoSdkCore. The coupon checkbox and the SMS field exist only
 * when their flags in propJson equal 1, and the submit handler treats a null field as that feature
 * being off.
 */
package com.elnovia.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnovia.core.callback.DataCallback;
import com.elnovia.core.callback.ObjectCallback;
import com.elnovia.core.ui.ShapeBorderDrawable.ShapeType;
import com.elnovia.core.ui.UiDimens;
import com.elnovia.core.util.ViewHelper;
import com.elnovia.sdk.api.PayResult;
import com.elnovia.sdk.api.QbaoSdk;
import com.elnovia.sdk.common.CodeCountdownTimer;
import com.elnovia.sdk.common.ThemeStyle;
import com.elnovia.sdk.core.LoginManager;
import com.elnovia.sdk.core.PayRequests;
import com.elnovia.sdk.core.QbaoSdkCore;

import org.json.JSONObject;

/**
 * SDK 支付页面
 */
public class PayView extends BaseView {

    /**
     * Order data; only its payCode is read, in the constructor.
     */
    private JSONObject orderJson;
    /**
     * Item and account data: name, price, balances, the coupon and SMS flags, and the flow id and
     * transaction date sent with both requests.
     */
    private JSONObject propJson;
    /**
     * Sent as the message argument of every result this view reports through payCallback.
     */
    private String payCode;
    /**
     * Created only when msgFlag is 1; null means submit does not require an SMS code.
     */
    private EditText smsCodeEdit;
    private EditText passwordEdit;
    private TextView sendCodeView;
    /**
     * Created only when the coupon block is shown and its amount is neither empty nor "0"; while
     * null, submit sends useCoupon false.
     */
    private CheckBox couponCheck;
    /**
     * Created on the first successful SMS send and reused for every later send.
     */
    private CodeCountdownTimer countdown;
    /**
     * Local result sink; the title bar, back handling and payment outcomes all report through it.
     */
    private QbaoSdk.IPayCallback payCallback;

    public PayView(Context context, JSONObject order, JSONObject prop) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        this.orderJson = order;
        this.propJson = prop;
        // optString yields an empty string when the key is absent, so payCode is never null.
        this.payCode = orderJson.optString("payCode");
        // Must run after both JSON fields are set, because it ends by building the layout, and the
        // section builders read propJson.
        initCallback();
    }

    private void initCallback() {
        // Each of the three known codes finishes this view first, then forwards the same code,
        // message and data to the host callback when one is registered. Any other code is ignored
        // and the view stays open.
        payCallback = new QbaoSdk.IPayCallback() {
            @Override
            public void onResult(int resultCode, String message, Object data) {
                switch (resultCode) {
                case PayResult.SUCCESS:
                    PayView.this.finish();
                    if (QbaoSdkCore.getPayCallback() != null) {
                        QbaoSdkCore.getPayCallback().onResult(resultCode, message, data);
                    }
                    break;
                case PayResult.FAILED:
                    PayView.this.finish();
                    if (QbaoSdkCore.getPayCallback() != null) {
                        QbaoSdkCore.getPayCallback().onResult(resultCode, message, data);
                    }
                    break;
                case PayResult.CANCELLED:
                    PayView.this.finish();
                    if (QbaoSdkCore.getPayCallback() != null) {
                        QbaoSdkCore.getPayCallback().onResult(resultCode, message, data);
                    }
                    break;
                }
            }
        };
        buildLayout();
    }

    @Override
    protected LinearLayout createPanel() {
        LinearLayout panel = super.createPanel();
        LayoutParams layoutParams = (LayoutParams) panel.getLayoutParams();
        // Keeps the base panel but sets its height to WRAP_CONTENT so it sizes to the sections.
        // The cast relies on the base panel already carrying params of the inherited LayoutParams
        // type.
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        return panel;
    }

    @Override
    protected RelativeLayout createTitleBar() {
        return newTitleBar("支付", false, true, true, new OnClickListener() {
            public void onClick(View v) {
                // Closing from the title bar reports CANCELLED with payCode as the message;
                // payCallback then finishes this view.
                payCallback.onResult(PayResult.CANCELLED, payCode, "");
            }
        });
    }

    @Override
    protected LinearLayout createContentView() {
        LinearLayout contentLayout = newLinearLayout(true, true,
                Gravity.CENTER_HORIZONTAL, 0);
        contentLayout.setPadding(ThemeStyle.SIZE_BIG, 0, ThemeStyle.SIZE_BIG,
                ThemeStyle.SIZE_BIG);
        // passwordEdit and smsCodeEdit are assigned while the credentials section is built, so it
        // must be created before the submit listener can read them.
        contentLayout.addView(createPropInfoSection());
        contentLayout.addView(createPasswordSection());
        contentLayout.addView(createSubmitSection());
        return contentLayout;
    }

    /**
     * 构建商品信息区域
     */
    private LinearLayout createPropInfoSection() {
        LinearLayout section = newLinearLayout(true, true,
                Gravity.LEFT, 0);

        section.addView(newTextViewSimple(propJson.optString("propName"),
                ThemeStyle.TEXT_DARK, ThemeStyle.FONT_HUGE));

        LinearLayout amountRow = newLinearLayout(true, false,
                Gravity.LEFT, 0);

        TextView amountLabel = newTextViewSimple("应付金额：",
                ThemeStyle.TEXT_DARK, ThemeStyle.FONT_MEDIUM);
        // Amounts are passed to PayRequests.formatAmount as strings; a missing key reaches it as
        // an empty string.
        TextView amountValue = newTextViewSimple(PayRequests.formatAmount(
                propJson.optString("propPrice")), ThemeStyle.COLOR_RED,
                ThemeStyle.FONT_XLARGE);
        TextView amountUnit = newTextViewSimple("星云币", ThemeStyle.COLOR_RED,
                ThemeStyle.FONT_MEDIUM);

        amountRow.addView(alignViews(UiDimens.TextAlign.ALIGN_LEFT, true,
                0, amountLabel, amountValue, amountUnit));

        TextView balanceLabel = newTextViewSimple("可用星云余额：",
                ThemeStyle.TEXT_DARK, ThemeStyle.FONT_MEDIUM);
        TextView balanceValue = newTextViewSimple(PayRequests.formatAmount(
                propJson.optString("qbAmount")), ThemeStyle.TEXT_DARK,
                ThemeStyle.FONT_LARGE);
        amountRow.addView(alignViews(UiDimens.TextAlign.ALIGN_LEFT, true,
                0, balanceLabel, balanceValue));

        OnClickListener rechargeListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the recharge page through pushView; this payment view is not finished.
                pushView(new RechargeView(mContext));
            }
        };
        Button rechargeButton = newPressableButton(true, "充值",
                ThemeStyle.ACCENT_ORANGE, ThemeStyle.FONT_MEDIUM, -1f,
                ShapeType.ROUND_RECT, 0, ThemeStyle.ACCENT_ORANGE,
                ThemeStyle.ORANGE_TINT);
        rechargeButton.setOnClickListener(rechargeListener);

        LinearLayout amountSection = alignViews(
                UiDimens.TextAlign.ALIGN_ENDS_BOTH, true, 0, amountRow,
                rechargeButton);
        amountSection.setGravity(Gravity.CENTER_VERTICAL);
        section.addView(amountSection);

        section.addView(newSpacer(true, 0, ThemeStyle.SIZE_LARGE));
        section.addView(createDivider());

        // The coupon block appears only when useBqFlag is exactly 1. Any other value, or a missing
        // key (optInt gives 0), leaves couponCheck null.
        if (propJson != null && propJson.optInt("useBqFlag") == 1) {
            // Spacing above and below the coupon row is smaller in landscape.
            section.addView(newSpacer(true, 0, landscape
                    ? ThemeStyle.SIZE_SMALL_PLUS : ThemeStyle.SIZE_MEDIUM_LARGE));

            TextView couponLabel = newTextView("可用宝券余额：",
                    ThemeStyle.TEXT_GRAY, -1, ThemeStyle.FONT_MEDIUM);
            String couponAmount = PayRequests.formatAmount(propJson.optString("bqAmount"));
            TextView couponValue = newTextView(couponAmount, ThemeStyle.TEXT_GRAY,
                    -1, ThemeStyle.FONT_LARGE);

            LinearLayout couponRow = alignViews(UiDimens.TextAlign.ALIGN_LEFT,
                    false, 0, couponLabel, couponValue);

            // The test runs on the formatted text. For example, an empty amount, or one formatted
            // to exactly "0", shows the plain row with no checkbox; any other text adds the
            // checkbox.
            boolean hasCoupon = !TextUtils.isEmpty(couponAmount) && !"0".equals(couponAmount);
            if (hasCoupon) {
                couponCheck = new CheckBox(mContext);
                couponCheck.setLayoutParams(new LayoutParams(
                        ThemeStyle.SIZE_TITLE, ThemeStyle.SIZE_TITLE));
                // An empty ColorDrawable replaces the stock check mark, so only the background
                // images show the state.
                couponCheck.setButtonDrawable(new ColorDrawable(0));
                couponCheck.setBackgroundDrawable(getDrawable("qb_unchecked"));
                // Checking swaps in the checked image and turns the label and value green;
                // unchecking restores the gray look. The checked state itself is read only at
                // submit.
                couponCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            couponCheck.setBackgroundDrawable(getDrawable("qb_checked"));
                            couponLabel.setTextColor(ThemeStyle.COLOR_GREEN);
                            couponValue.setTextColor(ThemeStyle.COLOR_GREEN);
                        } else {
                            couponCheck.setBackgroundDrawable(getDrawable("qb_unchecked"));
                            couponLabel.setTextColor(ThemeStyle.TEXT_GRAY);
                            couponValue.setTextColor(ThemeStyle.TEXT_GRAY);
                        }
                    }
                });

                LinearLayout checkRow = alignViews(UiDimens.TextAlign.ALIGN_LEFT,
                        false, ThemeStyle.SIZE_SMALL, couponCheck, couponRow);
                checkRow.setGravity(Gravity.CENTER_VERTICAL);
                section.addView(checkRow);
            } else {
                section.addView(couponRow);
            }

            section.addView(newSpacer(true, 0, landscape
                    ? ThemeStyle.SIZE_SMALL_PLUS : ThemeStyle.SIZE_MEDIUM_LARGE));
            section.addView(createDivider());
        }

        return section;
    }

    /**
     * 构建密码/验证码区域
     */
    private LinearLayout createPasswordSection() {
        LinearLayout section = newLinearLayout(true, true,
                Gravity.LEFT, 0);
        // Top padding is smaller in landscape.
        section.setPadding(0, landscape ? ThemeStyle.SIZE_SMALL_PLUS
                : ThemeStyle.SIZE_LARGE, 0, 0);

        // The display name is read once, when the section is built; it is not refreshed later.
        section.addView(newTextViewSimple("星云账号：" + LoginManager.getInstance().getDisplayName(),
                ThemeStyle.TEXT_DARK, ThemeStyle.FONT_MEDIUM));
        section.addView(newSpacer(true, 0, landscape
                ? ThemeStyle.SIZE_SMALL_PLUS : ThemeStyle.SIZE_LARGE));

        passwordEdit = newThemedEditText("请输入交易密码", 0.75f,
                ViewHelper.INPUT_PASSWORD,
                ThemeStyle.FONT_NORMAL);
        section.addView(passwordEdit);

        // The SMS row exists only when msgFlag is exactly 1. Otherwise smsCodeEdit and
        // sendCodeView stay null, and submit sends an empty code.
        if (propJson != null && propJson.optInt("msgFlag") == 1) {
            section.addView(newSpacer(true, 0, ThemeStyle.SIZE_TINY));
            sendCodeView = newTextView("获取验证码", ThemeStyle.COLOR_BLUE,
                    ThemeStyle.BLUE_DARK, ThemeStyle.FONT_SMALL);
            smsCodeEdit = newEditText("输入验证码", 0.54f,
                    ViewHelper.INPUT_NUMBER, ThemeStyle.FONT_NORMAL, false);

            sendCodeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendSmsCode();
                }
            });
            section.addView(wrapInputField(smsCodeEdit, sendCodeView));
        }

        section.addView(newSpacer(true, 0, ThemeStyle.SIZE_LARGE));
        return section;
    }

    /**
     * 构建提交按钮
     */
    private LinearLayout createSubmitSection() {
        LinearLayout section = newLinearLayout(true, true,
                Gravity.LEFT, 0);

        Button submitButton = newButton("提交", Color.WHITE,
                ThemeStyle.FONT_LARGE, 0.75f,
                ShapeType.ROUND_RECT,
                ThemeStyle.COLOR_RED, ThemeStyle.COLOR_RED, ThemeStyle.RED_DARK);
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order, password first and then SMS code. The first empty field
                // shows its toast and stops, so no request is sent. The password is not trimmed,
                // so spaces count as input.
                String password = passwordEdit.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    ViewHelper.showShortToast(mContext, "请输入交易密码");
                    return;
                }

                boolean useCoupon = false;
                // An unchecked box and an absent box both give false.
                if (couponCheck != null) {
                    useCoupon = couponCheck.isChecked();
                }

                String smsCode = "";
                // A non-null field means msgFlag was 1, so an empty code blocks submission.
                if (smsCodeEdit != null) {
                    smsCode = smsCodeEdit.getText().toString();
                    if (TextUtils.isEmpty(smsCode)) {
                        ViewHelper.showShortToast(mContext, "请输入验证码");
                        return;
                    }
                }

                submitPay(smsCode, password, useCoupon);
            }
        });
        section.addView(submitButton);

        return section;
    }

    /**
     * 发送短信验证码
     */
    private void sendSmsCode() {
        // The loading indicator stays up until either callback dismisses it. On success the
        // countdown starts on sendCodeView; on failure the server message is toasted.
        showLoading("正在处理...", false);
        // Sends the flow id and transaction date from propJson; absent keys go as empty strings.
        PayRequests.sendSms(
                propJson.optString("sdkflowId"),
                propJson.optString("transDate"),
                new DataCallback() {
                    @Override
                    public void onFailure(String errorMessage) {
                        dismissLoading();
                        ViewHelper.showShortToast(mContext, errorMessage);
                    }

                    @Override
                    public void onSuccess(String response) {
                        dismissLoading();
                        startCountdown();
                    }
                });
    }

    /**
     * 提交支付
     */
    private void submitPay(String smsCode, String password, boolean useCoupon) {
        showLoading("正在处理...", false);
        // Arguments go in this order: flow id, SMS code (empty when not required), coupon choice,
        // password, transaction date.
        PayRequests.doPay(
                propJson.optString("sdkflowId"),
                smsCode,
                useCoupon,
                password,
                propJson.optString("transDate"),
                new ObjectCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        dismissLoading();
                        // Reports SUCCESS with payCode as the message and an empty data string;
                        // payCallback then finishes the view.
                        payCallback.onResult(PayResult.SUCCESS, payCode, "");
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        dismissLoading();
                        // For these five codes only the message is toasted and the page stays open
                        // with its inputs. Every other code reports FAILED, which closes the page.
                        // For example, errorCode 90006 shows a toast, while errorCode 1 ends the
                        // payment as failed.
                        switch (errorCode) {
                        case 91042:
                        case 90014:
                        case 91043:
                        case 90006:
                        case 90024:
                            ViewHelper.showShortToast(mContext, errorMessage);
                            break;
                        default:
                            payCallback.onResult(PayResult.FAILED, payCode, "");
                            break;
                        }
                    }
                });
    }

    /**
     * 启动验证码倒计时
     */
    private void startCountdown() {
        // Created lazily, so repeated sends restart one timer bound to sendCodeView instead of
        // creating new ones.
        if (countdown == null) {
            countdown = new CodeCountdownTimer(mContext, sendCodeView);
        }
        countdown.start();
    }

    @Override
    protected void goBack() {
        // Base back handling runs first. Then CANCELLED is reported, which also finishes this view
        // through payCallback.
        super.goBack();
        payCallback.onResult(PayResult.CANCELLED, payCode, "");
    }
}
