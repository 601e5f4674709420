/*
 * Declares a final class of public static final int constants that give fixed identifier numbers
 * to named elements, tags and short word-like values, with no methods or state of its own. Callers
 * only read fields; as compile-time constants the values are inlined into each referencing class
 * and can serve as case labels in a switch. The values rise strictly down the file, so every
 * constant has its own number. The whole range, 2131296257 to 2131297370, stays apart from the
 * numbers in StringIds.
 */
package app.resources2;

/**
 * Names are listed in case-sensitive character order with uppercase first, so BOTTOM_END through
 * TYPOGRAPHY_7 come before every lowercase name. The numbers follow that same order, so a
 * duplicate value would show up as a break in the rising sequence.
 */
public final class ViewIds {
    /**
     * BOTTOM_END and BOTTOM_START take 2131296257 and 2131296258, and the next constant jumps to
     * 2131296260. Values are therefore not dense and cannot be counted off by position in the
     * file.
     */
    public static final int BOTTOM_END = 2131296257;
    public static final int BOTTOM_START = 2131296258;
    /**
     * The three CompIconImageTextProgressbar_ values run from 2131296260 to 2131296262, and the
     * seven CompImageTextCell_ values continue from 2131296263 to 2131296269. A switch over one
     * group's constants therefore never matches a value from the other group.
     */
    public static final int CompIconImageTextProgressbar_ModeSingleTextNoImage = 2131296260;
    public static final int CompIconImageTextProgressbar_ModeSingleTextOneEndImage = 2131296261;
    public static final int CompIconImageTextProgressbar_ModeSingleTextOneStartImage = 2131296262;
    public static final int CompImageTextCell_ModeDoubleTextOneImage = 2131296263;
    public static final int CompImageTextCell_ModeDoubleTextTwoImage = 2131296264;
    public static final int CompImageTextCell_ModeSingleTextNoImage = 2131296265;
    public static final int CompImageTextCell_ModeSingleTextOneEndImage = 2131296266;
    public static final int CompImageTextCell_ModeSingleTextOneEndImageOneEndText = 2131296267;
    public static final int CompImageTextCell_ModeSingleTextOneStartImage = 2131296268;
    public static final int CompImageTextCell_ModeSingleTextTwoImage = 2131296269;
    public static final int TOP_END = 2131296279;
    public static final int TOP_START = 2131296280;
    /**
     * TYPOGRAPHY_1 to TYPOGRAPHY_7 are consecutive, so TYPOGRAPHY_n equals 2131296280 + n here;
     * for example, TYPOGRAPHY_5 is 2131296285. That relation comes only from the present numbers
     * and nothing in the class enforces it, so referring to each constant by name stays correct if
     * the numbers change.
     */
    public static final int TYPOGRAPHY_1 = 2131296281;
    public static final int TYPOGRAPHY_2 = 2131296282;
    public static final int TYPOGRAPHY_3 = 2131296283;
    public static final int TYPOGRAPHY_4 = 2131296284;
    public static final int TYPOGRAPHY_5 = 2131296285;
    public static final int TYPOGRAPHY_6 = 2131296286;
    public static final int TYPOGRAPHY_7 = 2131296287;
    /**
     * At 2131296291 this value sits one below accessibility_custom_action_0. A range test over the
     * custom action block must start at 2131296292, or it would also accept this constant.
     */
    public static final int accessibility_action_clickable_span = 2131296291;
    /**
     * The 32 custom action constants, _0 to _31, take the consecutive values 2131296292 to
     * 2131296323 in name order, so _10 follows _1 with 2131296294, while _2 gets 2131296304. Index
     * n therefore does not map to 2131296292 + n, and a lookup from action index to id needs an
     * explicit table of these fields. The lowest and highest values in the block belong to _0 and
     * _9.
     */
    public static final int accessibility_custom_action_0 = 2131296292;
    public static final int accessibility_custom_action_1 = 2131296293;
    public static final int accessibility_custom_action_10 = 2131296294;
    public static final int accessibility_custom_action_11 = 2131296295;
    public static final int accessibility_custom_action_12 = 2131296296;
    public static final int accessibility_custom_action_13 = 2131296297;
    public static final int accessibility_custom_action_14 = 2131296298;
    public static final int accessibility_custom_action_15 = 2131296299;
    public static final int accessibility_custom_action_16 = 2131296300;
    public static final int accessibility_custom_action_17 = 2131296301;
    public static final int accessibility_custom_action_18 = 2131296302;
    public static final int accessibility_custom_action_19 = 2131296303;
    /**
     * This constant is ten above _1 because _10 to _19 were numbered between them in name order.
     */
    public static final int accessibility_custom_action_2 = 2131296304;
    public static final int accessibility_custom_action_20 = 2131296305;
    public static final int accessibility_custom_action_21 = 2131296306;
    public static final int accessibility_custom_action_22 = 2131296307;
    public static final int accessibility_custom_action_23 = 2131296308;
    public static final int accessibility_custom_action_24 = 2131296309;
    public static final int accessibility_custom_action_25 = 2131296310;
    public static final int accessibility_custom_action_26 = 2131296311;
    public static final int accessibility_custom_action_27 = 2131296312;
    public static final int accessibility_custom_action_28 = 2131296313;
    public static final int accessibility_custom_action_29 = 2131296314;
    public static final int accessibility_custom_action_3 = 2131296315;
    public static final int accessibility_custom_action_30 = 2131296316;
    public static final int accessibility_custom_action_31 = 2131296317;
    public static final int accessibility_custom_action_4 = 2131296318;
    public static final int accessibility_custom_action_5 = 2131296319;
    public static final int accessibility_custom_action_6 = 2131296320;
    public static final int accessibility_custom_action_7 = 2131296321;
    public static final int accessibility_custom_action_8 = 2131296322;
    /**
     * _9 holds the top of the custom action block, 2131296323; the next constant, action_bar,
     * starts at 2131296325.
     */
    public static final int accessibility_custom_action_9 = 2131296323;
    /**
     * From here through action_mode_close_button the values cover 2131296325 to 2131296341 with
     * one gap at 2131296335, and action_text then skips 2131296342 and 2131296343. The action_
     * names therefore cannot be tested as one unbroken range.
     */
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
    public static final int action_text = 2131296344;
    public static final int actions = 2131296345;
    public static final int activity_chooser_view_content = 2131296346;
    public static final int add = 2131296347;
    public static final int alertTitle = 2131296357;
    /**
     * Short word-like names such as async, auto and blocking share the int type with element ids
     * like action_bar, so the compiler accepts either wherever an int is expected, and only the
     * chosen name decides the meaning.
     */
    public static final int async = 2131296371;
    public static final int auto = 2131296372;
    public static final int blocking = 2131296384;
    public static final int border_bottom = 2131296389;
    public static final int border_top = 2131296390;
    /**
     * Names that pair up in wording do not share a numeric offset. For example, bottom is
     * 2131296391 and top is 2131297206, left is 2131296727 and right is 2131296974, and end is
     * 2131296545 and start is 2131297115, so one value of a pair cannot be derived from the other.
     */
    public static final int bottom = 2131296391;
    public static final int btnEnd = 2131296400;
    public static final int btnOk = 2131296402;
    public static final int btnSkip = 2131296404;
    public static final int btnStart = 2131296405;
    public static final int buttonPanel = 2131296418;
    public static final int cancel_button = 2131296429;
    public static final int center = 2131296437;
    /**
     * checkbox and checked are neighbours in value, 2131296444 and 2131296445, yet they are
     * separate fields. Swapping one for the other still compiles because both are plain int.
     */
    public static final int checkbox = 2131296444;
    public static final int checked = 2131296445;
    public static final int chronometer = 2131296447;
    public static final int clear_text = 2131296450;
    public static final int confirm_button = 2131296465;
    public static final int container = 2131296466;
    public static final int content = 2131296468;
    public static final int contentPanel = 2131296469;
    public static final int coordinator = 2131296472;
    public static final int custom = 2131296485;
    public static final int customPanel = 2131296487;
    public static final int cut = 2131296489;
    public static final int date_picker_actions = 2131296495;
    public static final int decor_content_parent = 2131296500;
    public static final int default_activity_button = 2131296501;
    public static final int design_bottom_sheet = 2131296504;
    public static final int design_menu_item_action_area = 2131296505;
    public static final int design_menu_item_action_area_stub = 2131296506;
    public static final int design_menu_item_text = 2131296507;
    public static final int design_navigation_view = 2131296508;
    public static final int dialog_button = 2131296511;
    public static final int dropdown_menu = 2131296527;
    public static final int edit_query = 2131296539;
    public static final int end = 2131296545;
    public static final int endVerticalDivider = 2131296547;
    public static final int etPasswordValue = 2131296553;
    public static final int etUsernameValue = 2131296554;
    public static final int expand_activities_button = 2131296561;
    public static final int expanded_menu = 2131296562;
    public static final int fade = 2131296570;
    public static final int fill = 2131296578;
    public static final int filled = 2131296581;
    public static final int fixed = 2131296591;
    public static final int forever = 2131296604;
    public static final int ghost_view = 2131296620;
    public static final int ghost_view_holder = 2131296621;
    public static final int group_divider = 2131296626;
    public static final int home = 2131296632;
    public static final int icon = 2131296636;
    public static final int icon_group = 2131296637;
    public static final int image = 2131296642;
    public static final int info = 2131296655;
    public static final int ipbLoading = 2131296661;
    public static final int italic = 2131296663;
    public static final int item_touch_helper_previous_elevation = 2131296664;
    public static final int ivArrowRight = 2131296665;
    public static final int ivBottomIcon = 2131296666;
    public static final int ivEndIcon = 2131296670;
    public static final int ivExtraIcon = 2131296671;
    /**
     * ivIcon is 2131296672 while ivIconBadge is 2131296675, so names that share a prefix do not
     * share consecutive numbers.
     */
    public static final int ivIcon = 2131296672;
    public static final int ivIconBadge = 2131296675;
    public static final int ivIconCheck = 2131296676;
    public static final int ivIconEnd = 2131296677;
    public static final int ivIconStart = 2131296678;
    public static final int ivRightMost = 2131296687;
    public static final int ivRowIcon = 2131296688;
    public static final int ivStartIcon = 2131296692;
    public static final int labeled = 2131296705;
    public static final int layoutDomain = 2131296712;
    public static final int layoutTitle = 2131296722;
    public static final int left = 2131296727;
    /**
     * line1 and line3 hold the consecutive values 2131296734 and 2131296735, so a digit in a name
     * says nothing about the number.
     */
    public static final int line1 = 2131296734;
    public static final int line3 = 2131296735;
    public static final int listMode = 2131296746;
    public static final int list_item = 2131296749;
    public static final int llButtons = 2131296750;
    public static final int llCompContainer = 2131296752;
    public static final int llCompRowContainer = 2131296753;
    public static final int llEndContainer = 2131296758;
    public static final int llImageAndTextContainer = 2131296765;
    public static final int llLeftMostContainer = 2131296767;
    public static final int llProgressAndTextContainer = 2131296781;
    public static final int llRightMostContainer = 2131296782;
    public static final int login_layout = 2131296791;
    public static final int marker_progress = 2131296804;
    public static final int masked = 2131296806;
    public static final int message = 2131296843;
    public static final int mini = 2131296845;
    public static final int month_grid = 2131296846;
    public static final int month_navigation_bar = 2131296847;
    public static final int month_navigation_fragment_toggle = 2131296848;
    public static final int month_navigation_next = 2131296849;
    public static final int month_navigation_previous = 2131296850;
    public static final int month_title = 2131296851;
    /**
     * The mtrl_calendar_, mtrl_card_, mtrl_child_ and mtrl_internal_ constants fill 2131296860 to
     * 2131296870 without a gap. The mtrl_picker_ names resume at 2131296872 after one number that
     * belongs to no field.
     */
    public static final int mtrl_calendar_day_selector_frame = 2131296860;
    public static final int mtrl_calendar_days_of_week = 2131296861;
    public static final int mtrl_calendar_frame = 2131296862;
    public static final int mtrl_calendar_main_pane = 2131296863;
    public static final int mtrl_calendar_months = 2131296864;
    public static final int mtrl_calendar_selection_frame = 2131296865;
    public static final int mtrl_calendar_text_input_frame = 2131296866;
    public static final int mtrl_calendar_year_selector_frame = 2131296867;
    public static final int mtrl_card_checked_layer_id = 2131296868;
    public static final int mtrl_child_content_container = 2131296869;
    public static final int mtrl_internal_children_alpha_tag = 2131296870;
    public static final int mtrl_picker_fullscreen = 2131296872;
    public static final int mtrl_picker_header = 2131296873;
    public static final int mtrl_picker_header_selection_text = 2131296874;
    public static final int mtrl_picker_header_title_and_selection = 2131296875;
    public static final int mtrl_picker_header_toggle = 2131296876;
    public static final int mtrl_picker_text_input_date = 2131296877;
    public static final int mtrl_picker_text_input_range_end = 2131296878;
    public static final int mtrl_picker_text_input_range_start = 2131296879;
    public static final int mtrl_picker_title_text = 2131296880;
    public static final int multiply = 2131296882;
    public static final int navigation_header_container = 2131296889;
    public static final int none = 2131296900;
    public static final int normal = 2131296901;
    public static final int notification_background = 2131296902;
    public static final int notification_main_column = 2131296903;
    public static final int notification_main_column_container = 2131296904;
    /**
     * off and on are 2131296906 and 2131296908, two apart, so code that flips between them must
     * use each constant by name instead of adding one to off.
     */
    public static final int off = 2131296906;
    public static final int on = 2131296908;
    public static final int outline = 2131296913;
    public static final int parallax = 2131296921;
    public static final int parentPanel = 2131296923;
    public static final int parent_matrix = 2131296925;
    public static final int password_toggle = 2131296927;
    public static final int pbGridHeader = 2131296930;
    public static final int pbSpinner = 2131296933;
    public static final int pin = 2131296939;
    public static final int progress_circular = 2131296959;
    public static final int progress_horizontal = 2131296960;
    public static final int radio = 2131296965;
    public static final int right = 2131296974;
    public static final int right_icon = 2131296976;
    public static final int right_side = 2131296977;
    public static final int rlBadgeContainer = 2131296978;
    public static final int rlBodyContainer = 2131296979;
    public static final int rlCenterContainer = 2131296981;
    public static final int rlCompContainer = 2131296983;
    public static final int rlCompIconImageTextContainer = 2131296984;
    public static final int rlEndContainer = 2131296991;
    public static final int rlExtraContainer = 2131296992;
    public static final int rlGridHeaderContainer = 2131296993;
    public static final int rlImageEndContainer = 2131296996;
    public static final int rlImageStartContainer = 2131296998;
    public static final int rlLeftContainer = 2131297000;
    public static final int rlRightContainer = 2131297004;
    public static final int rlStartContainer = 2131297005;
    public static final int rounded = 2131297008;
    public static final int save_non_transition_alpha = 2131297013;
    public static final int save_overlay_view = 2131297014;
    public static final int scale = 2131297016;
    public static final int screen = 2131297024;
    public static final int scrollIndicatorDown = 2131297026;
    public static final int scrollIndicatorUp = 2131297027;
    public static final int scrollView = 2131297028;
    public static final int scrollable = 2131297029;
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
    public static final int selected = 2131297062;
    public static final int shortcut = 2131297069;
    public static final int slide = 2131297075;
    public static final int snackbar_action = 2131297077;
    public static final int snackbar_text = 2131297078;
    public static final int spacer = 2131297096;
    public static final int spinnerContainer = 2131297098;
    public static final int spinnerDomain = 2131297099;
    public static final int split_action_bar = 2131297104;
    public static final int src_atop = 2131297108;
    public static final int src_in = 2131297109;
    public static final int src_over = 2131297110;
    public static final int standbymode_decrement = 2131297112;
    public static final int standbymode_increment = 2131297113;
    public static final int standbymode_input_int = 2131297114;
    public static final int start = 2131297115;
    public static final int stretch = 2131297125;
    public static final int submenuarrow = 2131297126;
    public static final int submit_area = 2131297127;
    public static final int tabMode = 2131297134;
    /**
     * The tag_ constants span 2131297139 to 2131297150 but skip 2131297143 to 2131297145 and
     * 2131297147, so they cannot be treated as one contiguous block.
     */
    public static final int tag_accessibility_actions = 2131297139;
    public static final int tag_accessibility_clickable_spans = 2131297140;
    public static final int tag_accessibility_heading = 2131297141;
    public static final int tag_accessibility_pane_title = 2131297142;
    public static final int tag_screen_reader_focusable = 2131297146;
    public static final int tag_transition_group = 2131297148;
    public static final int tag_unhandled_key_event_manager = 2131297149;
    public static final int tag_unhandled_key_listeners = 2131297150;
    /**
     * text and text2 are 2131297153 and 2131297155, not adjacent. They sort before
     * textSpacerNoButtons because the digit 2 precedes uppercase letters in character order.
     */
    public static final int text = 2131297153;
    public static final int text2 = 2131297155;
    public static final int textSpacerNoButtons = 2131297157;
    public static final int textSpacerNoTitle = 2131297158;
    /**
     * Underscore sorts after uppercase letters but before lowercase ones, which places the
     * text_input_ names after the textSpacer names and before textinput_. The values keep rising
     * across that boundary, from 2131297173 to 2131297180.
     */
    public static final int text_input_end_icon = 2131297173;
    public static final int text_input_layout1 = 2131297175;
    public static final int text_input_layout2 = 2131297176;
    public static final int text_input_start_icon = 2131297177;
    public static final int textinput_counter = 2131297178;
    public static final int textinput_error = 2131297179;
    public static final int textinput_helper_text = 2131297180;
    public static final int time = 2131297192;
    public static final int title = 2131297193;
    public static final int titleDividerNoCustom = 2131297194;
    public static final int title_template = 2131297195;
    public static final int top = 2131297206;
    public static final int topPanel = 2131297207;
    public static final int touch_outside = 2131297209;
    public static final int transition_current_scene = 2131297213;
    public static final int transition_layout_save = 2131297214;
    public static final int transition_position = 2131297215;
    public static final int transition_scene_layoutid_cache = 2131297216;
    public static final int transition_transform = 2131297217;
    /**
     * The tv-prefixed constants run from 2131297226 to 2131297315 with uneven gaps; for example,
     * tvCenter is 2131297227 but tvCompPlusMinusCounter is 2131297232.
     */
    public static final int tvBottom = 2131297226;
    public static final int tvCenter = 2131297227;
    public static final int tvCompPlusMinusCounter = 2131297232;
    public static final int tvDialogTitle = 2131297246;
    public static final int tvDomainLbl = 2131297247;
    public static final int tvEndText = 2131297249;
    public static final int tvExtraText = 2131297250;
    public static final int tvFirstText = 2131297255;
    public static final int tvHeaderText = 2131297257;
    public static final int tvIcon = 2131297265;
    public static final int tvIconBadge = 2131297268;
    public static final int tvIconEnd = 2131297269;
    public static final int tvLoginTitle = 2131297282;
    public static final int tvMessage = 2131297285;
    public static final int tvPrimaryText = 2131297298;
    /**
     * tvSecondText sorts before tvSecondaryText because uppercase T precedes lowercase a, and
     * their values, 2131297306 and 2131297307, follow that order.
     */
    public static final int tvSecondText = 2131297306;
    public static final int tvSecondaryText = 2131297307;
    public static final int tvStartText = 2131297314;
    public static final int tvStatus = 2131297315;
    public static final int unchecked = 2131297334;
    public static final int uniform = 2131297335;
    public static final int unlabeled = 2131297336;
    public static final int up = 2131297337;
    public static final int view_offset_helper = 2131297343;
    public static final int visible = 2131297350;
    /**
     * Last in name order and highest in value, 2131297370, this constant closes the rising
     * sequence the whole class keeps.
     */
    public static final int wrap_content = 2131297370;
}
