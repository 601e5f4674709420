/*
 * Holds a fixed table of named int identifiers as public static final fields, with no methods and
 * no mutable state. Most fields get their value inline, while a handful are declared without an
 * initializer and assigned in the static block at the end, once, when the class is first
 * initialized. Across both kinds of field the values rise strictly in declaration order, so every
 * value in the table is distinct. Callers read a field by name through the class and use the
 * number as an opaque key.
 */
package app.drawable;

/**
 * Being final, the class cannot be subclassed. All its members are static, so code reads values as
 * DrawableIds.name and never needs an instance.
 */
public final class DrawableIds {
    /**
     * From here each inline value is one more than the one before, as long as no gap appears. For
     * example, 2131230762 is followed by 2131230763 on the next field. Keeping this order when
     * inserting an entry makes a duplicate value easy to spot.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230762;
    public static final int abc_action_bar_item_background_material = 2131230763;
    public static final int abc_btn_borderless_material = 2131230764;
    public static final int abc_btn_check_material = 2131230765;
    public static final int abc_btn_check_material_anim = 2131230766;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230767;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230768;
    public static final int abc_btn_colored_material = 2131230769;
    public static final int abc_btn_default_mtrl_shape = 2131230770;
    public static final int abc_btn_radio_material = 2131230771;
    public static final int abc_btn_radio_material_anim = 2131230772;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230773;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230774;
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
    public static final int abc_star_black_48dp = 2131230825;
    public static final int abc_star_half_black_48dp = 2131230826;
    public static final int abc_switch_thumb_material = 2131230827;
    public static final int abc_switch_track_mtrl_alpha = 2131230828;
    public static final int abc_tab_indicator_material = 2131230829;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230830;
    public static final int abc_text_cursor_material = 2131230831;
    public static final int abc_text_select_handle_left_mtrl = 2131230832;
    public static final int abc_text_select_handle_middle_mtrl = 2131230833;
    public static final int abc_text_select_handle_right_mtrl = 2131230834;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230835;
    public static final int abc_textfield_default_mtrl_alpha = 2131230836;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230837;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230838;
    public static final int abc_textfield_search_material = 2131230839;
    /**
     * The sequence breaks after this field: the next value is 2131230849, nine above 2131230840,
     * so the eight values in between are not assigned to any field in this class.
     */
    public static final int abc_vector_test = 2131230840;
    public static final int avd_hide_password = 2131230849;
    public static final int avd_show_password = 2131230850;
    /**
     * Another gap comes before this field. It jumps from 2131230872 on the previous line to
     * 2131230865? No: from 2131230850 up to 2131230865, leaving fourteen values unused here.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230865;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230866;
    public static final int btn_checkbox_unchecked_mtrl = 2131230867;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230868;
    public static final int btn_radio_off_mtrl = 2131230869;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230870;
    public static final int btn_radio_on_mtrl = 2131230871;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230872;
    /**
     * The sequence jumps from 2131230872 to 2131230922 at this field, so any lookup that assumes
     * consecutive values across the whole table would be wrong.
     */
    public static final int design_fab_background = 2131230922;
    public static final int design_ic_visibility = 2131230923;
    public static final int design_ic_visibility_off = 2131230924;
    /**
     * A blank final, so it reads 0 until the static block assigns it. The value set there,
     * 2131230925, sits exactly between its neighbours 2131230924 and 2131230926, so the ascending
     * order still holds.
     */
    public static final int design_password_eye;
    public static final int design_snackbar_background = 2131230926;
    /**
     * Assigned 2131230956 in the static block, which falls between 2131230926 above and 2131230963
     * below, with gaps on both sides.
     */
    public static final int ic_arrow_back_black_24;
    public static final int ic_clear_black_24 = 2131230963;
    public static final int ic_clock_black_24dp = 2131230964;
    public static final int ic_keyboard_black_24dp = 2131230978;
    public static final int ic_m3_chip_check = 2131230982;
    public static final int ic_m3_chip_checked_circle = 2131230983;
    public static final int ic_m3_chip_close = 2131230984;
    public static final int ic_mtrl_checked_circle = 2131230987;
    public static final int ic_mtrl_chip_checked_black = 2131230988;
    public static final int ic_mtrl_chip_checked_circle = 2131230989;
    public static final int ic_mtrl_chip_close_circle = 2131230990;
    /**
     * Gets 2131230999 from the static block, below the next inline value 2131231083. That leaves a
     * wide range of values unused between the two.
     */
    public static final int ic_search_black_24;
    public static final int m3_appbar_background = 2131231083;
    public static final int m3_avd_hide_password = 2131231084;
    public static final int m3_avd_show_password = 2131231085;
    public static final int m3_password_eye = 2131231086;
    public static final int m3_popupmenu_background_overlay = 2131231087;
    public static final int m3_radiobutton_ripple = 2131231088;
    public static final int m3_selection_control_ripple = 2131231089;
    public static final int m3_tabs_background = 2131231090;
    public static final int m3_tabs_line_indicator = 2131231091;
    public static final int m3_tabs_rounded_line_indicator = 2131231092;
    public static final int m3_tabs_transparent_background = 2131231093;
    public static final int material_cursor_drawable = 2131231094;
    /**
     * This field and the one two lines down are blank finals that take 2131231095 and 2131231097.
     * The inline 2131231096 sits between them, giving an unbroken run from 2131231094 to
     * 2131231103.
     */
    public static final int material_ic_calendar_black_24dp;
    public static final int material_ic_clear_black_24dp = 2131231096;
    public static final int material_ic_edit_black_24dp;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231098;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231099;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231100;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231101;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131231102;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131231103;
    public static final int mtrl_bottomsheet_drag_handle = 2131231106;
    /**
     * Three consecutive blank finals receive 2131231107, 2131231108 and 2131231109 in the static
     * block. These lead straight into the inline 2131231110 on the line after them.
     */
    public static final int mtrl_checkbox_button;
    public static final int mtrl_checkbox_button_checked_unchecked;
    public static final int mtrl_checkbox_button_icon;
    public static final int mtrl_checkbox_button_icon_checked_indeterminate = 2131231110;
    public static final int mtrl_checkbox_button_icon_checked_unchecked = 2131231111;
    public static final int mtrl_checkbox_button_icon_indeterminate_checked = 2131231112;
    public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131231113;
    public static final int mtrl_checkbox_button_icon_unchecked_checked = 2131231114;
    public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131231115;
    public static final int mtrl_checkbox_button_unchecked_checked = 2131231116;
    public static final int mtrl_dialog_background = 2131231117;
    /**
     * Here blank and inline fields alternate: 2131231118 and 2131231119 come from the static
     * block, 2131231120 is inline, and 2131231121 comes from the static block again. This keeps
     * the run unbroken up to 2131231126.
     */
    public static final int mtrl_dropdown_arrow;
    public static final int mtrl_ic_arrow_drop_down;
    public static final int mtrl_ic_arrow_drop_up = 2131231120;
    public static final int mtrl_ic_cancel;
    public static final int mtrl_ic_check_mark = 2131231122;
    public static final int mtrl_ic_checkbox_checked = 2131231123;
    public static final int mtrl_ic_checkbox_unchecked = 2131231124;
    public static final int mtrl_ic_error = 2131231125;
    public static final int mtrl_ic_indeterminate = 2131231126;
    /**
     * Takes 2131231127 from the static block, filling the single slot between 2131231126 and
     * 2131231128.
     */
    public static final int mtrl_navigation_bar_item_background;
    public static final int mtrl_popupmenu_background = 2131231128;
    public static final int mtrl_popupmenu_background_overlay = 2131231129;
    public static final int mtrl_switch_thumb = 2131231130;
    public static final int mtrl_switch_thumb_checked = 2131231131;
    public static final int mtrl_switch_thumb_checked_pressed = 2131231132;
    public static final int mtrl_switch_thumb_checked_unchecked = 2131231133;
    public static final int mtrl_switch_thumb_pressed = 2131231134;
    public static final int mtrl_switch_thumb_pressed_checked = 2131231135;
    public static final int mtrl_switch_thumb_pressed_unchecked = 2131231136;
    public static final int mtrl_switch_thumb_unchecked = 2131231137;
    public static final int mtrl_switch_thumb_unchecked_checked = 2131231138;
    public static final int mtrl_switch_thumb_unchecked_pressed = 2131231139;
    public static final int mtrl_switch_track = 2131231140;
    public static final int mtrl_switch_track_decoration = 2131231141;
    public static final int mtrl_tabs_default_indicator = 2131231142;
    /**
     * Set to 2131231145 in the static block. Its neighbours are 2131231142 and 2131231153, so this
     * value stands alone inside a gap.
     */
    public static final int navigation_empty_icon;
    public static final int notification_action_background = 2131231153;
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
    /**
     * After 2131231164 the sequence skips to 2131231177, then skips again to 2131231185 on the
     * next line.
     */
    public static final int test_level_drawable = 2131231177;
    public static final int tooltip_frame_dark = 2131231185;
    /**
     * This is the last field and holds the largest value in the table, 2131231186. A new entry
     * with a larger value belongs after it to keep the order.
     */
    public static final int tooltip_frame_light = 2131231186;

