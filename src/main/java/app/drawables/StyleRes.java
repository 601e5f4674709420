/*
 * Re-exports two dialog theme style ids from another package's generated R class, so code here can
 * name them directly.
 */
package app.drawables;

/**
 * Style resource ids, as aapt numbers them.
 */
public final class StyleRes {
    public static final int AppThemeDialog = com.dranotia.mobile.print.mobileprintcore.R.style.AppThemeDialog;
    public static final int AppThemeProgressDialog = com.dranotia.mobile.print.mobileprintcore.R.style.AppThemeProgressDialog;
}
