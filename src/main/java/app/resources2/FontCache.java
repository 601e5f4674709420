/*
 * Loads the bold, regular and medium Roboto typefaces from the app's assets once, when the first
 * instance is created, and keeps them in static fields for reuse. Only the regular and medium
 * typefaces have getters.
 */
package app.resources2;

import android.content.Context;
import android.graphics.Typeface;

public class FontCache {

    private static FontCache instance = null;

    private final String boldFontFile = "Roboto-Bold.ttf";
    private final String regularFontFile = "Roboto-Regular.ttf";
    private final String mediumFontFile = "Roboto-Medium.ttf";
    private static Typeface boldTypeface;
    private static Typeface regularTypeface;
    private static Typeface mediumTypeface;

    private FontCache(Context context) {
        Typeface boldTf = Typeface.createFromAsset(context.getAssets(), boldFontFile);
        Typeface regularTf = Typeface.createFromAsset(context.getAssets(), regularFontFile);
        Typeface mediumTf = Typeface.createFromAsset(context.getAssets(), mediumFontFile);
        setRegularTypeface(regularTf);
        setMediumTypeface(mediumTf);
        setBoldTypeface(boldTf);
    }

    /**
     * Lazy creation means the first caller's Context loads the fonts; later calls ignore their
     * Context argument and return the same instance.
     */
    public static FontCache getInstance(Context context) {
        if (instance == null) {
            instance = new FontCache(context);
        }
        return instance;
    }

    private void setRegularTypeface(Typeface typeface) {
        this.regularTypeface = typeface;
    }

    public Typeface getMediumTypeface() {
        return mediumTypeface;
    }

    private void setMediumTypeface(Typeface typeface) {
        this.mediumTypeface = typeface;
    }

    public Typeface getRegularTypeface() {
        return regularTypeface;
    }

    private void setBoldTypeface(Typeface typeface) {
        this.boldTypeface = typeface;
    }

}
