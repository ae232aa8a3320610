/*
 * Shared, mutable pixel sizes for the UI package. init resets the base values through restore,
 * multiplies them by scale, and builds the eight-entry cornerRadii array. scale must be set before
 * init for it to take effect.
 */
package com.elnovia.core.ui;

public class UiDimens {
	public final static int BORDER_SIZE = 2; // 边框的粗细
	
	public static float scale = 1.0f;
	
	public static int screenWidth = 480;// 屏幕宽度.
	public static int screenHeight = 800;// 屏幕高度.

	public static float cornerRadius = 4;// 圆角半径
	public static float[] cornerRadii;
	public static float[] innerCornerRadii;
	public static float[] outerCornerRadii;

	public static int spacingXs = 2;// 最外边边距
	public static int spacingS = 5;// 次小间距
	public static int spacingM = 10;// 小间距
	public static int spacingL = 15;// 中间距
	public static int spacingXl = 20;// 大间距
	public static int spacingXxl = 30;// 最大间距

	public static enum TextAlign {
		ALIGN_LEFT, // 左对齐
		ALIGN_RIGHT, // 右对齐
		ALIGN_CENTER, // 居中
		ALIGN_ENDS_BOTH, // 两端对齐
		ALIGN_SPREAD // 分散对齐
	}

	public static void init() {
		// Resetting first keeps repeated init calls from compounding the scale.
		restore();
		// ----------------------------------------------------间距
		spacingXs *= scale;
		// The compound assignment multiplies and then truncates toward zero: with scale 1.5,
		// spacingS goes from 5 to 7 and spacingXs from 2 to 3.
		spacingS *= scale;
		spacingM *= scale;
		spacingL *= scale;
		spacingXl *= scale;
		spacingXxl *= scale;
		// ----------------------------------------------------圆角半径
		cornerRadius *= scale;
		// Eight entries, an x/y radius pair for each of the four corners, as RoundRectShape
		// expects.
		cornerRadii = new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius };
	}

	public static void restore() {
		// ----------------------------------------------------间距
		spacingXs = 2;// 最外边边距
		spacingS = 5;// 次小间距
		spacingM = 10;// 小间距
		spacingL = 15;// 中间距
		spacingXl = 20;// 大间距
		spacingXxl = 30;// 最大间距
		// ----------------------------------------------------圆角半径
		cornerRadius = 4;
	}
}
