/*
 * Aliases five attribute-set arrays from the core library's R.styleable. Each field refers to the
 * same int array object as its R.styleable source, not to a copy.
 */
package app.resources2;

/**
 * Attribute sets of the mobileprintuilib components, as aapt numbers them.
 */
public final class StyleableIds {
    public static final int[] CompActionBar = com.dranotia.mobile.print.mobileprintcore.R.styleable.CompActionBar;
    public static final int[] CompGridHeader = com.dranotia.mobile.print.mobileprintcore.R.styleable.CompGridHeader;
    public static final int[] CompIconImageText = com.dranotia.mobile.print.mobileprintcore.R.styleable.CompIconImageText;
    public static final int[] CompImageTextCell = com.dranotia.mobile.print.mobileprintcore.R.styleable.CompImageTextCell;
    public static final int[] CompPlusMinusCounter = com.dranotia.mobile.print.mobileprintcore.R.styleable.CompPlusMinusCounter;
}
