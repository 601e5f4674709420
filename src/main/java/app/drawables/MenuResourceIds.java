/*
 * Holds six int keys for menus: white balance, camera controls, capture preview document and page,
 * crop, and selection.
 */
package app.drawables;

public final class MenuResourceIds {
    public static final int activity_white_balance = 2131623936;
    public static final int camera_controls = 2131623937;
    public static final int capture_preview_doc_menu = 2131623938;
    public static final int capture_preview_page_menu = 2131623939;
    public static final int lxk_crop_activity = 2131623940;
    public static final int selection_menu = 2131623941;
}
