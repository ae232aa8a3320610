/*
 * Runs a 60-second countdown, one tick per second, that disables the TextView and shows the
 * seconds left in red, then re-enables it with blue prompt text.
 */
package com.elnovia.sdk.common;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 *
 * 验证码倒计时
 */
public class CodeCountdownTimer extends CountDownTimer {
	
	private TextView textView;

	public CodeCountdownTimer(Context ctx, TextView tv) {
		super(60 * 1000, 1000);
		this.textView = tv;
	}

	@Override
	public void onFinish() {
		if (textView != null) {
			textView.setText("获取验证码");
			textView.setEnabled(true);
			textView.setTextColor(ThemeStyle.COLOR_BLUE);
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (textView != null) {
			textView.setEnabled(false);
			// Integer division truncates, so 59,400 ms left shows as 59s.
			String text = BrowserLauncher
					.format("{0}s重新获取",
							String.valueOf(millisUntilFinished / 1000));
			textView.setText(text);
            textView.setTextColor(ThemeStyle.COLOR_RED);
		}
	}
}
