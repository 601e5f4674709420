package app.start;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The managed dialogs as Android runs them: Robolectric's ShadowActivity.showDialog(id, args) asks
 * onCreateDialog(id) without the args, so an activity that builds its dialog in onCreateDialog(id, args)
 * never shows it; here Activity's own showDialog/dismissDialog/removeDialog run.
 */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {
    @RealObject Activity real;

    @Implementation
    protected boolean showDialog(int id, Bundle args) {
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
