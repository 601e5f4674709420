/*
 * Declares one final class whose only members are public static final int constants, each tying a
 * name to a fixed identifier number; there are no methods, instances or mutable state, so callers
 * only read the fields. Every field is a compile-time constant, so the Java compiler copies its
 * value into any class that uses it. A changed number here therefore reaches callers only after
 * they are recompiled.
 */
package app.resources2;

/**
 * The values here are pairwise distinct and lie between 2131820633 and 2131821664. That range does
 * not overlap the numbers in ViewIds, so a value taken from one class never equals a constant of
 * the other. Entries are listed in name order with case ignored, which is why the CORE_ pair sits
 * among the c names.
 */
public final class StringIds {
    /**
     * From here through abc_toolbar_collapse_description the values run in unbroken steps of one,
     * from 2131820888 to 2131820914, in the listed order.
     */
    public static final int abc_action_bar_home_description = 2131820888;
    public static final int abc_action_bar_up_description = 2131820889;
    public static final int abc_action_menu_overflow_description = 2131820890;
    public static final int abc_action_mode_done = 2131820891;
    public static final int abc_activity_chooser_view_see_all = 2131820892;
    public static final int abc_activitychooserview_choose_application = 2131820893;
    public static final int abc_capital_off = 2131820894;
    public static final int abc_capital_on = 2131820895;
    public static final int abc_menu_alt_shortcut_label = 2131820896;
    public static final int abc_menu_ctrl_shortcut_label = 2131820897;
    public static final int abc_menu_delete_shortcut_label = 2131820898;
    public static final int abc_menu_enter_shortcut_label = 2131820899;
    public static final int abc_menu_function_shortcut_label = 2131820900;
    public static final int abc_menu_meta_shortcut_label = 2131820901;
    public static final int abc_menu_shift_shortcut_label = 2131820902;
    public static final int abc_menu_space_shortcut_label = 2131820903;
    public static final int abc_menu_sym_shortcut_label = 2131820904;
    public static final int abc_prepend_shortcut_label = 2131820905;
    public static final int abc_search_hint = 2131820906;
    public static final int abc_searchview_description_clear = 2131820907;
    public static final int abc_searchview_description_query = 2131820908;
    public static final int abc_searchview_description_search = 2131820909;
    public static final int abc_searchview_description_submit = 2131820910;
    public static final int abc_searchview_description_voice = 2131820911;
    public static final int abc_shareactionprovider_share_with = 2131820912;
    public static final int abc_shareactionprovider_share_with_application = 2131820913;
    public static final int abc_toolbar_collapse_description = 2131820914;
    /**
     * After the previous block the numbering jumps from 2131820914 to 2131820956, so adding one to
     * a neighbouring constant never reaches the next field; refer to each field by name.
     */
    public static final int app_name = 2131820956;
    public static final int appbar_scrolling_view_behavior = 2131820959;
    public static final int bottom_sheet_behavior = 2131820969;
    public static final int character_counter_content_description = 2131821003;
    public static final int character_counter_overflowed_content_description = 2131821004;
    public static final int character_counter_pattern = 2131821005;
    public static final int clear_text_end_icon_content_description = 2131821011;
    /**
     * These two hold the lowest values in the class, 2131820633 and 2131820655, although they
     * appear in the middle of the list, so code that assumes values rise down the file would go
     * wrong here.
     */
    public static final int CORE_password = 2131820633;
    public static final int CORE_username = 2131820655;
    public static final int domain = 2131821068;
    public static final int error_icon_content_description = 2131821091;
    public static final int exposed_dropdown_menu_content_description = 2131821099;
    public static final int fab_transformation_scrim_behavior = 2131821100;
    public static final int fab_transformation_sheet_behavior = 2131821101;
    public static final int hide_bottom_view_on_scroll_behavior = 2131821185;
    public static final int icon_content_description = 2131821192;
    public static final int icon_font_left_solid_arrow = 2131821193;
    public static final int icon_font_right_solid_arrow = 2131821194;
    public static final int language = 2131821211;
    public static final int mtrl_badge_numberless_content_description = 2131821311;
    public static final int mtrl_chip_close_icon_content_description = 2131821323;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131821325;
    /**
     * The picker constants leave gaps: 2131821328, 2131821330 and 2131821337 belong to no field in
     * this class. Stepping from one picker value to the next by one can therefore land on no
     * declared constant.
     */
    public static final int mtrl_picker_a11y_next_month = 2131821326;
    public static final int mtrl_picker_a11y_prev_month = 2131821327;
    public static final int mtrl_picker_announce_current_selection = 2131821329;
    public static final int mtrl_picker_cancel = 2131821331;
    public static final int mtrl_picker_confirm = 2131821332;
    public static final int mtrl_picker_date_header_selected = 2131821333;
    public static final int mtrl_picker_date_header_title = 2131821334;
    public static final int mtrl_picker_date_header_unselected = 2131821335;
    public static final int mtrl_picker_day_of_week_column_header = 2131821336;
    public static final int mtrl_picker_invalid_format = 2131821338;
    public static final int mtrl_picker_invalid_format_example = 2131821339;
    public static final int mtrl_picker_invalid_format_use = 2131821340;
    public static final int mtrl_picker_invalid_range = 2131821341;
    public static final int mtrl_picker_navigate_to_year_description = 2131821343;
    public static final int mtrl_picker_out_of_range = 2131821344;
    public static final int mtrl_picker_range_header_only_end_selected = 2131821345;
    public static final int mtrl_picker_range_header_only_start_selected = 2131821346;
    public static final int mtrl_picker_range_header_selected = 2131821347;
    public static final int mtrl_picker_range_header_title = 2131821348;
    public static final int mtrl_picker_range_header_unselected = 2131821349;
    public static final int mtrl_picker_save = 2131821350;
    public static final int mtrl_picker_text_input_date_hint = 2131821352;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131821353;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131821354;
    public static final int mtrl_picker_text_input_day_abbr = 2131821355;
    public static final int mtrl_picker_text_input_month_abbr = 2131821356;
    public static final int mtrl_picker_text_input_year_abbr = 2131821357;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131821359;
    public static final int mtrl_picker_toggle_to_day_selection = 2131821360;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131821361;
    public static final int mtrl_picker_toggle_to_year_selection = 2131821362;
    public static final int password_toggle_content_description = 2131821463;
    public static final int path_password_eye = 2131821464;
    public static final int path_password_eye_mask_strike_through = 2131821465;
    public static final int path_password_eye_mask_visible = 2131821466;
    public static final int path_password_strike_through = 2131821467;
    /**
     * Though adjacent in the list, search_menu_title and status_bar_notification_info_overflow are
     * 57 apart in value, 2131821607 and 2131821664.
     */
    public static final int search_menu_title = 2131821607;
    public static final int status_bar_notification_info_overflow = 2131821664;
}
