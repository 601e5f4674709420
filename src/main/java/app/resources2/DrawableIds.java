/*
 * Holds a second flat table of public static final int constants, read by name from other code,
 * with no methods, no state and no call order. As in ColorIds, every value is a compile-time
 * constant inlined into the classes that read it, so changing one needs those readers rebuilt, and
 * values rise strictly in the string order of the names. The range here, 2131230762 to 2131231189,
 * lies wholly above the largest ColorIds value, 2131100496, so no int appears in both classes.
 */
package app.resources2;

/**
 * Final and without a declared constructor, so it gets the implicit public no-argument
 * constructor; all 136 fields are static, so reading them never needs an instance.
 */
public final class DrawableIds {
    /**
     * Lowest value in the class, 2131230762; the span to the highest, vert_separator_1x24 at
     * 2131231189, covers 428 integers while 136 fields are declared, so ids here cannot be walked
     * by adding 1.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230762;
    public static final int abc_action_bar_item_background_material = 2131230763;
    public static final int abc_btn_borderless_material = 2131230764;
    public static final int abc_btn_check_material = 2131230765;
    public static final int abc_btn_check_material_anim = 2131230766;
    /**
     * The _000 and _015 suffixes are part of the name only: abc_btn_check_to_on_mtrl_000 is
     * 2131230767 and the _015 field is 2131230768, one apart, not fifteen.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230767;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230768;
    public static final int abc_btn_colored_material = 2131230769;
    public static final int abc_btn_default_mtrl_shape = 2131230770;
    public static final int abc_btn_radio_material = 2131230771;
    public static final int abc_btn_radio_material_anim = 2131230772;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230773;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230774;
    /**
     * switch sorts after radio, so the _00001 and _00012 fields take 2131230775 and 2131230776,
     * right after abc_btn_radio_to_on_mtrl_015 at 2131230774.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230775;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230776;
    public static final int abc_cab_background_internal_bg = 2131230777;
    public static final int abc_cab_background_top_material = 2131230778;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230779;
    public static final int abc_control_background_material = 2131230780;
    public static final int abc_dialog_material_background = 2131230781;
    public static final int abc_edit_text_material = 2131230782;
    public static final int abc_ic_ab_back_material = 2131230783;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230784;
    public static final int abc_ic_clear_material = 2131230785;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230786;
    public static final int abc_ic_go_search_api_material = 2131230787;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230788;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230789;
    public static final int abc_ic_menu_overflow_material = 2131230790;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230791;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230792;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230793;
    public static final int abc_ic_search_api_material = 2131230794;
    public static final int abc_ic_voice_search_api_material = 2131230795;
    public static final int abc_item_background_holo_dark = 2131230796;
    public static final int abc_item_background_holo_light = 2131230797;
    public static final int abc_list_divider_material = 2131230798;
    public static final int abc_list_divider_mtrl_alpha = 2131230799;
    public static final int abc_list_focused_holo = 2131230800;
    public static final int abc_list_longpressed_holo = 2131230801;
    public static final int abc_list_pressed_holo_dark = 2131230802;
    public static final int abc_list_pressed_holo_light = 2131230803;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230804;
    public static final int abc_list_selector_background_transition_holo_light = 2131230805;
    public static final int abc_list_selector_disabled_holo_dark = 2131230806;
    public static final int abc_list_selector_disabled_holo_light = 2131230807;
    public static final int abc_list_selector_holo_dark = 2131230808;
    public static final int abc_list_selector_holo_light = 2131230809;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230810;
    public static final int abc_popup_background_mtrl_mult = 2131230811;
    public static final int abc_ratingbar_indicator_material = 2131230812;
    public static final int abc_ratingbar_material = 2131230813;
    public static final int abc_ratingbar_small_material = 2131230814;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230815;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230816;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230817;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230818;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230819;
    public static final int abc_seekbar_thumb_material = 2131230820;
    public static final int abc_seekbar_tick_mark_material = 2131230821;
    public static final int abc_seekbar_track_material = 2131230822;
    public static final int abc_spinner_mtrl_am_alpha = 2131230823;
    public static final int abc_spinner_textfield_background_material = 2131230824;
    /**
     * The value steps from 2131230824 to 2131230827 here, skipping two integers; later steps are
     * wider, up to 81 from 2131230990 to 2131231071 before
     * listitem_selector_transparent_lightgray, the largest in this class.
     */
    public static final int abc_switch_thumb_material = 2131230827;
    public static final int abc_switch_track_mtrl_alpha = 2131230828;
    public static final int abc_tab_indicator_material = 2131230829;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230830;
    public static final int abc_text_cursor_material = 2131230831;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230835;
    public static final int abc_textfield_default_mtrl_alpha = 2131230836;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230837;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230838;
    public static final int abc_textfield_search_material = 2131230839;
    public static final int abc_vector_test = 2131230840;
    public static final int avd_hide_password = 2131230849;
    public static final int avd_show_password = 2131230850;
    public static final int badge_circle = 2131230851;
    public static final int blue_seperator_1x24 = 2131230864;
    public static final int btn_checkbox_checked_mtrl = 2131230865;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230866;
    public static final int btn_checkbox_unchecked_mtrl = 2131230867;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230868;
    public static final int btn_radio_off_mtrl = 2131230869;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230870;
    public static final int btn_radio_on_mtrl = 2131230871;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230872;
    /**
     * Every field here is a plain int, so the compiler cannot stop a ColorIds value from being
     * passed where one of these is expected; ColorIds.black in that place compiles without error.
     */
    public static final int button_selector_transparent_color_primary = 2131230873;
    public static final int button_selector_transparent_lightblue = 2131230874;
    public static final int button_selector_transparent_lightgray = 2131230875;
    public static final int button_shape_lightblue = 2131230876;
    public static final int button_shape_transparent = 2131230877;
    public static final int card_item_selector = 2131230890;
    public static final int design_fab_background = 2131230922;
    public static final int design_ic_visibility = 2131230923;
    public static final int design_ic_visibility_off = 2131230924;
    public static final int design_password_eye = 2131230925;
    public static final int design_snackbar_background = 2131230926;
    public static final int ic_insert_drive_file_black_36dp = 2131230974;
    public static final int ic_keyboard_arrow_right_black_36dp = 2131230976;
    public static final int ic_launcher = 2131230979;
    public static final int ic_mtrl_checked_circle = 2131230987;
    public static final int ic_mtrl_chip_checked_black = 2131230988;
    public static final int ic_mtrl_chip_checked_circle = 2131230989;
    public static final int ic_mtrl_chip_close_circle = 2131230990;
    public static final int listitem_selector_transparent_lightgray = 2131231071;
    public static final int lmp_ic_launcher = 2131231075;
    /**
     * minus_32x32_icon at 2131231104 and plus_32x32_icon at 2131231165 lie far apart because every
     * mtrl_, navigation_ and notification_ name sorts between them; the size in the names plays no
     * part in the values.
     */
    public static final int minus_32x32_icon = 2131231104;
    public static final int mtrl_dialog_background = 2131231117;
    public static final int mtrl_dropdown_arrow = 2131231118;
    public static final int mtrl_ic_arrow_drop_down = 2131231119;
    public static final int mtrl_ic_arrow_drop_up = 2131231120;
    public static final int mtrl_ic_cancel = 2131231121;
    public static final int mtrl_ic_error = 2131231125;
    public static final int mtrl_popupmenu_background = 2131231128;
    public static final int mtrl_tabs_default_indicator = 2131231142;
    public static final int navigation_empty_icon = 2131231145;
    public static final int notification_action_background = 2131231153;
    /**
     * notification_bg at 2131231154 precedes notification_bg_low at 2131231155 because a string
     * sorts before any longer string it begins; the same rule puts notification_bg_normal before
     * notification_bg_normal_pressed.
     */
    public static final int notification_bg = 2131231154;
    public static final int notification_bg_low = 2131231155;
    public static final int notification_bg_low_normal = 2131231156;
    public static final int notification_bg_low_pressed = 2131231157;
    public static final int notification_bg_normal = 2131231158;
    public static final int notification_bg_normal_pressed = 2131231159;
    public static final int notification_icon_background = 2131231160;
    public static final int notification_template_icon_bg = 2131231161;
    public static final int notification_template_icon_low_bg = 2131231162;
    public static final int notification_tile_bg = 2131231163;
    public static final int notify_panel_notification_icon_bg = 2131231164;
    public static final int plus_32x32_icon = 2131231165;
    public static final int rectangle_shape_gradient = 2131231170;
    /**
     * textfield, textfield_pressed and textfield_select take 2131231178 to 2131231180 in that
     * order, the bare name first by the same prefix rule.
     */
    public static final int textfield = 2131231178;
    public static final int textfield_pressed = 2131231179;
    public static final int textfield_select = 2131231180;
    public static final int tooltip_frame_dark = 2131231185;
    public static final int tooltip_frame_light = 2131231186;
    /**
     * Last and highest value, 2131231189; a field added after it must take a larger value to keep
     * the ascending order that all earlier fields follow.
     */
    public static final int vert_separator_1x24 = 2131231189;
}
