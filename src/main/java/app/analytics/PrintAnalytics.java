/*
 * Turns print and submit actions into analytics events. logPrint and logSubmit check their string
 * arguments for null, normalize the values into a Bundle and pass it to logEvent, which sends it
 * to Firebase Analytics only when the stored collection flag is true. The flag is kept in
 * PreferenceStore under the collection-enabled key and is written by setCollectionEnabled, which
 * also switches Firebase's own collection. Until the flag has been stored once,
 * isCollectionEnabled reports false and every event is dropped with a warning.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

import app.logging.WarningLogger;
import app.preferences.PreferenceKeys;
import app.preferences.PreferenceStore;
import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class PrintAnalytics {
    private final Context context;
    private final PreferenceStore preferences;
    private final FirebaseAnalytics firebaseAnalytics;

    public static final Companion Companion = new Companion(null);

    public PrintAnalytics(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        this.context = context;
        FirebaseAnalytics instance = FirebaseAnalytics.getInstance(context);
        Intrinsics.checkNotNullExpressionValue(instance, "getInstance(context)");
        firebaseAnalytics = instance;

        preferences = new PreferenceStore(context);
    }

    /**
     * Events are dropped, not queued, while collection is off; the name sent is the enum
     * constant's name, so renaming a constant changes the reported event name.
     */
    private void logEvent(AnalyticsEvent event, Bundle params) {
        if (isCollectionEnabled()) {
            String eventName = event.name();
            firebaseAnalytics.logEvent(eventName, params);
        } else {
            WarningLogger.instance.warn("Analytics collection is disabled.", (Class) PrintAnalytics.class);
        }
    }

    public final void logPrint(String sourceValue, String printerModelValue, String mimeTypeValue,
                         int colorModeValue, int pageCountValue, int copiesValue, int nupValue,
                         String paperSizeValue, String inputTrayValue, String duplexValue,
                         String orientationValue, String briroTiaType,
                         String printerTypeValue, String finisherValue) {
        // Each string argument must be non-null, and a null fails here before any Bundle is built;
        // the int arguments need no check.
        Intrinsics.checkNotNullParameter(sourceValue, "sourceValue");
        Intrinsics.checkNotNullParameter(printerModelValue, "printerModelValue");
        Intrinsics.checkNotNullParameter(mimeTypeValue, "mimeTypeValue");
        Intrinsics.checkNotNullParameter(paperSizeValue, "paperSizeValue");
        Intrinsics.checkNotNullParameter(inputTrayValue, "inputTrayValue");
        Intrinsics.checkNotNullParameter(duplexValue, "duplexValue");
        Intrinsics.checkNotNullParameter(orientationValue, "orientationValue");
        Intrinsics.checkNotNullParameter(briroTiaType, "briroTiaType");
        Intrinsics.checkNotNullParameter(printerTypeValue, "printerTypeValue");
        Intrinsics.checkNotNullParameter(finisherValue, "finisherValue");

        AnalyticsEvent event = AnalyticsEvent.print;
        Bundle params = new Bundle();

        // Lowercasing uses Locale.ROOT so the value does not depend on the device language;
        // printer model, mimetype and printer type are sent exactly as given.
        String sourceLowercase = sourceValue.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(sourceLowercase, "this as java.lang.String).toLowerCase(Locale.ROOT)");
        params.putString("source", sourceLowercase);
        params.putString("printer_model", printerModelValue);

        params.putString("mimetype", mimeTypeValue);
        params.putString("color_mode", colorMode(colorModeValue));

        // Duplex goes through normalizeValue, which also swaps hyphens for underscores, e.g.
        // "Long-Edge" becomes "long_edge".
        String duplexNormalized = normalizeValue(duplexValue);
        params.putString("duplex", duplexNormalized);

        String paperSizeLowercase = paperSizeValue.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(paperSizeLowercase, "this as java.lang.String).toLowerCase(Locale.ROOT)");
        params.putString("paper_size", paperSizeLowercase);

        String orientationLowercase = orientationValue.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(orientationLowercase, "this as java.lang.String).toLowerCase(Locale.ROOT)");
        params.putString("orientation", orientationLowercase);

        String briroTiaLowercase = briroTiaType.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(briroTiaLowercase, "this as java.lang.String).toLowerCase(Locale.ROOT)");
        // briroTiaType is reported under the held_job key.
        params.putString("held_job", briroTiaLowercase);

        String inputTrayLowercase = inputTrayValue.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(inputTrayLowercase, "this as java.lang.String).toLowerCase(Locale.ROOT)");
        params.putString("input_tray", inputTrayLowercase);

        params.putString("printer_type", printerTypeValue);

        String finisherLowercase = finisherValue.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(finisherLowercase, "this as java.lang.String).toLowerCase(Locale.ROOT)");
        params.putString("finisher", finisherLowercase);

        // A page count of 0 is reported as 1; copies and nup are sent unchanged.
        params.putInt("page_count", pageCount(pageCountValue));
        params.putInt("copies", copiesValue);
        params.putInt("nup", nupValue);

        Unit unit = Unit.INSTANCE;

        logEvent(event, params);
    }

    public final void logSubmit(String sourceValue, String destinationValue, String mimeTypeValue,
                          int colorModeValue, int pageCountValue, int copiesValue, int nupValue,
                          String duplexValue) {
        Intrinsics.checkNotNullParameter(sourceValue, "sourceValue");
        Intrinsics.checkNotNullParameter(destinationValue, "destinationValue");
        Intrinsics.checkNotNullParameter(mimeTypeValue, "mimeTypeValue");
        Intrinsics.checkNotNullParameter(duplexValue, "duplexValue");

        AnalyticsEvent event = AnalyticsEvent.submit;
        Bundle params = new Bundle();

        String sourceLowercase = sourceValue.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(sourceLowercase, "this as java.lang.String).toLowerCase(Locale.ROOT)");
        params.putString("source", sourceLowercase);

        // Unlike logPrint, submit events carry a destination and no paper, tray, orientation or
        // finisher fields.
        String destinationLowercase = destinationValue.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(destinationLowercase, "this as java.lang.String).toLowerCase(Locale.ROOT)");
        params.putString("destination", destinationLowercase);

        params.putString("mimetype", mimeTypeValue);
        params.putString("color_mode", colorMode(colorModeValue));

        String duplexNormalized = normalizeValue(duplexValue);
        params.putString("duplex", duplexNormalized);

        params.putInt("page_count", pageCount(pageCountValue));
        params.putInt("copies", copiesValue);

        // The check uses the raw destination and is case-sensitive, so "Cloud" is logged as
        // "cloud" but adds no nup entry.
        if (Intrinsics.areEqual(destinationValue, "cloud"))
            params.putInt("nup", nupValue);

        Unit unit = Unit.INSTANCE;

        logEvent(event, params);
    }

    /**
     * Stores the choice first so isCollectionEnabled sees it immediately, then applies it to
     * Firebase's own collection switch.
     */
    public final void setCollectionEnabled(boolean enabled) {
        preferences.put(PreferenceKeys.Companion.collectionEnabledKey(), enabled);
        firebaseAnalytics.setAnalyticsCollectionEnabled(enabled);
    }

    /**
     * Only 0 maps to "mono"; any other value, negatives included, maps to "color".
     */
    private String colorMode(int colorModeValue) {
        boolean isMono = colorModeValue == 0;
        String mode = "mono";
        if (!isMono) {
            mode = "color";
        }
        return mode;
    }

    /**
     * Only 0 is replaced, by 1; negative counts pass through unchanged.
     */
    private int pageCount(int pageCountValue) {
        boolean isZero = pageCountValue == 0;
        int count = 1;
        if (!isZero) {
            count = pageCountValue;
        }
        return count;
    }

    /**
     * Lowercases with the device's default locale rather than Locale.ROOT, then replaces every
     * hyphen with an underscore.
     */
    private String normalizeValue(String value) {
        Locale locale = Locale.getDefault();
        Intrinsics.checkNotNullExpressionValue(locale, "getDefault()");

        String result = value.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(result, "this as java.lang.String).toLowerCase(locale)");
        return StringsKt.replace(result, "-", "_", false);
    }

    public final boolean isCollectionEnabled() {
        // A missing value counts as disabled, so collection stays off until setCollectionEnabled
        // is called; the stored value must be a Boolean for this cast.
        Boolean bool = (Boolean) preferences.get(PreferenceKeys.Companion.collectionEnabledKey());
        if (bool != null) {
            return bool.booleanValue();
        }
        return false;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
