/*
 * Each override either hands the call straight to Activity's own code through ActivityReflector
 * or, for createPendingResult, builds a PendingIntent and records in results the activity and
 * request code it stands for.
 */
package app.start;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The managed dialogs as Android runs them: Robolectric's ShadowActivity.showDialog(id, args) asks
 * onCreateDialog(id) without the args, so an activity that builds its dialog in onCreateDialog(id, args)
 * never shows it; here Activity's own showDialog/dismissDialog/removeDialog run. Its createPendingResult gives
 * null; here it gives a PendingIntent that the phone delivers back to the activity as its result (see results).
 */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {
    /**
     * The activity this shadow stands for; every override acts on it.
     */
    @RealObject Activity real;

    /** The activity and request code each pending result stands for. */
    public static final Map<PendingIntent, Object[]> results = new WeakHashMap<>();

    @Implementation
    protected PendingIntent createPendingResult(int requestCode, Intent data, int flags) {
        // Aimed at the activity's own class, on a copy of data so the caller's intent is
        // untouched, with requestCode as its request code.
        PendingIntent result = PendingIntent.getActivity(real, requestCode, new Intent(data).setClass(real, real.getClass()), flags);
        // Weak keys drop an entry once nothing else holds its PendingIntent.
        results.put(result, new Object[] {real, requestCode});
        return result;
    }

    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        // @Direct reaches Activity's real method past this shadow, so the call does not come back
        // here.
        return reflector(ActivityReflector.class, real).showDialog(id, args);
    }

    @Implementation
    protected void dismissDialog(int id) {
        reflector(ActivityReflector.class, real).dismissDialog(id);
    }

    @Implementation
    protected void removeDialog(int id) {
        reflector(ActivityReflector.class, real).removeDialog(id);
    }

    /**
     * Bound to Activity; its methods run the framework code, not the shadow's.
     */
    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void dismissDialog(int id);

        @Direct
        void removeDialog(int id);
    }
}
