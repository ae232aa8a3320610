/*
 * Registers a new account with a phone number, SMS code and password, then signs in with the same
 * credentials. Asking for a code first validates the phone, then pushes ImgCodeView with the
 * phone, "2" and this view's Handler; a what-0 message on that Handler starts the countdown on
 * sendCodeView. The register button checks its inputs locally and calls UserApi.register. On
 * success it logs in through LoginManager, saves the user name, clears the stored password,
 * reports SUCCESS to the login callback captured at construction, and finishes. A failure at
 * either step only toasts the server message and leaves the form open.
 */
package com.elnovia.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnovia.core.callback.DataCallback;
import com.elnovia.core.callback.ObjectCallback;
import com.elnovia.core.ui.ShapeBorderDrawable.ShapeType;
import com.elnovia.core.util.ViewHelper;
import com.elnovia.sdk.api.LoginResult;
import com.elnovia.sdk.api.QbaoSdk;
import com.elnovia.sdk.common.CodeCountdownTimer;
import com.elnovia.sdk.common.ThemeStyle;
import com.elnovia.sdk.core.LoginManager;
import com.elnovia.sdk.core.QbaoSdkCore;
import com.elnovia.sdk.net.UserApi;

/**
 * SDK 注册页面
 */
public class RegisterView extends BaseView {

    private EditText phoneEdit;
    private EditText passwordEdit;
    private TextView sendCodeView;
    /**
     * Tracks whether the password is shown as plain text; starts hidden.
     */
    private boolean passwordVisible = false;
    private CodeCountdownTimer countdown;
    /**
     * Captured once in the constructor. May be null, in which case a successful registration is
     * not reported.
     */
    private QbaoSdk.ILoginCallback loginCallback;

