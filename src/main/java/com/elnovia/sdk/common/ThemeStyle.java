/*
 * Defines a fixed colour palette and a set of size values that are rescaled for the current
 * screen. init() first resets every size to its base value with restore(), then lets
 * UiDimens.init() prepare the inherited scale, then multiplies each SIZE_ field by that scale.
 * This order keeps repeated init() calls from compounding. Neither method touches the FONT_ values
 * or the colours.
 */
package com.elnovia.sdk.common;

import android.graphics.Color;

import com.elnovia.core.ui.UiDimens;

/**
 *
 * 主题
 */
public class ThemeStyle extends UiDimens {

    /**
     * Colours are parsed once at class load; Color.parseColor throws on a malformed string, which
     * would fail class initialization.
     */
    public static final int TEXT_GRAY = Color.parseColor("#90909B");

    public static final int BG_LIGHT = Color.parseColor("#f8f9fb");

    public static final int BORDER_LIGHT = Color.parseColor("#e8e8f2");
    
    public static final int PURPLE_TINT = Color.parseColor("#e4dfee");
    
    public static final int GRAY_MEDIUM = Color.parseColor("#c0c0cf");

	public static final int TEXT_DARK = Color.parseColor("#35353F");

	public static final int DIVIDER_GRAY = Color.parseColor("#CCCCDB");

    public static final int COLOR_BLUE = Color.parseColor("#306EFB");
    
    public static final int COLOR_ORANGE = Color.parseColor("#FF9600");
    
    public static final int COLOR_RED = Color.parseColor("#FB3D18");

    //入参高亮颜色
    public static final int ACCENT_ORANGE = Color.parseColor("#FF9600");


    //最近一次短信验证码获取提示
    public static final int COLOR_GREEN = Color.parseColor("#67A911");

    public static final int ORANGE_DARK = Color.parseColor("#f27800");

    public static final int RED_DARK = Color.parseColor("#d82300");
    
    public static final int ORANGE_TINT = Color.parseColor("#fff7eb");

    /** 按钮 hover/pressed 深蓝色 */
    public static final int BLUE_DARK = Color.parseColor("#1E4DB8");

    /** 操作标题 / 返回按钮浅橙色 */
    public static final int ORANGE_DEEP = Color.parseColor("#D15D00");

    /** 副标题 / 短信提示灰色 */
    public static final int TEXT_MUTED = Color.parseColor("#6A6A81");

    /** 灰色背景 (#eaecf0) */
    public static final int BG_GRAY = Color.parseColor("#eaecf0");

	/**
	 * Base sizes. After init() they hold scaled values, so code should read them only after init()
	 * has run.
	 */
	public static int SIZE_TINY = 7;
	
	public static int SIZE_SMALL = 8;
	
	public static int SIZE_SMALL_PLUS = 11;
	
	public static int SIZE_MEDIUM_SMALL = 13;
	
	public static int SIZE_MEDIUM = 14;
	
	public static int SIZE_MEDIUM_LARGE = 17;
	
    public static int SIZE_LARGE_SMALL = 18;
    
    public static int SIZE_LARGE_MEDIUM = 19;
	
	public static int SIZE_LARGE = 20;
	
	public static int SIZE_HEADER = 23;
	
	public static int SIZE_TITLE = 24;

	public static int SIZE_BIG = 27;
	
	public static int SIZE_XLARGE = 47;
	
	public static int SIZE_BUTTON_HEIGHT = 100;
	
	public static int SIZE_PADDING = 40;
    
    public static int SIZE_ICON = 56;

    public static int SIZE_BANNER = 97;
	
	public static int SIZE_MARGIN = 40;
	
	public static int SIZE_BOX = 76;

    /**
     * FONT_ sizes are left out of init() and restore() and keep these values whatever the scale.
     */
    public static int FONT_TINY = 10;
    
    public static int FONT_SMALL = 11;
	
	public static int FONT_NORMAL = 12;
	
	public static int FONT_MEDIUM = 13;
	
	public static int FONT_LARGE = 14;
	
	public static int FONT_XLARGE = 15;
	
	public static int FONT_HUGE = 16;

    public static void init() {
        restore();
        // scale
        UiDimens.init();

        // The cast truncates: with scale 1.5, SIZE_TINY 7 gives 10.5 and becomes 10, and
        // SIZE_PADDING 40 becomes 60. Without the restore() call above, a second init() would turn
        // 60 into 90.
        SIZE_TINY = (int) (scale * SIZE_TINY);
        SIZE_SMALL = (int) (scale * SIZE_SMALL);
        SIZE_SMALL_PLUS = (int) (scale * SIZE_SMALL_PLUS);
        SIZE_MEDIUM_SMALL = (int) (scale * SIZE_MEDIUM_SMALL);
        SIZE_MEDIUM = (int) (scale * SIZE_MEDIUM);
        SIZE_MEDIUM_LARGE = (int) (scale * SIZE_MEDIUM_LARGE);
        SIZE_LARGE_SMALL = (int) (scale * SIZE_LARGE_SMALL);
        SIZE_LARGE_MEDIUM = (int) (scale * SIZE_LARGE_MEDIUM);
        SIZE_LARGE = (int) (scale * SIZE_LARGE);
        SIZE_HEADER = (int) (scale * SIZE_HEADER);
        SIZE_TITLE = (int) (scale * SIZE_TITLE);
        SIZE_BIG = (int) (scale * SIZE_BIG);
        SIZE_XLARGE = (int) (scale * SIZE_XLARGE);

        SIZE_BUTTON_HEIGHT = (int) (scale * SIZE_BUTTON_HEIGHT);
        SIZE_PADDING = (int) (scale * SIZE_PADDING);
        SIZE_ICON = (int) (scale * SIZE_ICON);
        SIZE_BANNER = (int) (scale * SIZE_BANNER);
        SIZE_MARGIN = (int) (scale * SIZE_MARGIN);
        SIZE_BOX = (int) (scale * SIZE_BOX);
    }

    /**
     * These literals must stay equal to the field initialisers above. A size added to init()
     * without a reset here would be scaled again on every init() call.
     */
    public static void restore() {
        UiDimens.restore();

        SIZE_TINY = 7;
        SIZE_SMALL = 8;
        SIZE_SMALL_PLUS = 11;
        SIZE_MEDIUM_SMALL = 13;
        SIZE_MEDIUM = 14;
        SIZE_MEDIUM_LARGE = 17;
        SIZE_LARGE_SMALL = 18;
        SIZE_LARGE_MEDIUM = 19;
        SIZE_LARGE = 20;
        SIZE_HEADER = 23;
        SIZE_TITLE = 24;
        SIZE_BIG = 27;
        SIZE_XLARGE = 47;

        SIZE_BUTTON_HEIGHT = 100;
        SIZE_PADDING = 40;
        SIZE_ICON = 56;
        SIZE_BANNER = 97;
        SIZE_MARGIN = 40;
        SIZE_BOX = 76;
    }
}
