/*
 * Aliases four layout ids from the core library's R class, so imaging code can refer to them
 * through this one short class.
 */
package app.res;

/**
 * Layout resource ids of the imaging screens, as aapt numbers them.
 */
public final class Layout {
    public static final int crop_activity = com.dranotia.mobile.print.mobileprintcore.R.layout.crop_activity;
    public static final int lxk_mobile_imaging_capture = com.dranotia.mobile.print.mobileprintcore.R.layout.lxk_mobile_imaging_capture;
    public static final int flash_row = com.dranotia.mobile.print.mobileprintcore.R.layout.flash_row;
    public static final int activity_white_balance = com.dranotia.mobile.print.mobileprintcore.R.layout.activity_white_balance;
}
