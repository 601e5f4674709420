package app.start;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import com.dranotia.print.plugin.PluginRunner;
import java.util.List;
import org.junit.runner.RunWith;

/**
 * The phone with the print plug-in app installed (start --plugin [add-printers]): opens the screen the system's print
 * settings open for the plug-in's print service, its settings screen or its add-printers screen.
 */
@RunWith(PluginRunner.class)
public class PluginPhone extends Phone {
    List<ResolveInfo> screens(String[] a) {
        String name = a[0].equals("add-printers") ? "PluginInitActivity" : "SettingsActivity";
        a[0] = "";
        return pm.queryIntentActivities(new Intent().setClassName(app, "com.dranotia.print.plugin.activity." + name), 0);
    }
}
