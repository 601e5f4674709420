/*
 * Holds a flat table of named int constants that other code reads by name, with no methods, no
 * mutable state and no required call order. Each field is a public static final int set from a
 * literal, so it is a compile-time constant that javac copies into every class that reads it;
 * editing a value here has no effect on already compiled users until they are rebuilt. The values
 * rise strictly in declaration order, and declaration order follows the names sorted as strings,
 * so the numbers are not contiguous and must not be derived from one another by arithmetic.
 */
package app.resources2;

/**
 * Being final, the class cannot be subclassed, but with no constructor declared it still gets
 * Java's implicit public no-argument constructor; an instance carries no state, so fields are read
 * through the class name, as in ColorIds.black.
 */
public final class ColorIds {
    /**
     * First and lowest value in the class, 2131099650; every later field is larger, up to white at
     * 2131100496, so the span covers 847 integers while only 257 fields are declared, and an
     * integer inside that span need not match any field here.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 2131099650;
    public static final int abc_background_cache_hint_selector_material_light = 2131099651;
    public static final int abc_btn_colored_borderless_text_material = 2131099652;
    public static final int abc_btn_colored_text_material = 2131099653;
    public static final int abc_color_highlight_material = 2131099654;
    /**
     * Numbering skips here: abc_color_highlight_material is 2131099654 and this field is
     * 2131099657, a step of 3, so code that walks these ids by adding 1 would land on integers
     * that no field in this class holds.
     */
    public static final int abc_hint_foreground_material_dark = 2131099657;
    public static final int abc_hint_foreground_material_light = 2131099658;
    public static final int abc_primary_text_disable_only_material_dark = 2131099659;
    public static final int abc_primary_text_disable_only_material_light = 2131099660;
    public static final int abc_primary_text_material_dark = 2131099661;
    public static final int abc_primary_text_material_light = 2131099662;
    /**
     * Because these are compile-time constants they can serve as case labels in a switch over an
     * int, e.g. case ColorIds.abc_search_url_text_pressed matches 2131099665; labels in one switch
     * must differ, which holds here since every field has a distinct value.
     */
    public static final int abc_search_url_text = 2131099663;
    public static final int abc_search_url_text_normal = 2131099664;
    public static final int abc_search_url_text_pressed = 2131099665;
    public static final int abc_search_url_text_selected = 2131099666;
    public static final int abc_secondary_text_material_dark = 2131099667;
    public static final int abc_secondary_text_material_light = 2131099668;
    public static final int abc_tint_btn_checkable = 2131099669;
    public static final int abc_tint_default = 2131099670;
    public static final int abc_tint_edittext = 2131099671;
    public static final int abc_tint_seek_thumb = 2131099672;
    public static final int abc_tint_spinner = 2131099673;
    public static final int abc_tint_switch_track = 2131099674;
    public static final int accent_material_dark = 2131099675;
    public static final int accent_material_light = 2131099676;
    /**
     * After accent_material_light at 2131099676 the next value is 2131099681, a gap of 5, while
     * the names stay in string order (accent_ before auth_); name order, not a fixed step, is the
     * only pattern the values follow.
     */
    public static final int auth_message_error = 2131099681;
    public static final int auth_message_normal = 2131099682;
    public static final int background = 2131099683;
    public static final int background_floating_material_dark = 2131099684;
    public static final int background_floating_material_light = 2131099685;
    public static final int background_material_dark = 2131099686;
    public static final int background_material_light = 2131099687;
    /**
     * black, black_15 and black_20 are three separate fields with values 2131099688, 2131099689
     * and 2131099690; the digits are part of the name only and are not encoded in the number, so
     * black_20 is not black plus 20.
     */
    public static final int black = 2131099688;
    public static final int black_15 = 2131099689;
    public static final int black_20 = 2131099690;
    public static final int blue = 2131099691;
    public static final int bright_foreground_disabled_material_dark = 2131099692;
    public static final int bright_foreground_disabled_material_light = 2131099693;
    public static final int bright_foreground_inverse_material_dark = 2131099694;
    public static final int bright_foreground_inverse_material_light = 2131099695;
    public static final int bright_foreground_material_dark = 2131099696;
    public static final int bright_foreground_material_light = 2131099697;
    public static final int button_material_dark = 2131099702;
    public static final int button_material_light = 2131099703;
    public static final int cardview_dark_background = 2131099708;
    public static final int cardview_light_background = 2131099709;
    public static final int cardview_shadow_end_color = 2131099710;
    public static final int cardview_shadow_start_color = 2131099711;
    /**
     * Names switch from snake_case to camelCase here, but the ordering still treats them as plain
     * strings: cardview_shadow_start_color at 2131099711 comes just before colorAccent at
     * 2131099712 because the second letter a sorts before o.
     */
    public static final int colorAccent = 2131099712;
    public static final int colorHighlight = 2131099713;
    public static final int colorPrimary = 2131099714;
    public static final int colorPrimaryDark = 2131099715;
    public static final int colorPrimaryOffGrey = 2131099716;
    public static final int colorPrimaryPressed = 2131099717;
    /**
     * The thirteen design_dark_default_ fields run 2131099731 to 2131099743 and the thirteen
     * design_default_ fields run 2131099744 to 2131099756, so matching names differ by 13 only
     * because each set has 13 names and dark sorts before default; that offset is not a rule the
     * class keeps, so pick the other field by name rather than adding 13.
     */
    public static final int design_bottom_navigation_shadow_color = 2131099729;
    public static final int design_box_stroke_color = 2131099730;
    public static final int design_dark_default_color_background = 2131099731;
    public static final int design_dark_default_color_error = 2131099732;
    public static final int design_dark_default_color_on_background = 2131099733;
    public static final int design_dark_default_color_on_error = 2131099734;
    public static final int design_dark_default_color_on_primary = 2131099735;
    public static final int design_dark_default_color_on_secondary = 2131099736;
    public static final int design_dark_default_color_on_surface = 2131099737;
    public static final int design_dark_default_color_primary = 2131099738;
    public static final int design_dark_default_color_primary_dark = 2131099739;
    public static final int design_dark_default_color_primary_variant = 2131099740;
    public static final int design_dark_default_color_secondary = 2131099741;
    public static final int design_dark_default_color_secondary_variant = 2131099742;
    public static final int design_dark_default_color_surface = 2131099743;
    public static final int design_default_color_background = 2131099744;
    public static final int design_default_color_error = 2131099745;
    public static final int design_default_color_on_background = 2131099746;
    public static final int design_default_color_on_error = 2131099747;
    public static final int design_default_color_on_primary = 2131099748;
    public static final int design_default_color_on_secondary = 2131099749;
    public static final int design_default_color_on_surface = 2131099750;
    public static final int design_default_color_primary = 2131099751;
    public static final int design_default_color_primary_dark = 2131099752;
    public static final int design_default_color_primary_variant = 2131099753;
    public static final int design_default_color_secondary = 2131099754;
    public static final int design_default_color_secondary_variant = 2131099755;
    public static final int design_default_color_surface = 2131099756;
    public static final int design_error = 2131099757;
    public static final int design_fab_shadow_end_color = 2131099758;
    public static final int design_fab_shadow_mid_color = 2131099759;
    public static final int design_fab_shadow_start_color = 2131099760;
    public static final int design_fab_stroke_end_inner_color = 2131099761;
    public static final int design_fab_stroke_end_outer_color = 2131099762;
    public static final int design_fab_stroke_top_inner_color = 2131099763;
    public static final int design_fab_stroke_top_outer_color = 2131099764;
    public static final int design_icon_tint = 2131099765;
    public static final int design_snackbar_background_color = 2131099766;
    public static final int dialog_list_normal = 2131099767;
    public static final int dialog_list_pressed = 2131099768;
    public static final int dialog_list_selected = 2131099769;
    public static final int dim_foreground_disabled_material_dark = 2131099770;
    public static final int dim_foreground_disabled_material_light = 2131099771;
    public static final int dim_foreground_material_dark = 2131099772;
    public static final int dim_foreground_material_light = 2131099773;
    public static final int disabledGray = 2131099774;
    public static final int divider_bottom_popup = 2131099775;
    public static final int divider_top_popup = 2131099776;
    public static final int error_color_material_dark = 2131099777;
    public static final int error_color_material_light = 2131099778;
    /**
     * The seven fields with this prefix come as _disabled and _enabled pairs for desc, edit and
     * title text plus one edit_text_bg; within each pair _disabled sorts first and so has the
     * lower value, e.g. 2131099784 for the title disabled field and 2131099785 for enabled.
     */
    public static final int fax_cover_page_lxk_desc_text_disabled = 2131099779;
    public static final int fax_cover_page_lxk_desc_text_enabled = 2131099780;
    public static final int fax_cover_page_lxk_edit_text_bg = 2131099781;
    public static final int fax_cover_page_lxk_edit_text_disabled = 2131099782;
    public static final int fax_cover_page_lxk_edit_text_enabled = 2131099783;
    public static final int fax_cover_page_lxk_title_text_disabled = 2131099784;
    public static final int fax_cover_page_lxk_title_text_enabled = 2131099785;
    /**
     * font_color_1 to font_color_7 run 2131099787 to 2131099793, one apart, so here the digit
     * suffix and the value move together; that holds only because single digits sort in numeric
     * order, and a name such as font_color_10 would sort between _1 and _2.
     */
    public static final int font_color_1 = 2131099787;
    public static final int font_color_2 = 2131099788;
    public static final int font_color_3 = 2131099789;
    public static final int font_color_4 = 2131099790;
    public static final int font_color_5 = 2131099791;
    public static final int font_color_6 = 2131099792;
    public static final int font_color_7 = 2131099793;
    public static final int foreground_material_dark = 2131099794;
    public static final int foreground_material_light = 2131099795;
    public static final int gray = 2131099796;
    public static final int header_error_bottom = 2131099797;
    public static final int header_error_top = 2131099798;
    public static final int header_text = 2131099799;
    public static final int highlighted_text_material_dark = 2131099800;
    public static final int highlighted_text_material_light = 2131099801;
    public static final int icon_bookmark_activie = 2131099804;
    public static final int icon_tint = 2131099805;
    public static final int light_gray = 2131099806;
    public static final int list_active = 2131099807;
    public static final int list_normal = 2131099809;
    public static final int list_pressed = 2131099810;
    public static final int lxk_button_disabled = 2131099811;
    public static final int lxk_button_disabled_toggled = 2131099812;
    public static final int lxk_button_normal = 2131099813;
    public static final int lxk_button_pressed = 2131099814;
    public static final int lxk_button_toggled = 2131099815;
    /**
     * The value jumps by 413 from lxk_button_toggled at 2131099815 to this field at 2131100228,
     * the largest gap between neighbouring fields in this class.
     */
    public static final int material_blue_grey_800 = 2131100228;
    public static final int material_blue_grey_900 = 2131100229;
    public static final int material_blue_grey_950 = 2131100230;
    public static final int material_deep_teal_200 = 2131100232;
    public static final int material_deep_teal_500 = 2131100233;
    public static final int material_grey_100 = 2131100300;
    public static final int material_grey_300 = 2131100301;
    /**
     * Sorting is by string, so material_grey_50 at 2131100302 sits after material_grey_300 at
     * 2131100301 and before material_grey_600 at 2131100303; the number inside a name does not
     * predict where its value falls.
     */
    public static final int material_grey_50 = 2131100302;
    public static final int material_grey_600 = 2131100303;
    public static final int material_grey_800 = 2131100304;
    public static final int material_grey_850 = 2131100305;
    public static final int material_grey_900 = 2131100306;
    public static final int material_on_background_disabled = 2131100311;
    public static final int material_on_background_emphasis_high_type = 2131100312;
    public static final int material_on_background_emphasis_medium = 2131100313;
    public static final int material_on_primary_disabled = 2131100314;
    public static final int material_on_primary_emphasis_high_type = 2131100315;
    public static final int material_on_primary_emphasis_medium = 2131100316;
    public static final int material_on_surface_disabled = 2131100317;
    public static final int material_on_surface_emphasis_high_type = 2131100318;
    public static final int material_on_surface_emphasis_medium = 2131100319;
    /**
     * Fields ending in _selector, such as this one and mtrl_btn_text_color_selector at 2131100390,
     * are plain ints like every other field; the type gives no way to tell them apart, so any
     * difference in what they refer to is carried by the name alone.
     */
    public static final int mtrl_btn_bg_color_selector = 2131100384;
    public static final int mtrl_btn_ripple_color = 2131100385;
    public static final int mtrl_btn_stroke_color_selector = 2131100386;
    public static final int mtrl_btn_text_btn_bg_color_selector = 2131100387;
    public static final int mtrl_btn_text_btn_ripple_color = 2131100388;
    public static final int mtrl_btn_text_color_disabled = 2131100389;
    public static final int mtrl_btn_text_color_selector = 2131100390;
    public static final int mtrl_btn_transparent_bg_color = 2131100391;
    public static final int mtrl_calendar_item_stroke_color = 2131100392;
    public static final int mtrl_calendar_selected_range = 2131100393;
    public static final int mtrl_card_view_foreground = 2131100394;
    public static final int mtrl_card_view_ripple = 2131100395;
    public static final int mtrl_chip_background_color = 2131100396;
    public static final int mtrl_chip_close_icon_tint = 2131100397;
    public static final int mtrl_chip_surface_color = 2131100398;
    public static final int mtrl_chip_text_color = 2131100399;
    public static final int mtrl_choice_chip_background_color = 2131100400;
    public static final int mtrl_choice_chip_ripple_color = 2131100401;
    public static final int mtrl_choice_chip_text_color = 2131100402;
    public static final int mtrl_error = 2131100403;
    public static final int mtrl_fab_ripple_color = 2131100406;
    public static final int mtrl_filled_background_color = 2131100407;
    public static final int mtrl_filled_icon_tint = 2131100408;
    public static final int mtrl_filled_stroke_color = 2131100409;
    public static final int mtrl_indicator_text_color = 2131100410;
    public static final int mtrl_navigation_item_background_color = 2131100415;
    public static final int mtrl_navigation_item_icon_tint = 2131100416;
    public static final int mtrl_navigation_item_text_color = 2131100417;
    public static final int mtrl_on_primary_text_btn_text_color_selector = 2131100418;
    public static final int mtrl_outlined_icon_tint = 2131100420;
    public static final int mtrl_outlined_stroke_color = 2131100421;
    public static final int mtrl_popupmenu_overlay_color = 2131100422;
    public static final int mtrl_scrim_color = 2131100423;
    public static final int mtrl_tabs_colored_ripple_color = 2131100428;
    public static final int mtrl_tabs_icon_color_selector = 2131100429;
    public static final int mtrl_tabs_icon_color_selector_colored = 2131100430;
    public static final int mtrl_tabs_legacy_text_color_selector = 2131100431;
    public static final int mtrl_tabs_ripple_color = 2131100432;
    public static final int mtrl_text_btn_text_color_selector = 2131100433;
    public static final int mtrl_textinput_default_box_stroke_color = 2131100434;
    public static final int mtrl_textinput_disabled_color = 2131100435;
    public static final int mtrl_textinput_filled_box_default_background_color = 2131100436;
    public static final int mtrl_textinput_focused_box_stroke_color = 2131100437;
    public static final int mtrl_textinput_hovered_box_stroke_color = 2131100438;
    public static final int navigation_bar = 2131100439;
    public static final int navigation_bar_item_activated = 2131100440;
    public static final int navigation_bar_item_pressed = 2131100441;
    public static final int navigation_bar_item_standard = 2131100442;
    public static final int navigation_bar_item_text_activated = 2131100443;
    public static final int navigation_bar_item_text_pressed = 2131100444;
    public static final int navigation_bar_item_text_standard = 2131100445;
    public static final int notification_action_color_filter = 2131100446;
    public static final int notification_icon_bg_color = 2131100447;
    /**
     * pop_up_bg at 2131100450 and popup_bg at 2131100451 are distinct fields with distinct values
     * despite the similar names; they are not aliases, and using one in place of the other passes
     * a different id.
     */
    public static final int pop_up_bg = 2131100450;
    public static final int popup_bg = 2131100451;
    public static final int popup_disabled = 2131100452;
    public static final int popup_list_separator_down = 2131100453;
    public static final int popup_list_separator_up = 2131100454;
    public static final int position_indicator_active = 2131100455;
    public static final int position_indicator_background = 2131100456;
    public static final int position_indicator_inactive_dark = 2131100457;
    public static final int position_indicator_inactive_light = 2131100458;
    public static final int pressed_bg = 2131100459;
    public static final int primary_dark_material_dark = 2131100460;
    public static final int primary_dark_material_light = 2131100461;
    public static final int primary_material_dark = 2131100462;
    public static final int primary_material_light = 2131100463;
    public static final int primary_text_default_material_dark = 2131100464;
    public static final int primary_text_default_material_light = 2131100465;
    public static final int primary_text_disabled_material_dark = 2131100466;
    public static final int primary_text_disabled_material_light = 2131100467;
    public static final int ripple_material_dark = 2131100468;
    public static final int ripple_material_light = 2131100469;
    public static final int secondary_text_default_material_dark = 2131100470;
    public static final int secondary_text_default_material_light = 2131100471;
    public static final int secondary_text_disabled_material_dark = 2131100472;
    public static final int secondary_text_disabled_material_light = 2131100473;
    public static final int selected_bg = 2131100474;
    public static final int setting_list_divider = 2131100475;
    public static final int status_bar_text = 2131100476;
    public static final int subtitle_text = 2131100477;
    public static final int switch_thumb_disabled_material_dark = 2131100478;
    public static final int switch_thumb_disabled_material_light = 2131100479;
    public static final int switch_thumb_material_dark = 2131100480;
    public static final int switch_thumb_material_light = 2131100481;
    public static final int switch_thumb_normal_material_dark = 2131100482;
    public static final int switch_thumb_normal_material_light = 2131100483;
    public static final int text_disabled = 2131100484;
    public static final int text_enabled = 2131100485;
    public static final int title_text = 2131100487;
    public static final int toner_background = 2131100488;
    public static final int toner_black = 2131100489;
    public static final int toner_cyan = 2131100490;
    public static final int toner_magenta = 2131100491;
    public static final int toner_yellow = 2131100492;
    public static final int tooltip_background_dark = 2131100493;
    public static final int tooltip_background_light = 2131100494;
    public static final int transparent = 2131100495;
    /**
     * Last and largest value in the class, 2131100496; a field whose name sorts after this one
     * would need a larger value to keep the ascending order every earlier field follows.
     */
    public static final int white = 2131100496;
}
