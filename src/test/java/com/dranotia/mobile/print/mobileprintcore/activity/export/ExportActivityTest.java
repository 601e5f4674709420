/*
 * Starts ExportActivity and checks that it finishes setup with RESULT_OK and three JSON string
 * extras. These carry a server preference, a behaviour preference and a settings flag. Preferences
 * are written before the activity is built. The static supportsWeb flag is set false, then
 * restored to true in finally, since static state outlives the test.
 */
package com.dranotia.mobile.print.mobileprintcore.activity.export;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prefs.Prefs;

/** ExportActivity hands the current configuration back as its result extras. */
@RunWith(RobolectricTestRunner.class)
public class ExportActivityTest {

    @Test
    public void exportReturnsConfiguration() throws Exception {
        Prefs.init(RuntimeEnvironment.getApplication());
        Prefs.putString("api-gateway", "https://127.0.0.1/api");
        Prefs.putString("import-configList", "use_config");
        AppConfig.ConfigFlags.supportsWeb = false;
        try {
            Activity activity = Robolectric.buildActivity(ExportActivity.class).setup().get();

            // The result is already set once setup completes; no tap or other input is needed.
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            Intent result = shadowOf(activity).getResultIntent();
            assertEquals("https://127.0.0.1/api", new JSONObject(result.getStringExtra("saas-server-config")).getString("api-gateway"));
            assertEquals("use_config", new JSONObject(result.getStringExtra("behavior")).getString("import-configList"));
            // supportsWeb was set false above, so true here would mean the export did not read the
            // current flag.
            assertEquals(false, new JSONObject(result.getStringExtra("settings")).getBoolean("supports-web"));
        } finally {
            AppConfig.ConfigFlags.supportsWeb = true;
        }
    }
}
