/*
 * Builds the account login screen: account and password fields, a remember-password toggle, links
 * to the about, forgot-password and register screens, and the login button. Cached account and
 * password from LoginManager prefill the fields as the screen is built. doLogin sends the
 * credentials through LoginManager and stores or clears the password according to the toggle. It
 * then reports success to the SDK login callback taken in the constructor and closes the screen.
 * Going back from this screen reports cancellation to that same callback and exits the app.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnovia.core.callback.ObjectCallback;
import com.elnovia.core.ui.ShapeBorderDrawable.ShapeType;
import com.elnovia.core.ui.UiDimens;
import com.elnovia.core.util.ViewHelper;
import com.elnovia.sdk.api.LoginResult;
import com.elnovia.sdk.api.QbaoSdk;
import com.elnovia.sdk.common.ThemeStyle;
import com.elnovia.sdk.core.LoginManager;
import com.elnovia.sdk.core.QbaoSdkCore;

public class LoginView extends BaseView {

	private EditText passwordEditText;
	private EditText accountEditText;
	/**
	 * Read once at construction and may be null, so every use is guarded.
	 */
	private QbaoSdk.ILoginCallback loginCallback;

	public LoginView(Context context) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER);
		loginCallback = QbaoSdkCore.getInstance().getLoginCallback();
		buildLayout();
	}
	
	/**
	 * Switches the panel to wrap-content height so it sizes to the login form.
	 */
	@Override
	protected LinearLayout createPanel() {
		LinearLayout panel = super.createPanel();
		((LinearLayout.LayoutParams) panel.getLayoutParams()).height = LinearLayout.LayoutParams.WRAP_CONTENT;
		return panel;
	}

	@Override
	protected RelativeLayout createTitleBar() {
		String title = "登录";
		boolean showBack = false;
		boolean showLogo = true;
		boolean showClose = false;
		
		return newTitleBar(title, showBack, showLogo, showClose, null);
	}

	@Override
	protected LinearLayout createContentView() {
		LinearLayout layout = newLinearLayout(true, true,
				Gravity.CENTER_HORIZONTAL, 0);
		
		layout.setPadding(ThemeStyle.SIZE_BIG, 0, ThemeStyle.SIZE_BIG, ThemeStyle.SIZE_BIG);

		accountEditText = newThemedEditText("请输入星河账号", 0.75f,
				ViewHelper.INPUT_NUMBER, ThemeStyle.FONT_MEDIUM);
		layout.addView(accountEditText);

		layout.addView(newSpacer(true, 0, ThemeStyle.SIZE_TINY));

		LinearLayout passwordRow = createPasswordRow();
		layout.addView(passwordRow);
		layout.addView(newSpacer(true, 0, ThemeStyle.SIZE_HEADER));

		// Plain CheckBox whose default button is blanked with an empty ColorDrawable. The checked
		// state shows only through the background image that the listener swaps.
		final CheckBox rememberCheckBox = new CheckBox(mContext);
		rememberCheckBox.setLayoutParams(new LinearLayout.LayoutParams(ThemeStyle.SIZE_TITLE, ThemeStyle.SIZE_TITLE));
		rememberCheckBox.setButtonDrawable(new ColorDrawable(0));
		rememberCheckBox.setBackgroundDrawable(getDrawable("qb_unchecked"));

		rememberCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						
						if(isChecked){
							rememberCheckBox.setBackgroundDrawable(getDrawable("qb_checked"));
						}else{
							rememberCheckBox.setBackgroundDrawable(getDrawable("qb_unchecked"));
						}
					}
				});

		TextView rememberText = newTextViewSimple("记住密码",
				ThemeStyle.TEXT_GRAY, ThemeStyle.FONT_NORMAL);

		LinearLayout rememberRow = alignViews(UiDimens.TextAlign.ALIGN_LEFT, 
				false, ThemeStyle.SIZE_SMALL, rememberCheckBox, rememberText);
		rememberRow.setGravity(Gravity.CENTER_VERTICAL);
		

		ImageView infoIcon = newIconView("qb_go");

		TextView infoText = newTextView("关于星河游戏",
				ThemeStyle.TEXT_GRAY, ThemeStyle.TEXT_MUTED, ThemeStyle.FONT_NORMAL);
		infoText.setGravity(Gravity.CENTER_VERTICAL);

		LinearLayout infoRow = alignViews(UiDimens.TextAlign.ALIGN_LEFT,
				false, ThemeStyle.SIZE_SMALL_PLUS, infoText, infoIcon);
		infoRow.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pushView(new AboutView(mContext));
			}
		});
		infoRow.setGravity(Gravity.CENTER_VERTICAL);

		// The remember and about rows are pushed to opposite ends. The row is then sized to 0.75
		// of the screen height in landscape or the screen width otherwise; on a 1080-pixel-wide
		// portrait screen that gives 810.
		LinearLayout loginOptionsCenter = alignViews(UiDimens.TextAlign.ALIGN_ENDS_BOTH,
				true, 0, rememberRow, infoRow);

		((LinearLayout.LayoutParams) loginOptionsCenter.getLayoutParams()).width = (int) (0.75 * (landscape ? ThemeStyle.screenHeight
				: ThemeStyle.screenWidth));
		layout.addView(loginOptionsCenter);
		layout.addView(newSpacer(true, 0, ThemeStyle.SIZE_TITLE));

		// Prefill runs after the password row exists. A cached password also ticks the box, which
		// fires the listener and shows the checked image.
		final String cachedUserName = LoginManager.getInstance().getUserName();
		final String cachedPassword = LoginManager.getInstance().getLastPassword();

		if (!TextUtils.isEmpty(cachedUserName)) {
			accountEditText.setText(cachedUserName);
			accountEditText.setSelection(cachedUserName.length());
		}

		if (!TextUtils.isEmpty(cachedPassword)) {
			passwordEditText.setText(cachedPassword);
			passwordEditText.setSelection(cachedPassword.length());
			rememberCheckBox.setChecked(true);
		}
		
		Button loginButton = newButton("登录",
				Color.WHITE,
				ThemeStyle.FONT_LARGE, 0.75f, ShapeType.ROUND_RECT,
				ThemeStyle.COLOR_RED, ThemeStyle.COLOR_RED, ThemeStyle.RED_DARK);

		loginButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				String userId = accountEditText.getText().toString();
				String password = passwordEditText.getText().toString();
				
				if (TextUtils.isEmpty(userId)) {
					ViewHelper.showShortToast(mContext,"请输入手机号码");
					return;
				}
				
				// Only the length is checked here, so any 11-character account goes on to the
				// password checks.
				if (userId.length() != 11) {
					ViewHelper.showShortToast(mContext,"请输入正确的手机号码");
					return;
				}
				
				if (TextUtils.isEmpty(password)) {
					ViewHelper.showShortToast(mContext,"请输入密码");
					return;
				}
				
				if (!LoginManager.isValidPassword(password)) {
					ViewHelper.showShortToast(mContext,"请输入正确的密码");
					return;
				}
				
				doLogin(userId,password,rememberCheckBox.isChecked());
			}
			
		});

		layout.addView(loginButton);
		layout.addView(newSpacer(true, 0, ThemeStyle.SIZE_MEDIUM_LARGE));

		layout.addView(newClickableTextView(
				"注册星河账号",
				ThemeStyle.COLOR_ORANGE,
				ThemeStyle.ORANGE_DEEP,
				ThemeStyle.FONT_NORMAL,
				new OnClickListener() {
					public void onClick(View v) {
						pushView(new RegisterView(mContext));
					}
				}));
		
		return layout;
	}


	private LinearLayout createPasswordRow() {
		LinearLayout rowLayout = newLinearLayout(false, false,
				Gravity.CENTER_VERTICAL, 0);

		passwordEditText = newEditText("请输入密码",
				1.0f, ViewHelper.INPUT_PASSWORD, ThemeStyle.FONT_MEDIUM, false);

		TextView forgetPasswordText = newTextView("忘记密码 ？",
				ThemeStyle.COLOR_BLUE, ThemeStyle.BLUE_DARK,ThemeStyle.FONT_SMALL);
		// Passes the typed account on only when it is a valid phone, so the forgot-password screen
		// opens prefilled. Otherwise that screen opens with an empty field.
		forgetPasswordText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String account = accountEditText.getText().toString();
				if (LoginManager.isValidPhone(account)) {
					pushView(new ForgotPwdView(mContext,account));
				}else{
					pushView(new ForgotPwdView(mContext,""));
				}
			}
		});
		
		rowLayout.addView(forgetPasswordText);
		rowLayout.addView(newSpacer(false, 0, ThemeStyle.SIZE_LARGE_SMALL));
		return wrapInputField(passwordEditText, rowLayout);
	}
	
	/**
	 * checked is captured at click time, so toggling the box while the request runs does not
	 * change what gets stored.
	 */
	private void doLogin(final String userId, final String password,final boolean checked){
		showLoading("正在处理...", false);
		LoginManager.getInstance().loginWithCallback(userId, password, new ObjectCallback(){

			@Override
			public void onSuccess(Object resultObj) {
				dismissLoading();
				// The user name is always saved on success. The password is saved only when
				// remember was ticked; otherwise any earlier saved password is cleared.
				LoginManager.getInstance().saveLastUserName(userId);
				if (checked) {
					LoginManager.getInstance().saveLastPassword(password);
				} else {
					LoginManager.getInstance().clearLastPassword();
				}
				if(loginCallback != null){
					// Hands the login result's string form to the callback along with the success
					// code, then closes the screen.
					loginCallback.onResult(LoginResult.SUCCESS, resultObj.toString(), "");
				}
				
				finish();
			}

			@Override
			public void onFailure(int errorCode, String description) {
				dismissLoading();
				ViewHelper.showShortToast(mContext, description);
			}});
	}
	
	/**
	 * Back on the login screen means giving up: after the base back handling, cancellation is
	 * reported to the callback and the app is exited.
	 */
	@Override
	protected void goBack(){
		super.goBack();
		if(loginCallback != null){
			loginCallback.onResult(LoginResult.CANCELLED, "", "");
		}
		QbaoSdkCore.exitApp();
	}
	
}
