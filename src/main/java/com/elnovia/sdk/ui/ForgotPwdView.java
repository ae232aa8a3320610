/*
 * Walks a user through resetting a forgotten password in three screens held in one view: enter the
 * phone and an SMS code, enter a new password, then see a success message. The step field decides
 * which screen createTitleBar and createContentView build. After each successful server call,
 * switchStep swaps both the title bar and the content in place. The SMS code is requested through
 * a pushed ImgCodeView, which posts message 0 to mHandler once the code is sent so this view can
 * start the resend countdown. The token and phone kept by verifyCode are reused later by
 * resetPassword.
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
import android.view.ViewGroup;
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
import com.elnovia.sdk.common.CodeCountdownTimer;
import com.elnovia.sdk.common.ThemeStyle;
import com.elnovia.sdk.core.LoginManager;
import com.elnovia.sdk.net.UserApi;

public class ForgotPwdView extends BaseView {

	/**
	 * Current screen: 1 is phone and code entry, 2 is new password, 3 is success. Both
	 * createTitleBar and createContentView read it, so it must hold the new value before either
	 * builds.
	 */
	private int step = 1;// 1.验证手机号码 2.设置新密码3.设置成功
	/**
	 * phoneNumber and resetToken are set only when verifyCode succeeds, and resetPassword depends
	 * on them. initialPhone only prefills the phone field.
	 */
	private String phoneNumber, resetToken, initialPhone;
	/**
	 * Whether the new password is shown as plain text; the eye icon flips it.
	 */
	private boolean passwordVisible = false;

	private TextView sendCodeButton;
	private EditText phoneInput;
	private EditText newPasswordInput;
	/**
	 * A new timer is created each time message 0 arrives.
	 */
	private CodeCountdownTimer countdown;
	private LinearLayout contentLayout;
	
	/**
	 * Receives message 0 from ImgCodeView after the SMS code has been requested and starts a
	 * countdown on sendCodeButton. Any other message code is ignored, and nothing happens if the
	 * phone screen was never built.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			case 0:
				if (sendCodeButton != null) {
					countdown = new CodeCountdownTimer(mContext,sendCodeButton);
					countdown.start();
				}
				break;
			}
		}
	};

	public ForgotPwdView(Context context,String initialPhone) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER);
		// Stored before buildLayout so the value is already there when the phone screen is
		// created.
		this.initialPhone = initialPhone;
		buildLayout();
	}

	@Override
	protected RelativeLayout createTitleBar() {
		String title = "找回密码";
		boolean showBack = true;
		boolean showLogo = false;
		boolean showClose = false;
		// On the success screen the back arrow and title are hidden, so the user can only leave
		// through the confirm button.
		if (step == 3) {
			showBack = false;
			title = "";
		} else {
			showBack = true;
			title = "找回密码";
		}

		OnClickListener closeClickListener = new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		};

		return newTitleBar(title, showBack, showLogo, showClose,closeClickListener);
	}

	@Override
	protected LinearLayout createContentView() {
		// Kept in a field so switchStep can later swap its children without rebuilding the panel.
		this.contentLayout = newLinearLayout(true, true,
				Gravity.LEFT, 0);
		contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		if (step == 1) {
			contentLayout.addView(createPhoneStep());
		} else if (step == 2) {
			contentLayout.addView(createPasswordStep());
		} else if (step == 3) {
			contentLayout.addView(createSuccessStep());
		}

		return contentLayout;
	}

	/**
	 * Assumes the title bar is child 0 of contentLayout's parent: it removes that child and
	 * inserts a fresh title bar built for the new step. step is set first because createTitleBar
	 * reads it. Callers build stepView before this runs, so switchStep(2, createPasswordStep())
	 * creates the password screen while step is still 1; that works because the screen builders
	 * never read step.
	 */
	public void switchStep(int currentStep, View stepView) {
		step = currentStep;
		if (contentLayout != null) {
			ViewGroup panel = (ViewGroup) contentLayout.getParent();
			panel.removeViewAt(0);
			panel.addView(createTitleBar(), 0);
			contentLayout.removeAllViews();
			contentLayout.addView(stepView);
		}
	}

	private LinearLayout createPhoneStep() {
		LinearLayout layout = newLinearLayout(true, true,
				Gravity.CENTER_HORIZONTAL, 0);
		layout.setPadding(ThemeStyle.SIZE_BIG, 0, ThemeStyle.SIZE_BIG, ThemeStyle.SIZE_BIG);

		sendCodeButton = newTextView("获取验证码", ThemeStyle.COLOR_BLUE,
				ThemeStyle.BLUE_DARK, ThemeStyle.FONT_SMALL);

		phoneInput = newEditText("请输入手机号", 0.54f, ViewHelper.INPUT_NUMBER,
				ThemeStyle.FONT_MEDIUM, false);

		// Prefills the field and puts the cursor at the end of the number.
		if (!TextUtils.isEmpty(initialPhone)) {
			phoneInput.setText(initialPhone);
			phoneInput.setSelection(initialPhone.length());
		}

		// Checks the phone before pushing the image-captcha view. The SMS send and the countdown
		// happen only after that view posts back to mHandler.
		sendCodeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String phone = phoneInput.getText().toString();
				if (TextUtils.isEmpty(phone)) {
					ViewHelper.showShortToast(mContext, "请输入手机号码");
					return;
				}

				if (!LoginManager.isValidPhone(phone)) {
					ViewHelper.showShortToast(mContext, "请输入正确的手机号码");
					return;
				}

				// Scene value passed on to ImgCodeView, which forwards it to the SMS request and
				// uses it to choose its title.
				String scenario = "20";
				pushView(new ImgCodeView(mContext, phone, scenario,
						mHandler));
			}
		});

		LinearLayout row = wrapInputField(phoneInput, sendCodeButton);
		layout.addView(row);
		layout.addView(newSpacer(true, 0, ThemeStyle.SIZE_TINY));
		
		final EditText codeInput = newThemedEditText("请输入验证码",
				0.75f, ViewHelper.INPUT_NUMBER, ThemeStyle.FONT_MEDIUM);

		layout.addView(codeInput);
		layout.addView(newSpacer(true, 0, ThemeStyle.SIZE_TINY));
		layout.addView(newSpacer(true, 0, ThemeStyle.SIZE_TITLE));

		TextView hintText = newTextViewSimple("更多找回方式，请登录www.xinghe.example星河网",
				ThemeStyle.TEXT_GRAY, ThemeStyle.FONT_SMALL);
		layout.addView(hintText);
		layout.addView(newSpacer(true, 0, ThemeStyle.SIZE_TITLE));

		Button nextButton = newButton("下一步",
				Color.WHITE, ThemeStyle.FONT_LARGE, 0.75f,
				ShapeType.ROUND_RECT, ThemeStyle.COLOR_RED, ThemeStyle.COLOR_RED, ThemeStyle.RED_DARK);

		// Repeats the phone checks because the field can be edited after the code was sent, then
		// requires a non-empty code. Whether the code is right is left to verifyCode.
		nextButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String phone = phoneInput.getText().toString();
				String code = codeInput.getText().toString();
				if (TextUtils.isEmpty(phone)) {
					ViewHelper.showShortToast(mContext, "请输入手机号码");
					return;
				}

				if (!LoginManager.isValidPhone(phone)) {
					ViewHelper.showShortToast(mContext, "请输入正确的手机号码");
					return;
				}

				if (TextUtils.isEmpty(code)) {
					ViewHelper.showShortToast(mContext, "请输入验证码");
					return;
				}

				verifyCode(phone, code);
			}
		});

		layout.addView(nextButton);
		return layout;
	}

	private LinearLayout createPasswordStep() {
		LinearLayout layout = newLinearLayout(true, true,Gravity.CENTER_HORIZONTAL, 0);
		layout.setPadding(ThemeStyle.SIZE_BIG, 0, ThemeStyle.SIZE_BIG, ThemeStyle.SIZE_BIG);

		layout.addView(createNewPasswordInput());
		layout.addView(newSpacer(true, 0, ThemeStyle.SIZE_BIG));

		Button confirmButton = newButton("完成",Color.WHITE, ThemeStyle.FONT_LARGE,
				0.75f, ShapeType.ROUND_RECT, ThemeStyle.COLOR_RED, ThemeStyle.COLOR_RED,ThemeStyle.RED_DARK);

		// Rejects an empty password and one that fails LoginManager.isValidPassword before any
		// request is made.
		confirmButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String password = newPasswordInput.getText().toString();
				if (TextUtils.isEmpty(password)) {
					ViewHelper.showShortToast(mContext, "请输入密码");
					return;
				}

				if (!LoginManager.isValidPassword(password)) {
					ViewHelper.showShortToast(mContext, "请输入正确的密码");
					return;
				}

				resetPassword(password);
			}
		});

		layout.addView(confirmButton);
		return layout;
	}

	private LinearLayout createSuccessStep() {
		LinearLayout layout = newLinearLayout(true, true,
				Gravity.CENTER, 0);
		layout.setPadding(ThemeStyle.SIZE_BIG, ThemeStyle.SIZE_BIG, ThemeStyle.SIZE_BIG, ThemeStyle.SIZE_BIG);

		TextView successText = newTextViewSimple("设置成功\r\n请使用新密码登录",
				ThemeStyle.TEXT_DARK, ThemeStyle.FONT_XLARGE);
		successText.setGravity(Gravity.CENTER);
		layout.addView(successText);
		layout.addView(newSpacer(true, 0, ThemeStyle.SIZE_XLARGE));

		Button confirmButton = newButton("确定",
				Color.WHITE, ThemeStyle.FONT_LARGE, 0.75f,
				ShapeType.ROUND_RECT, ThemeStyle.COLOR_RED, ThemeStyle.COLOR_RED,  ThemeStyle.RED_DARK);

		confirmButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Closes the keyboard, then swaps in a new LoginView through replaceView instead
				// of goBack. That LoginView reads the saved user name and the now-cleared
				// password, so it opens with the phone filled in and an empty password field.
				hideKeyboard(ForgotPwdView.this);
				viewStack.replaceView(new LoginView(mContext));
			}
		});

		layout.addView(confirmButton);
		return layout;
	}

	/**
	 * Builds the new-password field with an eye icon to its right that switches between masked and
	 * plain text.
	 */
	private LinearLayout createNewPasswordInput() {
		LinearLayout rowLayout = newLinearLayout(false,
				false, Gravity.CENTER_VERTICAL, 0);

		final ImageView visibilityToggle = newImageView("qb_hide_pwd", ThemeStyle.SIZE_ICON, ThemeStyle.SIZE_BIG);
		rowLayout.setPadding(ThemeStyle.SIZE_MEDIUM_SMALL, ThemeStyle.SIZE_MEDIUM_SMALL, ThemeStyle.SIZE_MEDIUM_SMALL, ThemeStyle.SIZE_MEDIUM_SMALL);

		newPasswordInput = newEditText("请输入新密码", 1.0f,
				ViewHelper.INPUT_PASSWORD, ThemeStyle.FONT_MEDIUM, false);

		visibilityToggle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				passwordVisible = !passwordVisible;
				String text = newPasswordInput.getText().toString();

				if (passwordVisible) {
					visibilityToggle.setImageDrawable(getDrawable("qb_show_pwd"));
					newPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					visibilityToggle.setImageDrawable(getDrawable("qb_hide_pwd"));
					newPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}

				// Puts the cursor back at the end of the current text after the transformation
				// method has been replaced.
				newPasswordInput.setSelection(text.length());
			}
		});

		rowLayout.addView(visibilityToggle);
		return wrapInputField(newPasswordInput,rowLayout);
	}

	/**
	 * Shows a blocking loading dialog, then asks the server to check the code. On success the
	 * result is kept as resetToken, together with the phone it was verified for, and the view
	 * moves to step 2. On failure the server's message is shown and the user stays on step 1.
	 */
	private void verifyCode(final String phone, final String code) {
		showLoading("正在处理...", false);
		UserApi.checkMobileVerifyCode(phone, code, new ObjectCallback() {

			@Override
			public void onSuccess(Object result) {
				dismissLoading();
				resetToken = result.toString();
				phoneNumber = phone;
				switchStep(2, createPasswordStep());
			}

			@Override
			public void onFailure(int errorCode, String description) {
				dismissLoading();
				ViewHelper.showShortToast(mContext, description);
			}
		});
	}

	/**
	 * Two chained calls. The first looks up the user name for the verified phone; the second
	 * resets the password using that name, the token from verifyCode and the new password. The
	 * loading dialog stays up across both calls and is dismissed on whichever outcome ends the
	 * chain.
	 */
	private void resetPassword(final String newPassword) {
		showLoading("正在处理...", false);
		UserApi.getUsername(phoneNumber, new ObjectCallback() {
			@Override
			public void onSuccess(Object result) {
				UserApi.resetLoginPassword(phoneNumber, result.toString(),resetToken, newPassword, new DataCallback() {

							@Override
							public void onSuccess(String result) {
								dismissLoading();
								// Saves the phone as the last user name and clears any stored
								// password before showing the success screen.
								LoginManager.getInstance().saveLastUserName(phoneNumber);
								LoginManager.getInstance().clearLastPassword();
								switchStep(3, createSuccessStep());
							}

							@Override
							public void onFailure(String description) {
								dismissLoading();
								ViewHelper.showShortToast(mContext,description);
							}
						});
			}

			@Override
			public void onFailure(int errorCode, String description) {
				dismissLoading();
				ViewHelper.showShortToast(mContext, description);
			}
		});
	}
}
