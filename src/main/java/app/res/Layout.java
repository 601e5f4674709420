package app.res;

/**
 * Layout resource ids of the imaging screens, as aapt numbers them.
 */
public final class Layout {
    public static final int crop_activity = com.dranotia.mobile.print.mobileprintcore.R.layout.crop_activity;
    public static final int activity_white_balance = com.dranotia.mobile.print.mobileprintcore.R.layout.activity_white_balance;
}
