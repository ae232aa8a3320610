/*
 * Base for the SDK's dialog pages. It is a vertical LinearLayout that records the orientation,
 * normalises the shared ThemeStyle screen size, and builds a centred panel from a title bar and a
 * content view that subclasses supply by overriding the create hooks. The constructor builds
 * nothing, so each subclass calls buildLayout at the end of its own constructor. The new* helpers
 * wrap ViewHelper and ThemeStyle to make styled buttons, inputs, text and images, sizing widths as
 * fractions of the short screen edge. Navigation goes through the ViewStackDialog given to
 * setParentObj, and showLoading and dismissLoading keep one loading dialog in loadingDialog.
 */
package com.elnovia.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnovia.core.ui.ShapeBorderDrawable;
import com.elnovia.core.ui.ShapeBorderDrawable.ShapeType;
import com.elnovia.core.ui.UnderlineUrlSpan;
import com.elnovia.core.ui.UiDimens.TextAlign;
import com.elnovia.core.util.ScreenUtils;
import com.elnovia.core.util.ViewHelper;
import com.elnovia.core.util.LogUtils;
import com.elnovia.sdk.common.ScaledImage;
import com.elnovia.sdk.common.ThemeStyle;
import com.elnovia.sdk.cache.ResourceCache;

public class BaseView extends LinearLayout {
	/**
	 * Log tag used for the screen-size debug line.
	 */
	private String TAG = "BaseView";

	protected Context mContext;
	/** 屏幕方向：true为横向，false为纵向 */
	protected boolean landscape;
	protected Bundle savedState;
	/**
	 * Loading dialog currently shown, or null; showLoading replaces it and dismissLoading clears
	 * it.
	 */
	protected Dialog loadingDialog;
	/**
	 * Host dialog holding the page stack; while it is null, goBack and finish do nothing.
	 */
	protected ViewStackDialog viewStack;

	public BaseView(Context context) {
		super(context);

		if (viewStack != null) {
			viewStack.getViews().push(this);
		}

		// Sizes are computed here, before any subclass builds its layout, so landscape and the
		// ThemeStyle dimensions are ready when buildLayout runs.
		mContext = context;
		// 初始化屏幕尺寸信息
		updateScreenSize();
		// 初始化UI风格
		ThemeStyle.init();
	}

	/**
	 * Keeps the same two numbers in ThemeStyle but swaps them so width and height match the
	 * current orientation: landscape puts the long edge in width, portrait puts it in height. For
	 * a stored width 1080 and height 1920 in landscape, shortEdge is 1080 and longEdge 1920,
	 * giving height 1080 and width 1920. As a result, the expression landscape ? screenHeight :
	 * screenWidth used across these views yields the short edge.
	 */
	private void updateScreenSize() {
		this.landscape = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		int shortEdge = Math.min(ThemeStyle.screenHeight, ThemeStyle.screenWidth);
		int longEdge = Math.max(ThemeStyle.screenHeight, ThemeStyle.screenWidth);
		if (landscape) { // 如果是横屏，则长边为宽，短边为高
			ThemeStyle.screenHeight = shortEdge;
			ThemeStyle.screenWidth = longEdge;
		} else { // 竖屏
			ThemeStyle.screenHeight = longEdge;
			ThemeStyle.screenWidth = shortEdge;
		}
		LogUtils.debug(TAG, "SCREEN_HEIGHT=" + ThemeStyle.screenHeight + "SCREEN_WIDTH=" + ThemeStyle.screenWidth);
	}

	/**
	 * 按方向创建布局
	 */
	protected void buildLayout() {
		if (landscape) {
			buildLandscapeLayout();
		} else {
			buildPortraitLayout();
		}
	}

	/**
	 * 创建横屏布局
	 */
	protected void buildLandscapeLayout() {
		// 默认竖屏效果
		buildPortraitLayout();
	}

	/**
	 * 创建竖屏布局
	 */
	protected void buildPortraitLayout() {
		// Full-width, content-height wrapper that centres the panel horizontally inside this view.
		LinearLayout shadowLayout = newLinearLayout(true, false, Gravity.CENTER, 0);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		shadowLayout.setLayoutParams(layoutParams);
		shadowLayout.addView(createPanel());
		addView(shadowLayout);
	}

