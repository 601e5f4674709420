/*
 * Holds four int keys for boolean resources: tab embedding, all-caps menu items and buttons, and a
 * portrait-only flag.
 */
package app.drawables;

public final class BoolResourceIds {
    public static final int abc_action_bar_embed_tabs = 2131034112;
    public static final int abc_config_actionMenuItemAllCaps = 2131034113;
    public static final int mtrl_btn_textappearance_all_caps = 2131034114;
    public static final int portrait_only = 2131034115;
}
