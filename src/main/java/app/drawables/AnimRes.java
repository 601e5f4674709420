/*
 * Re-exports the two fade animation ids of another package's generated R class as constants here.
 */
package app.drawables;

/**
 * Animation resource ids, as aapt numbers them.
 */
public final class AnimRes {
    public static final int fade_in = com.dranotia.mobile.print.mobileprintcore.R.anim.fade_in;
    public static final int fade_out = com.dranotia.mobile.print.mobileprintcore.R.anim.fade_out;
}