	/**
	 * Panel size comes from the long and short edges, so it is the same in either orientation.
	 * Height is 27/64 of the long edge and width is 31/36 of the short edge: a 1080 by 1920 screen
	 * gives 810 high and 930 wide. The multiplication happens before the integer division. The
	 * title bar is added before the content, so both subclass hooks run here during buildLayout.
	 */
	protected LinearLayout createPanel() {
		LinearLayout layout = newLinearLayout(true, true, Gravity.LEFT, 0);
		((LinearLayout.LayoutParams) layout.getLayoutParams()).height = Math.max(ThemeStyle.screenWidth,
				ThemeStyle.screenHeight) * 27 / 64;
		((LinearLayout.LayoutParams) layout.getLayoutParams()).width = Math.min(ThemeStyle.screenWidth,
				ThemeStyle.screenHeight) * 31 / 36;
		layout.setBackgroundDrawable(createWhiteBackground());
		layout.addView(createTitleBar());
		layout.addView(createContentView());
		return layout;
	}

	/**
	 * 创建标题栏
	 */
	protected RelativeLayout createTitleBar() {
		// Default is an empty RelativeLayout, so a page that does not override this shows an empty
		// title area.
		return new RelativeLayout(mContext);
	}

	/**
	 * 创建内容部分，默认为空布局
	 */
	protected LinearLayout createContentView() {
		return new LinearLayout(mContext);
	}

	/**
	 * Thin wrappers over ViewHelper that supply this view's context.
	 */
	protected LinearLayout newLinearLayout(boolean vertical, boolean matchParent, int gravity, int padding) {
		return ViewHelper.createLinearLayout(mContext, vertical, matchParent, gravity, padding);
	}

	protected LinearLayout alignViews(TextAlign align, boolean fill, int padding, View... views) {
		return ViewHelper.alignViews(mContext, align, fill, padding, views);
	}

	/**
	 * Same as newStyledButton with drawable set to false.
	 */
	protected Button newButton(String text, int textColor, int textSize, float width, int shapeType, int bgColor,
			int border, int bgHighlightColor) {
		return newStyledButton(false, text, textColor, textSize, width, shapeType, bgColor, border, bgHighlightColor);
	}

