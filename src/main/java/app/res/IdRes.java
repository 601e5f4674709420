/*
 * Maps view names to fixed int ids declared as public static final int literals, so the compiler
 * copies each value into every class that reads it, and a changed value reaches callers only once
 * they are recompiled. The class holds no state and runs no code. Its values lie between
 * 2131296273 and 2131297370, a range that no LayoutRes or StringRes value falls in, and no two
 * constants here share a value. Names such as motion_button, finish and interval also appear in
 * StringRes with other values. Both are plain int, so the compiler cannot catch a use of the wrong
 * class.
 */
package app.res;

/** 
Constants for view ids in layout xml files.
*/
public final class IdRes{
	/**
	 * lxkCaptureFragment sits apart from the sorted block below, yet its value 2131296800 falls
	 * between list_item (2131296749) and media_actions (2131296829), just where its name sorts.
	 */
	public static final int lxkCaptureFragment = 2131296800;

	/**
	 * In this block the names run in ASCII order and the values rise with them, from action0 at
	 * 2131296324 to wrap_content at 2131297370. The sequence skips numbers, for example from
	 * action_divider 2131296334 to action_image 2131296336, so neighbouring names need not hold
	 * neighbouring values.
	 */
	public static final int action0 = 2131296324;
	public static final int action_bar = 2131296325;
	public static final int action_bar_activity_content = 2131296326;
	public static final int action_bar_container = 2131296327;
	public static final int action_bar_root = 2131296328;
	public static final int action_bar_spinner = 2131296329;
	public static final int action_bar_subtitle = 2131296330;
	public static final int action_bar_title = 2131296331;
	public static final int action_container = 2131296332;
	public static final int action_context_bar = 2131296333;
	public static final int action_divider = 2131296334;
	public static final int action_image = 2131296336;
	public static final int action_menu_divider = 2131296337;
	public static final int action_menu_presenter = 2131296338;
	public static final int action_mode_bar = 2131296339;
	public static final int action_mode_bar_stub = 2131296340;
	public static final int action_mode_close_button = 2131296341;
	public static final int action_selection_activity_finish = 2131296342;
	public static final int action_text = 2131296344;
	public static final int actions = 2131296345;
	public static final int activity_chooser_view_content = 2131296346;
	public static final int add = 2131296347;
	public static final int alertTitle = 2131296357;
	public static final int async = 2131296371;
	public static final int blocking = 2131296384;
	public static final int buttonPanel = 2131296418;
	public static final int cancel_action = 2131296428;
	public static final int checkbox = 2131296444;
	public static final int chronometer = 2131296447;
	public static final int contentPanel = 2131296469;
	public static final int custom = 2131296485;
	public static final int customPanel = 2131296487;
	public static final int decor_content_parent = 2131296500;
	public static final int default_activity_button = 2131296501;
	public static final int edit_query = 2131296539;
	public static final int end_padder = 2131296548;
	public static final int expand_activities_button = 2131296561;
	public static final int expanded_menu = 2131296562;
	public static final int forever = 2131296604;
	public static final int fragmentContainer = 2131296615;
	public static final int home = 2131296632;
	public static final int icon = 2131296636;
	public static final int icon_group = 2131296637;
	public static final int image = 2131296642;
	public static final int info = 2131296655;
	public static final int italic = 2131296663;
	/**
	 * line1 and line3 hold consecutive values, 2131296734 and 2131296735, with no line2 between
	 * them.
	 */
	public static final int line1 = 2131296734;
	public static final int line3 = 2131296735;
	public static final int linearLayout1 = 2131296737;
	public static final int listMode = 2131296746;
	public static final int list_item = 2131296749;
	public static final int media_actions = 2131296829;
	public static final int message = 2131296843;
	public static final int motionBarLabels = 2131296855;
	public static final int multiply = 2131296882;
	public static final int none = 2131296900;
	public static final int normal = 2131296901;
	public static final int notification_background = 2131296902;
	public static final int notification_main_column = 2131296903;
	public static final int notification_main_column_container = 2131296904;
	public static final int parentPanel = 2131296923;
	public static final int progress_circular = 2131296959;
	public static final int progress_horizontal = 2131296960;
	public static final int radio = 2131296965;
	public static final int redo = 2131296968;
	public static final int right_icon = 2131296976;
	public static final int right_side = 2131296977;
	public static final int saveImageButton = 2131297012;
	public static final int screen = 2131297024;
	public static final int scrollIndicatorDown = 2131297026;
	public static final int scrollIndicatorUp = 2131297027;
	public static final int scrollView = 2131297028;
	public static final int search_badge = 2131297031;
	public static final int search_bar = 2131297032;
	public static final int search_button = 2131297034;
	public static final int search_close_btn = 2131297035;
	public static final int search_edit_frame = 2131297036;
	public static final int search_go_btn = 2131297037;
	public static final int search_mag_icon = 2131297038;
	public static final int search_plate = 2131297039;
	public static final int search_src_text = 2131297040;
	public static final int search_voice_btn = 2131297054;
	public static final int select_dialog_listview = 2131297061;
	public static final int shortcut = 2131297069;
	public static final int spacer = 2131297096;
	public static final int split_action_bar = 2131297104;
	/**
	 * src_atop, src_in and src_over take 2131297108 to 2131297110 in that order, which matches
	 * their name order.
	 */
	public static final int src_atop = 2131297108;
	public static final int src_in = 2131297109;
	public static final int src_over = 2131297110;
	public static final int status_bar_latest_event_content = 2131297122;
	public static final int submenuarrow = 2131297126;
	public static final int submit_area = 2131297127;
	public static final int tabMode = 2131297134;
	public static final int text = 2131297153;
	public static final int text2 = 2131297155;
	public static final int textSpacerNoButtons = 2131297157;
	public static final int textSpacerNoTitle = 2131297158;
	public static final int time = 2131297192;
	public static final int title = 2131297193;
	public static final int titleDividerNoCustom = 2131297194;
	public static final int title_template = 2131297195;
	public static final int toggle_display = 2131297199;
	public static final int toolbar = 2131297204;
	public static final int topPanel = 2131297207;
	public static final int uniform = 2131297335;
	public static final int up = 2131297337;
	public static final int wrap_content = 2131297370;

