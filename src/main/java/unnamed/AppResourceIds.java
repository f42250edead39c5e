/*
 * Groups fixed int ids for color resources under a nested Colors class so code can refer to them
 * by name, with each name mapped to its own id.
 */
package unnamed;

/**
 * Resource ids used by the application.
 */
public final class AppResourceIds
{

	/**
	 * These are compile-time constants, so callers inline the values and must be recompiled if an
	 * id here changes.
	 */
	public static final class Colors
	{
	public static final int actionbar_bg_blue = 0x7f0b0000;
	public static final int common_action_bar_splitter = 0x7f0b0006;
	public static final int common_signin_btn_dark_text_default = 0x7f0b0007;
	public static final int common_signin_btn_dark_text_disabled = 0x7f0b0008;
	public static final int common_signin_btn_dark_text_focused = 0x7f0b0009;
	public static final int common_signin_btn_dark_text_pressed = 0x7f0b000a;
	public static final int common_signin_btn_default_background = 0x7f0b000b;
	public static final int common_signin_btn_light_text_default = 0x7f0b000c;
	public static final int common_signin_btn_light_text_disabled = 0x7f0b000d;
	public static final int common_signin_btn_light_text_focused = 0x7f0b000e;
	public static final int common_signin_btn_light_text_pressed = 0x7f0b000f;
	public static final int common_signin_btn_text_dark = 0x7f0b0024;
	public static final int common_signin_btn_text_light = 0x7f0b0025;
	}
}
