/*
 * Shows an image captcha fetched from the server and, once the user types it, requests an SMS code
 * for the phone it was given. The captcha is fetched when the view is built and again each time
 * the image is tapped; the typed text goes to submitCaptcha. On success it posts message 0 to the
 * handler passed in by the opening view, so that view can start its resend countdown, and then
 * goes back to it. The scene string is forwarded to the SMS request and also picks the title.
 */
package com.elnovia.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnovia.core.callback.ObjectCallback;
import com.elnovia.core.ui.ShapeBorderDrawable.ShapeType;
import com.elnovia.core.ui.UiDimens;
import com.elnovia.core.util.ViewHelper;
import com.elnovia.sdk.common.ThemeStyle;
import com.elnovia.sdk.net.UserApi;

public class ImgCodeView extends BaseView {

	private String phoneNumber;
	private String scene;
	private EditText captchaInput;

	private ImageView captchaImage;
	/**
	 * Last loaded captcha; if the content view is built again, it is shown without a new fetch.
	 */
	private Bitmap captchaBitmap = null;
	/**
	 * Handler of the view that pushed this one; message 0 is the only message ever sent to it.
	 */
	private Handler mHandler;

	public ImgCodeView(Context context, String phoneNumber, String scene,
			Handler handler) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER);
		this.phoneNumber = phoneNumber;
		this.scene = scene;
		this.mHandler = handler;
		buildLayout();
	}

	@Override
	protected RelativeLayout createTitleBar() {
		// Scene "20" shows the password-recovery title; any other value shows the register title.
		String title = "20".equals(scene) ? "找回密码" : "注册";
		boolean showBack = true;
		boolean showLogo = false;
		boolean showClose = false;
		OnClickListener closeClickListener = new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		};

		return newTitleBar(title, showBack, showLogo, showClose,
				closeClickListener);
	}

	@Override
	protected LinearLayout createContentView() {
		LinearLayout layout = newLinearLayout(true, true,
				Gravity.CENTER_HORIZONTAL, 0);
		layout.setPadding(ThemeStyle.SIZE_BIG, 0, ThemeStyle.SIZE_BIG, ThemeStyle.SIZE_BIG);

		LinearLayout captchaRow = newLinearLayout(false, false,
				Gravity.CENTER_VERTICAL, 0);
		captchaRow.setPadding(ThemeStyle.SIZE_SMALL_PLUS, 0, ThemeStyle.SIZE_SMALL_PLUS, 0);

		captchaImage = newImageView("", ThemeStyle.SIZE_BUTTON_HEIGHT, ThemeStyle.SIZE_PADDING);
		if (captchaBitmap == null) {
			loadCaptcha(captchaImage);
		} else {
			captchaImage.setImageBitmap(captchaBitmap);
		}

		captchaImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				loadCaptcha(captchaImage);
			}
		});

		captchaRow.addView(captchaImage);

		captchaInput = newEditText("请输入验证码", 1.0f,
				ViewHelper.INPUT_DEFAULT, ThemeStyle.FONT_MEDIUM, false);

		layout.addView(wrapInputField(captchaInput , captchaRow));
		layout.addView(newSpacer(true, 0, ThemeStyle.SIZE_LARGE));

		ImageView tipIcon = newIconView("qb_tip");

		TextView tipText = newTextView("需先输入图形验证码，才可获取短信验证码",
				ThemeStyle.ACCENT_ORANGE, ThemeStyle.ACCENT_ORANGE,
				ThemeStyle.FONT_SMALL);

		LinearLayout tipRow = alignViews(UiDimens.TextAlign.ALIGN_LEFT,
				true, ThemeStyle.SIZE_SMALL_PLUS, tipIcon, tipText);
		layout.addView(tipRow);
		layout.addView(newSpacer(true, 0, ThemeStyle.SIZE_XLARGE));

		Button confirmButton = newButton("确定",
				Color.WHITE,
				ThemeStyle.FONT_LARGE, 0.75f, ShapeType.ROUND_RECT, ThemeStyle.COLOR_RED,
				ThemeStyle.COLOR_RED, ThemeStyle.RED_DARK);
		confirmButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String code = captchaInput.getText().toString();
				if (TextUtils.isEmpty(code)) {
					ViewHelper.showShortToast(mContext, "验证码不能为空");
					return;
				}
				submitCaptcha(code);
			}
		});

		layout.addView(confirmButton);
		return layout;
	}

	private void loadCaptcha(final ImageView imageView) {
		UserApi.getImageCode(new ObjectCallback() {

			@Override
			public void onSuccess(Object result) {
				// Results that are not a Bitmap are ignored, leaving the previous image in place.
				if (result != null && imageView != null
						&& result instanceof Bitmap) {
					captchaBitmap = (Bitmap) result;
					imageView.setImageBitmap(captchaBitmap);
				}
			}

			@Override
			public void onFailure(int errorCode, String description) {
				ViewHelper.showShortToast(mContext, description);
			}
		});
	}

	private void submitCaptcha(String code) {
		showLoading("正在处理...", false);
		// Shows a loading dialog, then sends the phone, the typed captcha and the scene to request
		// the SMS code.
		UserApi.getMsgCode(phoneNumber, "2", code, scene,
				new ObjectCallback() {

					@Override
					public void onSuccess(Object result) {
						dismissLoading();
						ViewHelper.showShortToast(mContext, result.toString());
						// Posted before leaving, so the opening view starts its countdown when it
						// handles the message.
						mHandler.sendEmptyMessage(0);
						goBack();
					}

					@Override
					public void onFailure(int errorCode, String description) {
						dismissLoading();
						// With error code 1001 the user stays here with a cleared field and a
						// fresh captcha. Any other failure returns to the opening view without
						// posting to the handler, so no countdown starts. The server message is
						// shown in both cases.
						if(1001 == errorCode){
							captchaInput.setText("");
							loadCaptcha(captchaImage);
						}else{
							goBack();
						}
						ViewHelper.showShortToast(mContext, description);
					}
				});
	}
}