    // 图形验证码通过后（what == 0）开始短信倒计时
    private Handler mHandler = new Handler() {
        // Runs on the looper of the thread that constructs this view, because the no-argument
        // Handler constructor binds to that thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Each message builds a new CodeCountdownTimer rather than reusing the one already in
            // countdown; other message codes are ignored.
            case 0:
                if (sendCodeView != null) {
                    countdown = new CodeCountdownTimer(mContext, sendCodeView);
                    countdown.start();
                }
                break;
            }
        }
    };

    public RegisterView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        // Read before buildLayout; the callback reference does not change afterwards.
        loginCallback = QbaoSdkCore.getInstance().getLoginCallback();
        buildLayout();
    }

    @Override
    protected LinearLayout createPanel() {
        LinearLayout panel = super.createPanel();
        LayoutParams layoutParams = (LayoutParams) panel.getLayoutParams();
        // Switches the base panel's height to WRAP_CONTENT so it sizes to the form.
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        return panel;
    }

    @Override
    protected RelativeLayout createTitleBar() {
        return newTitleBar("注册", true, true, false, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing from the title bar finishes without reporting anything to loginCallback.
                finish();
            }
        });
    }

    @Override
    protected LinearLayout createContentView() {
        LinearLayout contentLayout = newLinearLayout(true, true,
                Gravity.CENTER_HORIZONTAL, 0);
        contentLayout.setPadding(ThemeStyle.SIZE_BIG, 0, ThemeStyle.SIZE_BIG,
                ThemeStyle.SIZE_BIG);

        sendCodeView = newTextViewSimple("获取验证码", ThemeStyle.COLOR_BLUE,
                ThemeStyle.FONT_SMALL);
        phoneEdit = newEditText("请输入手机号", 0.54f,
                ViewHelper.INPUT_NUMBER, ThemeStyle.FONT_MEDIUM, false);

        sendCodeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty and invalid numbers get different toasts; only a number accepted by
                // LoginManager.isValidPhone opens the image code step.
                String phone = phoneEdit.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ViewHelper.showShortToast(mContext, "请输入手机号码");
                    return;
                }
                if (!LoginManager.isValidPhone(phone)) {
                    ViewHelper.showShortToast(mContext, "请输入正确的手机号码");
                    return;
                }
                // The Handler is handed over so the next step can post back to this view; the
                // countdown starts only through that message, not here.
                pushView(new ImgCodeView(mContext, phone,
                        "2", mHandler));
            }
        });

        contentLayout.addView(wrapInputField(phoneEdit, sendCodeView));
        contentLayout.addView(newSpacer(true, 0, ThemeStyle.SIZE_TINY));

        // Local and final so the register listener below can read it.
        final EditText codeEdit = newThemedEditText("请输入验证码", 0.75f,
                ViewHelper.INPUT_NUMBER, ThemeStyle.FONT_MEDIUM);
        contentLayout.addView(codeEdit);
        contentLayout.addView(newSpacer(true, 0, ThemeStyle.SIZE_TINY));

        contentLayout.addView(createPasswordRow());
        contentLayout.addView(newSpacer(true, 0, ThemeStyle.SIZE_MEDIUM_SMALL));

        Button registerButton = newButton("立即注册", Color.WHITE,
                ThemeStyle.FONT_LARGE, 0.75f,
                ShapeType.ROUND_RECT, ThemeStyle.COLOR_RED,
                ThemeStyle.COLOR_RED, ThemeStyle.RED_DARK);
        registerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks stop at the first failure, in this order: phone present, phone exactly 11
                // characters, code present, password present, password accepted by
                // LoginManager.isValidPassword. For example, phone "1380013" has 7 characters, so
                // the second check shows the wrong-number toast and no request is sent.
                String phone = phoneEdit.getText().toString();
                String code = codeEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ViewHelper.showShortToast(mContext, "请输入手机号码");
                    return;
                }
                // Only length is checked here, not LoginManager.isValidPhone as used when
                // requesting a code.
                if (phone.length() != 11) {
                    ViewHelper.showShortToast(mContext, "请输入正确的手机号码");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    ViewHelper.showShortToast(mContext, "请输入验证码");
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    ViewHelper.showShortToast(mContext, "请输入密码");
                    return;
                }
                if (!LoginManager.isValidPassword(password)) {
                    ViewHelper.showShortToast(mContext, "请输入正确的密码");
                    return;
                }
                register(phone, password, code);
            }
        });
        contentLayout.addView(registerButton);
        contentLayout.addView(newSpacer(true, 0,
                ThemeStyle.SIZE_MEDIUM_LARGE));

        contentLayout.addView(newClickableTextView("注册即同意《星云游戏注册协议》",
                ThemeStyle.COLOR_ORANGE, ThemeStyle.ORANGE_DEEP,
                ThemeStyle.FONT_NORMAL,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the agreement text in AboutDetailView on top of this form.
                        pushView(new AboutDetailView(mContext,
                                3,
                                "星云游戏注册协议"));
                    }
                }));

        return contentLayout;
    }

    private LinearLayout createPasswordRow() {
        LinearLayout innerLayout = newLinearLayout(false, false,
                Gravity.CENTER_VERTICAL, 0);
        // Starts with the hidden-password icon to match the masked field.
        final ImageView eyeIcon = newImageView("qb_hide_pwd",
                ThemeStyle.SIZE_ICON, ThemeStyle.SIZE_BIG);

        innerLayout.setPadding(ThemeStyle.SIZE_MEDIUM_SMALL,
                ThemeStyle.SIZE_MEDIUM_SMALL, ThemeStyle.SIZE_MEDIUM_SMALL,
                ThemeStyle.SIZE_MEDIUM_SMALL);

        // Assigned here, so this row must be built before the register button can be clicked;
        // createContentView builds it before adding the button.
        passwordEdit = newEditText("设置6-14位密码", 1f,
                ViewHelper.INPUT_PASSWORD,
                ThemeStyle.FONT_MEDIUM, false);

        eyeIcon.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Each tap flips passwordVisible and sets the matching icon and transformation:
                // visible uses HideReturnsTransformationMethod, hidden uses
                // PasswordTransformationMethod.
                passwordVisible = !passwordVisible;
                String passwordValue = passwordEdit.getText().toString();
                if (passwordVisible) {
                    eyeIcon.setImageDrawable(getDrawable("qb_show_pwd"));
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    eyeIcon.setImageDrawable(getDrawable("qb_hide_pwd"));
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }
                // Puts the cursor after the last character, using the text length read before the
                // switch.
                passwordEdit.setSelection(passwordValue.length());
            }
        });

        innerLayout.addView(eyeIcon);
        return wrapInputField(passwordEdit, innerLayout);
    }

    private void register(final String phone, String password, String code) {
        // The loading indicator covers both requests and is dismissed in each of the three end
        // branches.
        showLoading("正在处理...", false);
        UserApi.register(phone, code, password, new DataCallback() {
            @Override
            public void onSuccess(String data) {
                // Signs in with the same phone and password straight after registration succeeds.
                LoginManager.getInstance().loginWithCallback(phone, password,
                        new ObjectCallback() {
                            @Override
                            public void onSuccess(Object userInfo) {
                                dismissLoading();
                                LoginManager.getInstance().saveLastUserName(phone);
                                // Keeps the phone as the last user name but clears any stored
                                // password.
                                LoginManager.getInstance().clearLastPassword();
                                if (loginCallback != null) {
                                    // userInfo.toString() goes as the message argument, and the
                                    // data argument is an empty string.
                                    loginCallback.onResult(
                                            LoginResult.SUCCESS,
                                            userInfo.toString(), "");
                                }
                                finish();
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMessage) {
                                dismissLoading();
                                // A login failure after a successful registration only shows a
                                // toast; the form stays open.
                                ViewHelper.showShortToast(mContext, errorMessage);
                            }
                        });
            }

            @Override
            public void onFailure(String errorMessage) {
                dismissLoading();
                ViewHelper.showShortToast(mContext, errorMessage);
            }
        });
    }
}