	/**
	 * This group and the ones after it are not in name order, yet their values fit into the span
	 * of the block above. toolsLayout at 2131297205 lies between toolbar (2131297204) and topPanel
	 * (2131297207), and RelativeLayoutlabWheel at 2131296273 sits below action0 because uppercase
	 * R sorts before lowercase a.
	 */
	public static final int toolsLayout = 2131297205;
	public static final int controlLayout = 2131296471;
	public static final int RelativeLayoutlabWheel = 2131296273;
	public static final int flashLayout = 2131296594;

	public static final int whiteBalanceText = 2131297359;
	public static final int whiteBalanceWheel = 2131297360;
	/**
	 * motionBarValue (2131296856) follows motionBarLabels (2131296855) from the sorted block, and
	 * dampBarValue (2131296491) follows dampBar (2131296490) declared further down, so related
	 * names are spread across groups.
	 */
	public static final int motionBarValue = 2131296856;
	public static final int dampBarValue = 2131296491;
	public static final int flashMode = 2131296597;

	/**
	 * redo_autocrop here (2131296969) is a separate constant from redo (2131296968) above and from
	 * menu_redo_autocrop (2131296839) below, and each name maps to its own value.
	 */
	public static final int resetWhiteBalanceBtn = 2131296970;
	public static final int toggle_crop_mode = 2131297198;
	public static final int set_crop_to_corners = 2131297064;
	public static final int crop_rotate_90cw = 2131296483;
	public static final int redo_autocrop = 2131296969;
	public static final int startWhiteBalanceBtn = 2131297119;
	public static final int stopWhiteBalanceBtn = 2131297124;
	public static final int cancel_crop_btn = 2131296430;
	public static final int crop_finish = 2131296481;
	/**
	 * finish (2131296583) and crop_finish (2131296481) are distinct ids, and StringRes.finish
	 * holds 2131821122, so a view lookup has to take this one from IdRes.
	 */
	public static final int finish = 2131296583;
	public static final int camera_capture = 2131296427;
	public static final int img_rotate_button = 2131296650;

	public static final int cam_switch_icon = 2131296424;
	/**
	 * batch_capture_button, batch_icon_off and batch_icon_on take 2131296379 to 2131296381 in that
	 * order, since "off" sorts before "on".
	 */
	public static final int batch_capture_button = 2131296379;
	public static final int batch_icon_off = 2131296380;
	public static final int batch_icon_on = 2131296381;

	public static final int cameraLayout = 2131296426;

	public static final int cropImageView = 2131296480;
	public static final int countdownView = 2131296476;

	/**
	 * crop_frame_id (2131296482) and crop_text_id (2131296484) bracket crop_rotate_90cw
	 * (2131296483) from an earlier group.
	 */
	public static final int crop_frame_id = 2131296482;

	public static final int crop_text_id = 2131296484;

	public static final int imageViewImage = 2131296645;

	public static final int interval = 2131296658;

	/**
	 * motion (2131296853) and motionBar (2131296854) come just before motionBarLabels and
	 * motionBarValue, and motion_button (2131296858) follows them. StringRes declares motion and
	 * motion_button too, with unrelated values.
	 */
	public static final int motionBar = 2131296854;
	public static final int dampBar = 2131296490;
	public static final int motion = 2131296853;

	/**
	 * flashLayout, flashList, flashMenuTriangle, flashMode and flash_icon form the run 2131296594
	 * to 2131296598, although they are declared in four separate groups.
	 */
	public static final int flashList = 2131296595;

	public static final int flash_icon = 2131296598;
	public static final int flashMenuTriangle = 2131296596;
	public static final int motion_button = 2131296858;
	public static final int antishake_button = 2131296363;

	public static final int promptText = 2131296962;

	public static final int ok_button = 2131296907;

	public static final int opt_img_view = 2131296910;

	/**
	 * The menu_ ids run from 2131296836 (menu_cam_antishake) to 2131296842
	 * (menu_switch_crop_method) in name order, not in the order they are declared here.
	 */
	public static final int menu_cam_motion_UI = 2131296837;
	public static final int menu_cam_antishake = 2131296836;
	public static final int menu_redo_autocrop = 2131296839;
	public static final int menu_switch_crop_method = 2131296842;
	public static final int menu_crop_rotate_90cw = 2131296838;
	public static final int menu_reset_color = 2131296840;
	public static final int menu_set_to_corners = 2131296841;
	
	/**
	 * white_balance_on (2131297363) is declared before white_balance_off (2131297362) but holds
	 * the larger value, because "on" sorts after "off".
	 */
	public static final int white_balance_button = 2131297361;
	public static final int white_balance_on = 2131297363; 
	public static final int white_balance_off = 2131297362; 
	
	/**
	 * adv_menu_list (2131296354) and advmenu_button (2131296355) differ by one underscore in the
	 * prefix, so a slip between similar names still compiles and returns another view's id.
	 */
	public static final int adv_menu_list = 2131296354;
	public static final int advmenu_button = 2131296355;

	/**
	 * cam_button1 (2131296423) sits just below cam_switch_icon (2131296424), and back_to_cam
	 * (2131296376) just below batch_capture_button (2131296379).
	 */
	public static final int cam_button1 = 2131296423;
	public static final int back_to_cam = 2131296376;
}
