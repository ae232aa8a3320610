/*
 * URL span drawn underlined in a stored color. Colors that a constructor leaves out stay 0, and
 * pressedColor is only stored and returned.
 */
package com.elnovia.core.ui;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * 带下划线样式的Span
 */
public class UnderlineUrlSpan extends URLSpan {
	int color;
	int pressedColor;

	public UnderlineUrlSpan(String url) {
		super(url);
	}

	public UnderlineUrlSpan(String url, int color) {
		super(url);
		this.color = color;
	}

	public UnderlineUrlSpan(String url, int pressedColor, int color) {
		super(url);
		this.pressedColor = pressedColor;
		this.color = color;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// Replaces the paint's link color with the stored color, which is 0, fully transparent,
		// when the one-argument constructor was used.
		ds.setColor(color);
		ds.setUnderlineText(true);
	}

	public int length() {
		// Length of the URL string, not of the spanned text.
		return getURL().length();
	}

	public int getPressedColor() {
		return pressedColor;
	}

	public int getColor() {
		return color;
	}

}
