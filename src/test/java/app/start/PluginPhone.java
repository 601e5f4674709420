/*
 * Chooses which plug-in activity a start command opens and looks it up by explicit class name.
 */
package app.start;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import com.dranotia.print.plugin.PluginRunner;
import java.util.List;
import org.junit.runner.RunWith;

/**
 * The phone with the print plug-in app installed (start --plugin [add-printers | --view FILE]): opens the screen the
 * system's print settings open for the plug-in's print service, its settings screen or its add-printers screen (with a
 * config file, as another app hands it on).
 */
@RunWith(PluginRunner.class)
public class PluginPhone extends Phone {
    List<ResolveInfo> screens(String[] a) {
        // a must hold at least one argument; anything but add-printers or --view opens the
        // settings screen.
        String name = a[0].matches("add-printers|--view") ? "PluginInitActivity" : "SettingsActivity";
        // Changes the caller's array: only --view keeps its word, and every other first argument
        // becomes empty.
        if (!a[0].equals("--view")) a[0] = ""; // a config file opens the add-printers screen with it
        return pm.queryIntentActivities(new Intent().setClassName(app, "com.dranotia.print.plugin.activity." + name), 0);
    }
}
