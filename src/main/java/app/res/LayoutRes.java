/*
 * Holds four layout ids as compile-time int constants, which callers inline when compiled.
 */
package app.res;

/** 
Constants for layout resources.
*/
public final class LayoutRes{
	public static final int selection_menu = 2131623941;

	public static final int activity_white_balance = 2131623936;
	public static final int camera_controls = 2131623937;
	public static final int lxk_crop_activity = 2131623940;
}
