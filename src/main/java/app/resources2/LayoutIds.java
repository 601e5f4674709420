/*
 * Aliases five component layout ids from the core library's R.layout, so UI code can use them
 * through this package. Each field holds the id value, not the layout itself.
 */
package app.resources2;

/**
 * Layout resource ids of the mobileprintuilib components, as aapt numbers them.
 */
public final class LayoutIds {
    public static final int comp_actionbar = com.dranotia.mobile.print.mobileprintcore.R.layout.comp_actionbar;
    public static final int comp_grid_header = com.dranotia.mobile.print.mobileprintcore.R.layout.comp_grid_header;
    public static final int comp_icon_image_text = com.dranotia.mobile.print.mobileprintcore.R.layout.comp_icon_image_text;
    public static final int comp_image_text_cell = com.dranotia.mobile.print.mobileprintcore.R.layout.comp_image_text_cell;
    public static final int comp_plus_minus_counter = com.dranotia.mobile.print.mobileprintcore.R.layout.comp_plus_minus_counter;
}