	protected Button newStyledButton(boolean drawable, String text, int textColor, int textSize, float width,
			int shapeType, final int bgColor, final int border, final int bgHighlightColor) {
		// The layout params set below replace whatever size ViewHelper gave the button.
		final Button button = ViewHelper.createButton(mContext, drawable, text, textColor, textSize, width, shapeType,
				bgColor, border);
		// This width rule is shared with the edit-text factories. A fraction strictly between 0
		// and 1 is that share of the short screen edge in pixels; 1 or more fills the parent; 0 or
		// less wraps the content. Example: width 0.37 on a 1080 edge gives (int) 399.6 = 399
		// pixels.
		int buttonWidth = LayoutParams.WRAP_CONTENT;
		if (width < 1 && width > 0) {
			buttonWidth = (int) (width * (landscape ? ThemeStyle.screenHeight : ThemeStyle.screenWidth));
		} else if (width >= 1) {
			buttonWidth = LayoutParams.MATCH_PARENT;
		}
		button.setLayoutParams(new LayoutParams(buttonWidth, LayoutParams.WRAP_CONTENT));
		button.setPadding(ThemeStyle.SIZE_MEDIUM_SMALL, ThemeStyle.SIZE_MEDIUM_SMALL, ThemeStyle.SIZE_MEDIUM_SMALL,
				ThemeStyle.SIZE_MEDIUM_SMALL);
		// Only DOWN, UP and CANCEL swap the background. Returning false lets click listeners still fire.
		button.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Pressing paints the highlight colour for both fill and border; release or cancel
				// restores bgColor with its border colour.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 按下
					button.setBackgroundDrawable(ShapeBorderDrawable.createShape(ShapeType.ROUND_RECT, bgHighlightColor,
							bgHighlightColor));
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					// 弹起
					button.setBackgroundDrawable(ShapeBorderDrawable.createShape(ShapeType.ROUND_RECT, bgColor, border));
				}
				return false;
			}
		});
		return button;
	}

	/**
	 * 带有点击效果的按钮
	 * @param textColor 文本颜色
	 * @param textSize 文本大小
	 * @param bgHighlightColor 点击时的背景颜色
	 */
	protected Button newPressableButton(boolean drawable, String text, int textColor, int textSize, float width,
			int shapeType, final int bgColor, final int border, final int bgHighlightColor) {
		// Built through newStyledButton, then its touch listener is replaced: a view holds one
		// touch listener, so only the one below runs. That listener keeps the border colour while
		// pressed.
		final Button button = newStyledButton(drawable, text, textColor, textSize, width, shapeType, bgColor, border,
				bgHighlightColor);
		// Buttons that carry a drawable get SIZE_SMALL_PLUS vertical padding instead of
		// SIZE_MEDIUM_SMALL.
		if (drawable) {
			button.setPadding(ThemeStyle.SIZE_MEDIUM_SMALL, ThemeStyle.SIZE_SMALL_PLUS, ThemeStyle.SIZE_MEDIUM_SMALL,
					ThemeStyle.SIZE_SMALL_PLUS);
		}

		button.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 按下
					button.setBackgroundDrawable(ShapeBorderDrawable.createShape(ShapeType.ROUND_RECT, bgHighlightColor, border));
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					// 弹起
					button.setBackgroundDrawable(ShapeBorderDrawable.createShape(ShapeType.ROUND_RECT, bgColor, border));
				}
				return false;
			}
		});
		return button;
	}

	protected Button newIconButton(String text, int textColor, Drawable drawable, float width, int bgColor,
			int borderColor, int bgHighlightColor, OnClickListener l) {
		// buttonWidth treats width as a fraction of the short edge; it is used only to place the
		// icon.
		int buttonWidth = (int) (width * (landscape ? ThemeStyle.screenHeight : ThemeStyle.screenWidth));
		int textWidth = measureTextWidth(text);
		// 按钮
		Button button = newPressableButton(false, text, textColor, ThemeStyle.FONT_LARGE, width,
				ShapeType.ROUND_RECT, bgColor, borderColor, bgHighlightColor);
		// The icon is set as the left compound drawable, with its bounds shifted right toward the
		// centred text. minX is half the free space beside the text minus twice the icon's
		// intrinsic width. For an 800-pixel button, 200-pixel text and a 40-pixel icon, minX = 300
		// - 80 = 220. A null drawable leaves a plain text button.
		if (drawable != null) {
			int minX = (buttonWidth - textWidth) / 2 - drawable.getIntrinsicWidth() * 2;
			int minY = 0;
			drawable.setBounds(minX, minY, minX + drawable.getMinimumWidth(), minY + drawable.getMinimumHeight());
			button.setCompoundDrawables(drawable, null, null, null);
		}
		button.setOnClickListener(l);
		return button;
	}

	/**
	 * 文本输入框
	 * @param hint 提示text
	 * @param width 输入框宽度
	 * @param type 输入类型
	 */
	protected EditText newEditText(String hint, float width, int type, int singleLine, boolean useDefaultStyle) {
		// useDefaultStyle selects the rounded light border from newThemedEditText. Otherwise the
		// field gets a transparent background, with the same width rule, colours, font and
		// padding.
		if (useDefaultStyle) {
			return newThemedEditText(hint, width, type, singleLine);
		} else {
			final EditText editText = ViewHelper.createEditText(mContext, hint, width, type, new ColorDrawable(
					Color.TRANSPARENT));
			int editTextWidth = LayoutParams.WRAP_CONTENT;
			if (width < 1 && width > 0) {
				editTextWidth = (int) (width * (landscape ? ThemeStyle.screenHeight : ThemeStyle.screenWidth));
			} else if (width >= 1) {
				editTextWidth = LayoutParams.MATCH_PARENT;
			}
			editText.setLayoutParams(new LinearLayout.LayoutParams(editTextWidth, LayoutParams.WRAP_CONTENT));
			editText.setHintTextColor(ThemeStyle.DIVIDER_GRAY);
			editText.setTextColor(ThemeStyle.TEXT_DARK);
			editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ThemeStyle.FONT_NORMAL);
			editText.setPadding(ThemeStyle.SIZE_LARGE_SMALL, ThemeStyle.SIZE_LARGE_SMALL, ThemeStyle.SIZE_LARGE_SMALL,
					ThemeStyle.SIZE_LARGE_SMALL);
			return editText;
		}

	}

	protected EditText newThemedEditText(String hint, float width, int type, int singleLine) {
		// The rounded BG_LIGHT fill with a BORDER_LIGHT edge is passed to ViewHelper as the
		// background. The width rule matches newStyledButton.
		final EditText editText = ViewHelper.createEditText(mContext, hint, width, type, ShapeBorderDrawable
				.createShape(ShapeType.ROUND_RECT, ThemeStyle.BG_LIGHT, ThemeStyle.BORDER_LIGHT));
		int editTextWidth = LayoutParams.WRAP_CONTENT;
		if (width < 1 && width > 0) {
			editTextWidth = (int) (width * (landscape ? ThemeStyle.screenHeight : ThemeStyle.screenWidth));
		} else if (width >= 1) {
			editTextWidth = LayoutParams.MATCH_PARENT;
		}
		editText.setLayoutParams(new LinearLayout.LayoutParams(editTextWidth, LayoutParams.WRAP_CONTENT));
		editText.setHintTextColor(ThemeStyle.DIVIDER_GRAY);
		editText.setTextColor(ThemeStyle.TEXT_DARK);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ThemeStyle.FONT_NORMAL);
		editText.setPadding(ThemeStyle.SIZE_LARGE_SMALL, ThemeStyle.SIZE_LARGE_SMALL, ThemeStyle.SIZE_LARGE_SMALL,
				ThemeStyle.SIZE_LARGE_SMALL);
		return editText;
	}

	/**
	 * Builds a marker row: a 1-pixel-wide PURPLE_TINT bar of SIZE_BIG height, a gap, the label,
	 * and another gap. It then passes that row to wrapInputField. The gaps are SIZE_MEDIUM_SMALL
	 * in landscape and SIZE_LARGE_SMALL in portrait.
	 */
	protected LinearLayout newLabeledInput(EditText editText, TextView labelView) {
		// 文字前的标记
		LinearLayout markerLayout = newLinearLayout(false, false, Gravity.CENTER_VERTICAL, 0);
		markerLayout.addView(newColorBlock(1, ThemeStyle.SIZE_BIG, ThemeStyle.PURPLE_TINT));
		markerLayout.addView(newSpacer(false, 0, landscape ? ThemeStyle.SIZE_MEDIUM_SMALL
				: ThemeStyle.SIZE_LARGE_SMALL));
		markerLayout.addView(labelView);
		markerLayout.addView(newSpacer(false, 0, landscape ? ThemeStyle.SIZE_MEDIUM_SMALL
				: ThemeStyle.SIZE_LARGE_SMALL));
		return wrapInputField(editText, markerLayout);
	}

	/**
	 * Frames the input in a rounded row 0.75 of the short edge wide (810 pixels on a 1080 edge).
	 * The input sits in a weight-1 layout added first, so it takes the leftover width, and
	 * leftView is placed after it at the right end of the row.
	 */
	protected LinearLayout wrapInputField(EditText inputView, View leftView) {
		// Div框
		LinearLayout outerLayout = newLinearLayout(false, true, Gravity.CENTER_VERTICAL, 0);
		((LinearLayout.LayoutParams) outerLayout.getLayoutParams()).width = (int) (0.75 * (landscape ? ThemeStyle.screenHeight
				: ThemeStyle.screenWidth));
		outerLayout.setBackgroundDrawable(ShapeBorderDrawable.createShape(ShapeType.ROUND_RECT, ThemeStyle.BG_LIGHT,
				ThemeStyle.BORDER_LIGHT));
		// 输入框
		LinearLayout inputLayout = newLinearLayout(false, true, Gravity.LEFT, 0);
		((LinearLayout.LayoutParams) inputLayout.getLayoutParams()).weight = 1;
		inputLayout.addView(inputView);
		outerLayout.addView(inputLayout);
		outerLayout.addView(leftView);
		return outerLayout;
	}

	protected TextView newTextView(String text, int textColor, int pressColor, int fontSize) {
		return ViewHelper.createTextView(mContext, text, textColor, pressColor, fontSize);
	}

	// 文本
	protected TextView newTextViewSimple(String text, int textColor, int fontSize) {
		// The same colour is passed for normal and pressed states, so the text does not change on
		// touch.
		return newTextView(text, textColor, textColor, fontSize);
	}

	// 含有监听的文本
	protected TextView newClickableTextView(String text, int textColor, int pressColor, int fontSize,
			OnClickListener listener) {
		return ViewHelper.createLinkTextView(mContext, text, textColor, pressColor, fontSize, listener);
	}

	protected TextView newTextViewWithSpans(String text, int textColor, int textSize, UnderlineUrlSpan... spans) {
		return ViewHelper.createLinkedTextView(mContext, text, textColor, textSize, spans);
	}

	/**
	 * Callers pass colour 0, which is fully transparent in ARGB, to get an empty gap of the given
	 * size.
	 */
	protected LinearLayout newSpacer(boolean horizontal, int color, int size) {
		return ViewHelper.createColorLayout(mContext, horizontal, color, size);
	}

	/**
	 * Fixed-size block in pixels filled with one colour, used for the 1-pixel marker and separator
	 * bars.
	 */
	protected LinearLayout newColorBlock(int width, int height, int color) {
		LinearLayout layout = new LinearLayout(mContext);
		layout.setLayoutParams(new LayoutParams(width, height));
		layout.setBackgroundColor(color);
		return layout;
	}

	protected GradientDrawable createShapeDrawable() {
		return new GradientDrawable();
	}

	/**
	 * Builds a RelativeLayout SIZE_BOX high with up to three parts. A back link sits on the left
	 * when hasBack is set. A centred title follows: with hasLogo it shows logo, separator and
	 * smaller grey text, otherwise larger dark text. A close icon sits on the right only when
	 * hasClose is set and l is non-null. The back link always calls goBack and never l; l is wired
	 * only to the close icon.
	 */
	protected RelativeLayout newTitleBar(String text, boolean hasBack, boolean hasLogo, boolean hasClose,
			OnClickListener l) {
		// 图标
		final ImageView logoView = newImageView("qb_title_logo", ThemeStyle.SIZE_BANNER, ThemeStyle.SIZE_MARGIN);
		// 返回和关闭按钮
		final ImageView backView = newIconView("qb_title_back");
		final ImageView closeView = newIconView("qb_title_close");

		// 标题栏主体
		RelativeLayout.LayoutParams layoutParams;
		RelativeLayout titleBar = new RelativeLayout(mContext);
		titleBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ThemeStyle.SIZE_BOX));
		titleBar.setPadding(ThemeStyle.SIZE_BIG, 0, ThemeStyle.SIZE_BIG, 0);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);

		// 返回按钮
		if (hasBack) {
			final TextView backTextView = newTextViewSimple("返回", ThemeStyle.GRAY_MEDIUM, ThemeStyle.FONT_NORMAL);
			LinearLayout leftLayout = alignViews(TextAlign.ALIGN_LEFT, false, ThemeStyle.spacingS, backView,
					backTextView);
			layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			leftLayout.setLayoutParams(layoutParams);
			leftLayout.setGravity(Gravity.CENTER_VERTICAL);

			leftLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					goBack();
				}
			});

			// Only swaps the arrow image and the text colour; returning false lets the click
			// listener above still run goBack.
			leftLayout.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// 按下
						backView.setImageDrawable(getDrawable("qb_title_back_down"));
						backTextView.setTextColor(ThemeStyle.TEXT_MUTED);
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						// 弹起
						backView.setImageDrawable(getDrawable("qb_title_back"));
						backTextView.setTextColor(ThemeStyle.GRAY_MEDIUM);
					}
					return false;
				}
			});
			titleBar.addView(leftLayout);
		}

		// 中间标题布局
		RelativeLayout centerLayout = new RelativeLayout(mContext);
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		centerLayout.setLayoutParams(layoutParams);

		LinearLayout separatorView = newColorBlock(1, ThemeStyle.SIZE_TITLE, ThemeStyle.PURPLE_TINT);
		// 标题栏文字
		TextView textView = newTextViewSimple(text, hasLogo ? ThemeStyle.TEXT_GRAY : ThemeStyle.TEXT_DARK,
				hasLogo ? ThemeStyle.FONT_MEDIUM : ThemeStyle.FONT_XLARGE);
		if (hasLogo) {
			// RelativeLayout rules refer to siblings by id, so the RIGHT_OF rule below finds the
			// logo through this id 1 inside centerLayout.
			logoView.setId(1);
			centerLayout.addView(logoView);

			LinearLayout centerTitleLayout = new LinearLayout(mContext);
			layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			centerTitleLayout.setLayoutParams(layoutParams);
			centerTitleLayout.addView(newSpacer(false, 0, ThemeStyle.SIZE_SMALL));
			centerTitleLayout.addView(separatorView);
			centerTitleLayout.addView(newSpacer(false, 0, ThemeStyle.SIZE_SMALL));
			centerTitleLayout.addView(textView);

			centerLayout.addView(centerTitleLayout);
		} else {
			centerLayout.addView(textView);
		}

		titleBar.addView(centerLayout);

		// 关闭按钮
		if (hasClose && l != null) {
			closeView.setOnClickListener(l);
			closeView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// 按下
						closeView.setImageDrawable(getDrawable("qb_title_close_down"));
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						// 弹起
						closeView.setImageDrawable(getDrawable("qb_title_close"));
					}
					return false;
				}
			});
			layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Pinned to the right edge and vertically centred within the title bar's padding.
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			closeView.setLayoutParams(layoutParams);
			titleBar.addView(closeView);
		}
		return titleBar;
	}

	/**
	 * Full-width row 2 pixels high holding a MyDashedView drawn in DIVIDER_GRAY.
	 */
	protected LinearLayout createDivider() {
		LinearLayout layout = newLinearLayout(false, true, Gravity.CENTER, 0);
		((LinearLayout.LayoutParams) layout.getLayoutParams()).height = 2;
		layout.addView(new MyDashedView(this.mContext, ThemeStyle.DIVIDER_GRAY, 2));
		return layout;
	}

	/**
	 * Looks up an image by name in two places: first a ResourceCache bitmap, passed through
	 * ScaledImage and wrapped as a BitmapDrawable, then ScreenUtils.getDrawable. Returns null when
	 * neither finds it, and callers such as the title bar touch listeners pass that result
	 * straight to setImageDrawable.
	 */
	protected Drawable getDrawable(String name) {
		Bitmap bitmap = ResourceCache.loadImage(mContext, name);
		if (bitmap != null) {
			ScaledImage imgZoom = new ScaledImage(bitmap);
			return new BitmapDrawable(mContext.getResources(), imgZoom.getBitmap());
		} else {
			Drawable drawable = ScreenUtils.getDrawable(name);
			if (drawable != null) {
				return drawable;
			}
		}
		return null;
	}

	protected ImageView newIconView(String name) {
		return loadImageView(name, false);
	}

	/**
	 * Never returns null. If getDrawable finds nothing and allowFallback is set, it tries
	 * ScaledImage.fromOpeningAnimation and prints any exception. In every other failing case it
	 * returns an empty ImageView. newIconView passes false, so it skips the fallback.
	 */
	protected ImageView loadImageView(String name, boolean allowFallback) {
		final Drawable drawable = getDrawable(name);

		if (drawable != null) {
			final ImageView imageView = new ImageView(mContext);
			imageView.setImageDrawable(drawable);
			return imageView;
		} else if (allowFallback) {
			try {
				ScaledImage image = ScaledImage.fromOpeningAnimation(name);
				if (image != null) {
					ImageView imageView = new ImageView(mContext);
					imageView.setImageBitmap(image.getBitmap());
					return imageView;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return new ImageView(mContext);
	}

	protected ImageView newImageView(String name, int width, int height) {
		ImageView imageView = newIconView(name);
		if (imageView == null) {
			imageView = new ImageView(mContext);
		}
		imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		// FIT_XY stretches the image to exactly width by height pixels, ignoring its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		return imageView;
	}

	protected GradientDrawable createWhiteBackground() {
		// Near-opaque white (alpha 250 of 255) with 6-pixel corners; used as the panel background
		// in createPanel.
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setColor(Color.WHITE);
		gradientDrawable.setAlpha(250);
		gradientDrawable.setCornerRadius(6);
		return gradientDrawable;
	}

	protected GradientDrawable createDimBackground() {
		// Translucent black (alpha 100 of 255) with the same corners, drawn behind the loading
		// spinner and text.
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setColor(Color.BLACK);
		gradientDrawable.setAlpha(100);
		gradientDrawable.setCornerRadius(6);
		return gradientDrawable;
	}

	protected ScrollView createScrollView() {
		return ViewHelper.createScrollView(mContext, 1.0f);
	}

	// 测量文字宽度
	protected int measureTextWidth(String text) {
		return ViewHelper.measureTextWidth(text);
	}

	/**
	 * 显示加载Dialog
	 * @param loadingLine 加载中的文字
	 * @param cancelable 是否可取消
	 */
	public void showLoading(String loadingLine, boolean cancelable) {
		// Any open loading dialog is dismissed first, so loadingDialog refers to at most one
		// dialog. configureDialog runs before setContentView because requestWindowFeature must be
		// called before content is added. Any exception while building or showing is printed, and
		// in that case no dialog may appear.
		try {
			dismissLoading();
			LinearLayout layout = newLinearLayout(false, false, Gravity.CENTER, 2);
			// 加载中的布局
			LinearLayout loadingLayout = newLinearLayout(false, false, Gravity.CENTER, ThemeStyle.SIZE_PADDING);
			loadingLayout.setBackgroundDrawable(createDimBackground());

			// 加载中的图片
			ImageView loadingImageView = newIconView("qb_loading");
			loadingLayout.addView(loadingImageView);

			loadingLayout.addView(newSpacer(false, 0, ThemeStyle.SIZE_MEDIUM_SMALL));

			// 加载中的文字
			TextView textView = newTextViewSimple(loadingLine, Color.WHITE, ThemeStyle.FONT_NORMAL);
			loadingLayout.addView(textView);

			layout.addView(loadingLayout);

			// 设置加载图片动画
			RotateAnimation animation = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(2000);
			animation.setRepeatCount(RotateAnimation.INFINITE);
			loadingImageView.setAnimation(animation);
			animation.startNow();

			loadingDialog = new Dialog(mContext);
			configureDialog(loadingDialog);
			loadingDialog.setCancelable(cancelable);
			loadingDialog.setContentView(layout);
			loadingDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 隐藏加载Dialog
	 */
	public void dismissLoading() {
		// Clearing the field makes repeated calls harmless, which lets showLoading call this
		// unconditionally.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	protected void configureDialog(Dialog dialog) {
		// No title and a transparent window background, so only the content layout is visible.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Dim the window
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			dialog.getWindow().setDimAmount(0.5f);
		} else {
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
	}

	public void setParentObj(ViewStackDialog obj) {
		// Must be called before navigation: goBack and finish do nothing until it is set.
		this.viewStack = obj;
	}

	/** 隐藏键盘 */
	public void hideKeyboard(View view) {
		// Hides the soft keyboard attached to the given view's window; flag 0 requests no extra
		// hide options.
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 进入下一个显示的界面
	 * @param view
	 *            具体的界面
	 */
	protected void pushView(View view) {
		// The keyboard is hidden before the next page is pushed onto the stack.
		hideKeyboard(this);
		viewStack.pushView(view);
	}

	/** 退回上一界面 */
	protected void goBack() {
		if (viewStack != null) {
			hideKeyboard(this);
			// Pops this page, so the previous one on the stack shows again.
			viewStack.pop();
		}
	}

	/** 关闭弹窗 */
	protected void finish() {
		if (viewStack != null) {
			// Dismisses the whole stack dialog, not just this page.
			viewStack.dismiss();
		}
	}
}
