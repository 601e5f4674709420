/*
 * Holds int keys for integer resources: animation durations and delays, clipboard print and PDF
 * sizes, character limits, version codes, and switch, shape and visibility values. Fields run
 * consecutively from 2131361792 to 2131361867, one step per field in declaration order. The values
 * are therefore distinct keys rather than the durations, sizes or counts the names describe, and
 * those amounts are not stored in this class.
 */
package app.drawables;

public final class IntegerResourceIds {
    public static final int abc_config_activityDefaultDur = 2131361792;
    public static final int abc_config_activityShortDur = 2131361793;
    public static final int app_bar_elevation_anim_duration = 2131361794;
    public static final int bottom_sheet_slide_duration = 2131361795;
    public static final int cancel_button_image_alpha = 2131361796;
    /**
     * Four clipboard keys cover the on-screen font size, its maximum, the font size used for
     * printing and the margin of the generated PDF, so screen text and printed text are configured
     * separately.
     */
    public static final int clipboard_font_size = 2131361797;
    public static final int clipboard_max_font_size = 2131361798;
    public static final int clipboard_pdf_margin = 2131361799;
    public static final int clipboard_print_font_size = 2131361800;
    public static final int config_tooltipAnimTime = 2131361801;
    public static final int design_snackbar_text_max_lines = 2131361802;
    public static final int design_tab_indicator_anim_duration_ms = 2131361803;
    /**
     * The google_play_services_version and mobileimaging_version_code fields only identify where
     * version numbers live; no version value appears here.
     */
    public static final int google_play_services_version = 2131361804;
    public static final int hide_password_duration = 2131361805;
    public static final int m3_btn_anim_delay_ms = 2131361806;
    public static final int m3_btn_anim_duration_ms = 2131361807;
    public static final int m3_card_anim_delay_ms = 2131361808;
    public static final int m3_card_anim_duration_ms = 2131361809;
    public static final int m3_chip_anim_duration = 2131361810;
    /**
     * The m3_sys_motion_duration keys form four tiers (short, medium, long and extra_long), each
     * numbered 1 to 4, sixteen keys in all. Each tier is declared in order 1 to 4, but the tiers
     * appear alphabetically, extra_long first.
     */
    public static final int m3_sys_motion_duration_extra_long1 = 2131361811;
    public static final int m3_sys_motion_duration_extra_long2 = 2131361812;
    public static final int m3_sys_motion_duration_extra_long3 = 2131361813;
    public static final int m3_sys_motion_duration_extra_long4 = 2131361814;
    public static final int m3_sys_motion_duration_long1 = 2131361815;
    public static final int m3_sys_motion_duration_long2 = 2131361816;
    public static final int m3_sys_motion_duration_long3 = 2131361817;
    public static final int m3_sys_motion_duration_long4 = 2131361818;
    public static final int m3_sys_motion_duration_medium1 = 2131361819;
    public static final int m3_sys_motion_duration_medium2 = 2131361820;
    public static final int m3_sys_motion_duration_medium3 = 2131361821;
    public static final int m3_sys_motion_duration_medium4 = 2131361822;
    public static final int m3_sys_motion_duration_short1 = 2131361823;
    public static final int m3_sys_motion_duration_short2 = 2131361824;
    public static final int m3_sys_motion_duration_short3 = 2131361825;
    public static final int m3_sys_motion_duration_short4 = 2131361826;
    public static final int m3_sys_motion_path = 2131361827;
    /**
     * Six m3_sys_shape_corner keys, one per corner size from extra_small to full, are declared
     * alphabetically rather than by size.
     */
    public static final int m3_sys_shape_corner_extra_large_corner_family = 2131361828;
    public static final int m3_sys_shape_corner_extra_small_corner_family = 2131361829;
    public static final int m3_sys_shape_corner_full_corner_family = 2131361830;
    public static final int m3_sys_shape_corner_large_corner_family = 2131361831;
    public static final int m3_sys_shape_corner_medium_corner_family = 2131361832;
    public static final int m3_sys_shape_corner_small_corner_family = 2131361833;
    /**
     * The material_motion keys use two steps per length (short, medium and long), with an
     * underscore before the step number, unlike the m3 keys above.
     */
    public static final int material_motion_duration_long_1 = 2131361834;
    public static final int material_motion_duration_long_2 = 2131361835;
    public static final int material_motion_duration_medium_1 = 2131361836;
    public static final int material_motion_duration_medium_2 = 2131361837;
    public static final int material_motion_duration_short_1 = 2131361838;
    public static final int material_motion_duration_short_2 = 2131361839;
    public static final int material_motion_path = 2131361840;
    public static final int max_char_len_icon_name = 2131361841;
    public static final int max_char_len_shortcut = 2131361842;
    public static final int max_characters = 2131361843;
    public static final int mobileimaging_version_code = 2131361844;
    public static final int mtrl_badge_max_character_count = 2131361845;
    public static final int mtrl_btn_anim_delay_ms = 2131361846;
    public static final int mtrl_btn_anim_duration_ms = 2131361847;
    public static final int mtrl_calendar_header_orientation = 2131361848;
    public static final int mtrl_calendar_selection_text_lines = 2131361849;
    public static final int mtrl_calendar_year_selector_span = 2131361850;
    public static final int mtrl_card_anim_delay_ms = 2131361851;
    public static final int mtrl_card_anim_duration_ms = 2131361852;
    public static final int mtrl_chip_anim_duration = 2131361853;
    /**
     * Eight mtrl_switch keys cover thumb motion timing across the pressed, pre-morphing and
     * post-morphing stages, plus the viewport sizes used for the thumb and track.
     */
    public static final int mtrl_switch_thumb_motion_duration = 2131361854;
    public static final int mtrl_switch_thumb_post_morphing_duration = 2131361855;
    public static final int mtrl_switch_thumb_pre_morphing_duration = 2131361856;
    public static final int mtrl_switch_thumb_pressed_duration = 2131361857;
    public static final int mtrl_switch_thumb_viewport_center_coordinate = 2131361858;
    public static final int mtrl_switch_thumb_viewport_size = 2131361859;
    public static final int mtrl_switch_track_viewport_height = 2131361860;
    public static final int mtrl_switch_track_viewport_width = 2131361861;
    public static final int mtrl_tab_indicator_anim_duration_ms = 2131361862;
    /**
     * The gone, invisible and visible keys name the three view visibility states as integer
     * resources.
     */
    public static final int mtrl_view_gone = 2131361863;
    public static final int mtrl_view_invisible = 2131361864;
    public static final int mtrl_view_visible = 2131361865;
    /**
     * Alphabetical order splits the two password duration keys: hide is at 2131361805 and show is
     * at 2131361866.
     */
    public static final int show_password_duration = 2131361866;
    public static final int status_bar_notification_info_maxnum = 2131361867;
}
