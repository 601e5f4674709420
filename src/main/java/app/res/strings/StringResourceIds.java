/*
 * Holds int keys for string resources: toolbar, menu, search and share descriptions, the app name,
 * a version name and a notification overflow label.
 */
package app.res.strings;

public final class StringResourceIds {
    /**
     * Values ascend in declaration order but skip ranges, e.g. from 2131820895 to 2131820906.
     * Adjacent fields are therefore not always adjacent keys, and no key can be computed from its
     * neighbour.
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
    public static final int app_name = 2131820956;
    public static final int mobileimaging_version_name = 2131821307;
    public static final int search_menu_title = 2131821607;
    public static final int status_bar_notification_info_overflow = 2131821664;
}