    // Assigned here rather than inline, so these ids are not compile-time constants
    static {
        // Java requires every blank static final to be assigned exactly once before this
        // initializer completes, or the class does not compile. A new field declared without a
        // value therefore needs a matching line in this block.
        design_password_eye = 2131230925;
        ic_arrow_back_black_24 = 2131230956;
        ic_search_black_24 = 2131230999;
        material_ic_calendar_black_24dp = 2131231095;
        material_ic_edit_black_24dp = 2131231097;
        mtrl_checkbox_button = 2131231107;
        // Assignments run top to bottom during class initialization. No field here reads another,
        // so their order within the block only matters for keeping the numbers in sequence.
        mtrl_checkbox_button_checked_unchecked = 2131231108;
        mtrl_checkbox_button_icon = 2131231109;
        // Because these fields are not constant variables, other classes read them at run time,
        // which triggers initialization of this class on first access. They also cannot serve as
        // switch case labels or as annotation element values, unlike the inline fields, whose
        // values the compiler copies into the calling code.
        mtrl_dropdown_arrow = 2131231118;
        mtrl_ic_arrow_drop_down = 2131231119;
        mtrl_ic_cancel = 2131231121;
        mtrl_navigation_bar_item_background = 2131231127;
        // Changing a value in this block takes effect in callers without recompiling them.
        // Changing an inline value does not, because callers keep the copied number until they are
        // recompiled.
        navigation_empty_icon = 2131231145;
    }
}
