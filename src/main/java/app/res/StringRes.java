/*
 * Maps string names to fixed int ids as compile-time constants, which callers inline when they are
 * compiled. The class holds no state and runs no code. Its values lie between 2131820888 and
 * 2131821721, apart from the ranges of IdRes and LayoutRes. Declaration order follows no numeric
 * order: waiting_for_stable (2131821691) comes before waiting_for_focus (2131821690).
 */
package app.res;

/**
 * Constants for ids in string value files.
*/
public final class StringRes{

/**
 * mobileimaging_version_name holds 2131821307, between min_diff (2131821306) and motion
 * (2131821309), so here too the values rise with the ASCII order of the names.
 */
public static final int mobileimaging_version_name = 2131821307;


   public static final int app_name = 2131820956;
public static final int img_desc = 2131821195;
public static final int opt_img_desc = 2131821388;
public static final int defaultloc = 2131821057;
/**
 * bg (2131820965), fg (2131821107) and fg_only (2131821108) show the same rule, with fg_only one
 * above fg.
 */
public static final int bg = 2131820965;
public static final int fg = 2131821107;
public static final int fg_only = 2131821108;
public static final int mask_only = 2131821254;
public static final int cancel = 2131820994;
public static final int frame = 2131821128;
public static final int min_diff = 2131821306;
public static final int factor = 2131821102;
public static final int adj_params = 2131820936;
public static final int adv_menu_button = 2131820937;
public static final int adv_menu_listbutton = 2131820938;
public static final int corrected_img = 2131821046;
public static final int orig_img = 2131821392;
public static final int show_img = 2131821644;
public static final int stats = 2131821663;
public static final int camera_selector = 2131820993;
public static final int cam_shake = 2131820987;
/**
 * This motion_button (2131821310) is not IdRes.motion_button (2131296858). Both are plain int, so
 * passing one where the other is meant still compiles.
 */
public final static int motion_button = 2131821310;
public static final int cam_antishake = 2131820983;
public static final int antishake_button = 2131820955;
public final static int capture_title = 2131821001;

public final static int quad_crop_mode = 2131821552;
public final static int rect_crop_mode = 2131821555;


    public final static int taking_picture = 2131821669;
    public final static int waiting_for_stable = 2131821691;
    public final static int waiting_for_focus = 2131821690;
    public final static int processing = 2131821548;
    public final static int processing_wait = 2131821549;
    public static final int loading_wait = 2131821226;

    /**
     * sauv_win (2131821575) sits below save (2131821576) because "sau" sorts before "sav".
     * save_cleaned, declared near the end, holds 2131821578, between save_as and save_img.
     */
    public final static int save= 2131821576;
    public final static int save_as = 2131821577;
    public final static int save_img = 2131821579;
    public final static int save_jpg = 2131821580;
    public final static int save_pdf = 2131821581;
    public final static int sauv_win = 2131821575;
    public final static int retry= 2131821573;
    public final static int choose = 2131821007;
    public final static int settings = 2131821631;

    public final static int capture = 2131820997;

    /**
     * batch_capture_on (2131820964) is declared first but holds the larger value of the pair.
     */
    public final static int batch_capture_on = 2131820964;
    public final static int batch_capture_off = 2131820963;


    /**
     * The white_balance_ strings run from off (2131821716) through on, reset and text (2131821719)
     * by name.
     */
    public final static int white_balance_text= 2131821719;
    public final static int white_balance_on = 2131821717;
    public final static int white_balance_off = 2131821716;
    public final static int white_balance_reset= 2131821718;

    public final static int set_to_corners = 2131821630;
    public final static int switch_crop_method= 2131821668;
    public final static int redo_autocrop= 2131821556;
    public final static int reset_color = 2131821565;
    public final static int cam_motion_UI = 2131820986;
    public final static int crop_rotate_90cw= 2131821049;

    public final static int finish= 2131821122;


    /**
     * flashMenuTriangle here is 2131821123, while IdRes.flashMenuTriangle is 2131296596.
     */
    public final static int flashMenuTriangle=2131821123;
    /**
     * Declarations alternate camLED_ and led_ names, but the values form two separate runs:
     * camLED_ from 2131820979 to 2131820982 and led_ from 2131821215 to 2131821219.
     */
    public final static int camLED_auto= 2131820979;
    public final static int led_auto_flash = 2131821215;
    public final static int led_auto_torch= 2131821216;
    public final static int camLED_off= 2131820981;
    public final static int led_flash_off = 2131821217;
    public final static int camLED_flash= 2131820980;
    public final static int led_force_flash= 2131821218;
    public final static int camLED_torch= 2131820982;
    public final static int led_force_torch= 2131821219;

    /**
     * interval here (2131821199) differs from IdRes.interval (2131296658).
     */
    public final static int motion = 2131821309;
    public final static int damping = 2131821050;
    public final static int interval = 2131821199;


    public final static int no_selections = 2131821381;

    /**
     * crop_done (2131821047) lies below crop_prompt (2131821048), and crop_rotate_90cw
     * (2131821049) follows them.
     */
    public final static int crop_prompt= 2131821048;
    public final static int crop_done= 2131821047;

    public final static int selection_prompt= 2131821616;

    /**
     * cam_doubletake_off (2131820984) and cam_doubletake_on (2131820985) lie below cam_switch_icon
     * (2131820988), with cam_motion_UI and cam_shake between them.
     */
    public final static int cam_switch_icon=2131820988;
    public final static int cam_doubletake_off=2131820984;
    public final static int cam_doubletake_on=2131820985;

	/**
	 * The abc_ block skips numbers, for example from abc_capital_on (2131820895) to
	 * abc_search_hint (2131820906).
	 */
	public static final int abc_action_bar_home_description = 2131820888;
	public static final int abc_action_bar_up_description = 2131820889;
	public static final int abc_action_menu_overflow_description = 2131820890;
	public static final int abc_action_mode_done = 2131820891;
	public static final int abc_activity_chooser_view_see_all = 2131820892;
	public static final int abc_activitychooserview_choose_application = 2131820893;
	public static final int abc_capital_off = 2131820894;
	public static final int abc_capital_on = 2131820895;
	public static final int abc_search_hint = 2131820906;
	public static final int abc_searchview_description_clear = 2131820907;
	public static final int abc_searchview_description_query = 2131820908;
	public static final int abc_searchview_description_search = 2131820909;
	public static final int abc_searchview_description_submit = 2131820910;
	public static final int abc_searchview_description_voice = 2131820911;
	public static final int abc_shareactionprovider_share_with = 2131820912;
	public static final int abc_shareactionprovider_share_with_application = 2131820913;
	public static final int abc_toolbar_collapse_description = 2131820914;
	public static final int aeaflock = 2131820939;
	public static final int back = 2131820962;
	public static final int contrast = 2131821039;
	public static final int delete = 2131821058;
	public static final int dismiss = 2131821067;
	public static final int flash_icon = 2131821124;
	public static final int flash_mode = 2131821125;
	public static final int focus = 2131821126;
	public static final int no = 2131821376;
	public static final int open_PDF = 2131821385;
	public static final int rotate_img = 2131821574;
	public static final int save_cleaned = 2131821578;

	public static final int search_menu_title = 2131821607;
	public static final int select_status = 2131821614;
	public static final int select_view_label = 2131821615;
	/**
	 * reset (2131821564) is declared last in its group yet lies just below reset_color
	 * (2131821565).
	 */
	public static final int reset = 2131821564;

	public static final int status_bar_notification_info_overflow = 2131821664;
	/**
	 * yes holds 2131821721, the highest string id in this class.
	 */
	public static final int yes = 2131821721;
}
