/*
 * Runs the app inside a single Robolectric test and lets a person drive it from stdin. main passes
 * the command-line options to the JUnit run through a system property. run sets up the simulated
 * phone, starts the first screen and loops over input lines. Each line is handled by command
 * against the top screen. follow then settles the loopers, renders web pages, runs started
 * services and pushes or pops screens on stack, and show prints the windows that show. The views
 * show prints go into shown, numbered from 1, and find resolves names against that list, so every
 * command refers to the latest printout.
 */
package app.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.pm.*;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.webkit.MimeTypeMap;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import com.android.internal.view.menu.MenuBuilder;
import com.dranotia.mobile.imaginglib.ImageFileCamera;
import java.io.*;
import java.net.InetAddress;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.*;
import org.junit.Test;
import org.junit.runner.*;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

/**
 * The app's phone: runs the app in Robolectric and lets a user work it from the terminal (see README).
 * Usage: start [--send-text TEXT | --send FILE | --view FILE | --clip TEXT]; then commands on stdin.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {ShadowHostlessCookies.class, ShadowP2pRadio.class, ImageFileCamera.class, ImageFileCamera.PreviewSurface.class})
public class Phone {
    static final String HELP = "commands: tap ID|#N|TEXT, hold ID|#N|TEXT (long press), type ID TEXT, menu ITEM, pick ID N (from 0), web NAME=VALUE..., "
            + "back, restrict FILE, widget, export, nfc FILE, launch (once the app has ended), quit";
    // A negative request code means no screen waits for a result: -1 is a plain start, and -2
    // makes follow print the result for the outside caller instead.
    static final int FOR_OTHER_APP = -2; // a screen another app started for a result

    public static void main(String[] args) {
        // --plugin swaps in PluginPhone as the test class and removes the flag from the arguments
        // that class sees.
        boolean plugin = args.length > 0 && args[0].equals("--plugin");
        // A JUnit run takes no arguments, so they travel in a property joined by NUL characters,
        // which no command-line argument can hold; run splits them again.
        System.setProperty("phone.args", String.join("\0", plugin ? Arrays.copyOfRange(args, 1, args.length) : args));
        Result result = new JUnitCore().run(plugin ? PluginPhone.class : Phone.class);
        result.getFailures().forEach(f -> System.out.println("The app stopped: " + f.getTrace()));
        // The exit code is 0 only if the run test passed; a failure's trace is printed first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** An activity on the back stack, with the intent that started it and its request code (-1: no result). */
    record Screen(ActivityController<? extends Activity> c, Intent intent, int request) {}

    // The back stack with the top screen first: push, peek and pop all work at the head.
    final Deque<Screen> stack = new ArrayDeque<>();
    // The views printed by the last show; index i is the view printed as #(i+1).
    final List<View> shown = new ArrayList<>();
    final Context app = RuntimeEnvironment.getApplication();
    final PackageManager pm = app.getPackageManager();
    // The toast count at the last show, so that only new toasts are printed.
    int toasts;
    // 0 until homeScreenWidget places the widget; that method uses this to place it only once.
    int widget; // the app's widget on the home screen, once placed
    // Set by the widget command and cleared after one show, so the widget prints once per request.
    boolean showWidget;
    Renderer renderer;
    // Service instances by class name, shared by bind and start so both reach the same object.
    final Map<String, android.app.Service> services = new HashMap<>();

    @Test
    public void run() throws Exception {
        // With no options the property is empty, and splitting an empty string gives one empty
        // element, so a[0] is always present.
        String[] a = System.getProperty("phone.args", "").split("\0");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // A PluginPhone picks its own start screens from the arguments; otherwise the manifest's
        // launcher activities are used.
        List<ResolveInfo> main = this instanceof PluginPhone p ? p.screens(a) : pm.queryIntentActivities(launcher, 0);
        if (main.isEmpty()) {
            System.out.println("The manifest has no launcher activity (ACTION_MAIN + CATEGORY_LAUNCHER) yet: nothing to start.");
            System.exit(1);
        }
        // The user allows what the app asks for, and the phone is on a Wi-Fi network with this machine.
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[0]; // installed, not debug-signed
        // Every permission the manifest requests is granted up front, so no permission prompt
        // appears.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // Wi-Fi reports the loopback address, so the app's local network is this machine.
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        for (String feature : new String[] {PackageManager.FEATURE_WIFI, PackageManager.FEATURE_WIFI_DIRECT, PackageManager.FEATURE_NFC}) shadowOf(pm).setSystemFeature(feature, true);
        shadowOf(android.nfc.NfcAdapter.getDefaultAdapter(app)).setEnabled(true); // it has NFC, Wi-Fi Direct and location, switched on
        shadowOf(app.getSystemService(android.location.LocationManager.class)).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        if (System.getenv("QR") != null) ImageFileCamera.image = file(System.getenv("QR")).toFile(); // what its camera sees
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // its speaker plays any sound
        // bindService gets the app's own service's binder (the service starts on first use), as a phone gives it.
        for (ServiceInfo s : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Intent bind = new Intent().setClassName(app, s.name);
            // Binding to a service's component returns a Binder that builds the real binder on the
            // first queryLocalInterface, so the service is created only when it is first used.
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), new android.os.Binder() {
                android.os.IBinder real;
                @Override public android.os.IInterface queryLocalInterface(String descriptor) {
                    try {
                        // onBind runs once if it returns a binder; a null return is not
                        // remembered, so onBind is tried again on the next query.
                        if (real == null) real = service(s.name, bind).onBind(bind);
                    } catch (ClassNotFoundException e) { throw new RuntimeException(e); }
                    return real == null ? null : real.queryLocalInterface(descriptor);
                }
            });
        }
        renderer = new Renderer();
        Intent in = launcher;
        // An option applies only with exactly two arguments; for example, "--send-text" alone has
        // a non-empty a[0] and falls through to the usage message.
        if (a.length == 2 && a[0].equals("--send-text")) {
            in = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, a[1]);
        } else if (a.length == 2 && (a[0].equals("--send") || a[0].equals("--view"))) {
            File f = file(a[1]).toFile();
            // The extension is everything after the last dot, lowercased: "scan.PDF" gives "pdf".
            // A name with no dot keeps the whole name, and an unknown extension falls back to
            // application/octet-stream.
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(f.getName().replaceAll(".*\\.", "").toLowerCase());
            if (type == null) type = "application/octet-stream";
            in = a[0].equals("--send") ? new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f))
                    : new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(f), type);
        } else if (a.length == 2 && a[0].equals("--clip")) {
            // --clip leaves the launcher intent in place; only the clipboard changes.
            app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("", a[1])); // copied in another app
        } else if (!a[0].isEmpty()) {
            System.out.println("usage: start [--send-text TEXT | --send FILE | --view FILE | --clip TEXT | --plugin [add-printers | --view FILE]]");
            System.exit(2);
        }
        // An option's intent starts the activity that resolves it. The launcher intent, or an
        // option intent nothing resolves, starts the first launcher activity.
        ResolveInfo ri = in == launcher ? null : pm.resolveActivity(in, 0);
        in.setClassName(app, (ri != null ? ri : main.get(0)).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(in, -1);
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
        // The first round runs with an empty line, so the first screen is settled and shown before
        // any input; readLine returning null at end of input ends the loop.
        for (String line = ""; line != null; line = stdin.readLine()) {
            // Piped input is echoed so the output reads like a terminal session.
            if (System.console() == null && !line.isEmpty()) System.out.println("> " + line);
            // At most three words: the command, its first argument, and the rest kept whole, so
            // "type ID TEXT" keeps the spaces in TEXT.
            String[] w = line.trim().split("\\s+", 3);
            if (w[0].equals("quit")) break;
            // launch acts only once the stack is empty; while screens remain it reaches command,
            // which prints HELP.
            if (stack.isEmpty() && w[0].equals("launch")) start(new Intent(launcher).setClassName(app, main.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1);
            else if (!line.isEmpty() && !stack.isEmpty()) command(w, line.trim());
            follow();
            if (stack.isEmpty()) {
                System.out.println("The app has ended (launch: start it again from the launcher; quit).");
                // show is skipped because top() needs a screen on the stack.
                continue;
            }
            show();
            System.out.print(System.console() != null ? "> " : "");
            System.out.flush();
        }
    }

    void command(String[] w, String line) throws Exception {
        // tap and hold take the whole rest of the line as the name, so a button text with spaces
        // can match; the other commands take the second word.
        String name = w[0].matches("tap|hold") ? line.substring(w[0].length()).trim() : w.length > 1 ? w[1] : "";
        View v = w[0].matches("tap|hold|type|pick") && !name.isEmpty() ? find(name) : null;
        if (w[0].equals("back")) {
            // Back goes to the topmost window that shows, so an open dialog or popup receives it
            // before the screen.
            View top = windows().get(windows().size() - 1);
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (w[0].equals("menu") && w.length > 1) {
            // The item name is whatever follows the four letters of "menu".
            menu(line.substring(4).trim());
        } else if (w[0].equals("restrict") && w.length > 1) { // the device's management sets the app's restrictions
            android.os.Bundle restrictions = new android.os.Bundle();
            for (String entry : java.nio.file.Files.readAllLines(file(w[1]))) {
                // Each "key = value" line is split at its first "=", so a value may itself contain
                // "="; lines without "=" are skipped.
                if (entry.contains("=")) restrictions.putString(entry.substring(0, entry.indexOf('=')).trim(), entry.substring(entry.indexOf('=') + 1).trim());
            }
            shadowOf(app.getSystemService(android.os.UserManager.class)).setApplicationRestrictions(app.getPackageName(), restrictions);
            // The broadcast tells the app that its restrictions changed, as the system does.
            app.sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        } else if (w[0].equals("export")) { // another app asks for the app's configuration
            // Started with FOR_OTHER_APP, so follow prints the screen's result instead of
            // delivering it.
            start(new Intent().setClassName(app, "com.dranotia.mobile.print.mobileprintcore.activity.export.ExportActivity"), FOR_OTHER_APP);
        } else if (w[0].equals("widget")) {
            homeScreenWidget();
            showWidget = true;
        } else if (w[0].equals("nfc") && w.length > 1) { // the phone is held to an NFC tag holding that NDEF message
            android.nfc.NdefMessage tag = new android.nfc.NdefMessage(java.nio.file.Files.readAllBytes(file(w[1])));
            // The intent's type is the MIME type of the tag's first record.
            Intent found = new Intent(android.nfc.NfcAdapter.ACTION_NDEF_DISCOVERED).setType(tag.getRecords()[0].toMimeType())
                    .putExtra(android.nfc.NfcAdapter.EXTRA_NDEF_MESSAGES, new android.nfc.NdefMessage[] {tag});
            ShadowNfcAdapter nfc = shadowOf(android.nfc.NfcAdapter.getDefaultAdapter(app));
            // An entry found under the intent the NFC adapter was enabled with holds an activity
            // and a request code; the tag then goes to that activity's onActivityResult.
            Object[] result = ShadowManagedDialogs.results.get(nfc.getIntent());
            // Only the top screen, and only if it enabled NFC dispatch, receives the tag; without
            // a result entry it arrives through onNewIntent.
            if (nfc.getEnabledActivity() != top()) System.out.println("(no screen of the app reads NFC tags now)");
            else if (result != null) shadowOf((Activity) result[0]).callOnActivityResult((Integer) result[1], Activity.RESULT_OK, found); // its foreground dispatch
            else stack.peek().c().newIntent(found);
        } else if (w[0].equals("web")) {
            // The last WebView printed, which is the one in the topmost window.
            android.webkit.WebView page = (android.webkit.WebView) shown.stream().filter(s -> s instanceof android.webkit.WebView).reduce((x, y) -> y).orElse(null);
            // The NAME=VALUE words go to the renderer, which returns false when the page has no
            // form to fill.
            if (page == null || !renderer.submit(page, line.substring(3).trim().split("\\s+"))) System.out.println("No web page with a form shows.");
        } else if (name.isEmpty() || !w[0].matches("tap|hold|type|pick") || !w[0].matches("tap|hold") && w.length < 3 || w[0].equals("pick") && !w[2].matches("\\d+")) {
            System.out.println(HELP);
        } else if (v == null) {
            System.out.println("No view " + name + " shows.");
        } else if (!v.isEnabled()) {
            System.out.println(name + " is disabled.");
        } else if (w[0].equals("type") && v instanceof TextView) {
            // Focus comes first, as when a user taps a field before typing; show lists an
            // auto-complete field's suggestions only while it has focus.
            v.requestFocus();
            ((TextView) v).setText(w[2]);
        } else if (w[0].equals("pick") && v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            int n = Integer.parseInt(w[2]);
            // Selecting and then settling lets the list lay out the chosen row before its child
            // view is looked up.
            list.setSelection(n);
            settle();
            // Spinners only select. Other lists also get an item click, and the position is turned
            // into a child index: position 12 with first visible 10 is child 2.
            if (!(list instanceof AbsSpinner)) list.performItemClick(list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getItemIdAtPosition(n));
        } else if (w[0].equals("pick") && v instanceof RecyclerView) {
            ((RecyclerView) v).scrollToPosition(Integer.parseInt(w[2]));
            settle();
            // The holder is null if the row was not bound after scrolling, and then nothing is
            // clicked.
            RecyclerView.ViewHolder h = ((RecyclerView) v).findViewHolderForAdapterPosition(Integer.parseInt(w[2]));
            if (h != null) h.itemView.performClick();
        } else if (w[0].equals("tap")) {
            // The walk goes from the found view up to the first clickable ancestor, as a touch
            // would. A non-clickable row directly inside a list gets the list's item click
            // instead.
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                if (p.isClickable()) {
                    p.performClick();
                    break;
                } else if (p.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) p.getParent();
                    int n = list.getPositionForView(p);
                    list.performItemClick(p, n, list.getItemIdAtPosition(n));
                    break;
                }
            }
        } else if (w[0].equals("hold")) {
            // As with tap, but the list route is taken only when the list has a long-click
            // listener.
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                if (p.isLongClickable()) {
                    p.performLongClick();
                    break;
                } else if (p.getParent() instanceof AdapterView && ((AdapterView<?>) p.getParent()).getOnItemLongClickListener() != null) {
                    AdapterView<?> list = (AdapterView<?>) p.getParent();
                    int n = list.getPositionForView(p);
                    list.getOnItemLongClickListener().onItemLongClick(list, p, n, list.getItemIdAtPosition(n));
                    break;
                }
            }
        } else {
            // The view exists but its type doesn't fit the command.
            System.out.println(name + " is a " + v.getClass().getSimpleName() + ": " + HELP);
        }
    }

    /** Picks an item of the showing popup menu, else of the options menu, by title or id name. */
    void menu(String name) {
        // A showing popup menu takes precedence over the options menu.
        PopupMenu popup = popup();
        Menu m = popup != null ? popup.getMenu() : optionsMenu();
        for (int i = 0; i < m.size(); i++) {
            MenuItem item = m.getItem(i);
            // Titles match ignoring case; id names must match exactly; hidden items never match.
            if (item.isVisible() && (name.equalsIgnoreCase(String.valueOf(item.getTitle())) || name.equals(idName(item.getItemId())))) {
                if (!item.isEnabled()) System.out.println(name + " is disabled.");
                else if (popup != null) { shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item); popup.dismiss(); }
                else top().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                return;
            }
        }
        System.out.println("No menu item " + name + ".");
    }

    PopupMenu popup() {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        return popup != null && shadowOf(popup).isShowing() ? popup : null;
    }

    Menu optionsMenu() {
        // A fresh menu is built each time through onCreatePanelMenu and onPreparePanel, so
        // visibility and enabled state are current; if create returns false the menu stays empty.
        Menu m = new MenuBuilder(top());
        if (top().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m)) top().onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, m);
        return m;
    }

    /** Runs the main looper (its clock goes on) and gives background threads time, until all is quiet (no looper thread or task at work). */
    static void settle() throws InterruptedException {
        ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
        // At most 60 rounds, which is 6 s of looper time; the loop stops early after 10 quiet
        // rounds in a row.
        for (int i = 0, quiet = 0; i < 60 && quiet < 10; i++) {
            main.idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Duration next = main.getNextScheduledTaskTime();
            // The phone counts as busy while another looper's thread is running, or while an
            // AsyncTask thread is in any state other than waiting.
            boolean working = ShadowLooper.getAllLoopers().stream().anyMatch(l -> l.getThread().getState() == Thread.State.RUNNABLE && l.getThread() != Thread.currentThread())
                    || Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("AsyncTask #") && t.getState() != Thread.State.WAITING); // at work or pausing in it
            // Quiet also needs the next main-looper task to be absent (zero) or more than 3 s
            // away: a timer 5 s ahead counts as quiet, while one 1 s ahead does not.
            quiet = !working && (next.isZero() || next.toMillis() > SystemClock.uptimeMillis() + 3000) ? quiet + 1 : 0;
        }
    }

    /** Settles, then runs the services and starts the activities the app started and ends those that finished, as a phone does. */
    void follow() throws Exception {
        int passes = 0; // a page that keeps reloading itself ends the wait too
        // Passes repeat until one changes nothing, the stack empties, or 50 passes have run.
        for (boolean changed = true; changed && !stack.isEmpty() && passes++ < 50; ) {
            settle();
            // render reports whether any web page changed, which needs another pass.
            changed = renderer.render();
            int services = 0;
            // Every queued service start is run through onStartCommand with start id 1; starts
            // that resolve to no service are dropped.
            for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; services++) {
                ResolveInfo si = pm.resolveService(s, 0);
                if (si != null) service(si.serviceInfo.name, s).onStartCommand(s, 0, 1);
            }
            // Only one started activity is taken from the top screen per pass; later ones are
            // picked up in later passes, since changed stays true.
            ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
            changed |= next != null || services > 0;
            if (next != null) start(next.intent, next.requestCode);
            // The loop walks a copy because it removes screens from stack as it goes.
            for (Screen s : new ArrayList<>(stack)) {
                if (!s.c().get().isFinishing()) continue;
                changed = true;
                // A finished screen below the top is destroyed and removed without delivering a
                // result.
                if (s != stack.peek()) { s.c().destroy(); stack.remove(s); continue; }
                // If the finishing top screen also started an activity, it stays so the next pass
                // opens that activity first; break also leaves the screens below for that pass.
                if (shadowOf(s.c().get()).peekNextStartedActivityForResult() != null) break; // what it started opens first
                stack.pop();
                s.c().pause();
                Screen under = stack.peek();
                if (s.request() == FOR_OTHER_APP) System.out.println("(the calling app receives: result " + shadowOf(s.c().get()).getResultCode()
                        + (shadowOf(s.c().get()).getResultIntent() != null ? " " + shadowOf(s.c().get()).getResultIntent().getExtras() : "") + ")");
                if (under != null) {
                    under.c().restart();
                    // Only a screen started with a request code of 0 or more gets the result,
                    // keyed by its starting intent so the request matches.
                    if (s.request() >= 0) shadowOf(under.c().get()).receiveResult(s.intent(), shadowOf(s.c().get()).getResultCode(), shadowOf(s.c().get()).getResultIntent());
                    under.c().resume();
                }
                // The finished screen is stopped and destroyed only after the screen below has
                // resumed.
                s.c().stop().destroy();
            }
        }
    }

    /** The app's service of that class: created once and kept until it stops itself, as on a phone. */
    android.app.Service service(String name, Intent in) throws ClassNotFoundException {
        android.app.Service s = services.get(name);
        // A service that stopped itself is rebuilt and created again on its next use.
        if (s == null || shadowOf(s).isStoppedBySelf()) services.put(name, s = Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), in).create().get());
        return s;
    }

    /** A file the user names, relative to the folder the phone was started in. */
    public static java.nio.file.Path file(String name) {
        // Names resolve against the phone.dir property, or the working directory when it is unset.
        return Paths.get(System.getProperty("phone.dir", ".")).resolve(name).toAbsolutePath();
    }

    /** Places the app's widget on the home screen (once), with the layout its provider info names. */
    void homeScreenWidget() throws Exception {
        android.appwidget.AppWidgetManager widgets = android.appwidget.AppWidgetManager.getInstance(app);
        if (widget == 0) {
            ComponentName provider = new ComponentName(app, "com.dranotia.mobile.print.mobileprintcore.widget.AppWidget");
            // The provider's meta-data names an XML resource, read here to find the widget's
            // layout.
            android.content.res.XmlResourceParser info = app.getResources().getXml(pm.getReceiverInfo(provider, PackageManager.GET_META_DATA).metaData.getInt("android.appwidget.provider"));
            // Skips to the first start tag, the root element that carries initialLayout.
            while (info.next() != org.xmlpull.v1.XmlPullParser.START_TAG) { }
            // 0 when the attribute is absent.
            int layout = info.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
            widget = shadowOf(widgets).createWidget(Class.forName(provider.getClassName()).asSubclass(android.appwidget.AppWidgetProvider.class), layout);
            settle();
        }
    }

    /** The phone's camera and file picker: they answer with the files named in CAMERA and PICK (comma-separated). */
    boolean answer(Intent in) throws IOException {
        boolean camera = android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(in.getAction());
        String names = System.getenv(camera ? "CAMERA" : "PICK");
        // Answers only when the variable lists files and the intent is a camera capture or one of
        // the three pick actions; otherwise start reports the intent as cancelled.
        if (names == null || names.isEmpty() || !(camera || Arrays.asList(Intent.ACTION_GET_CONTENT, Intent.ACTION_PICK, Intent.ACTION_OPEN_DOCUMENT).contains(in.getAction()))) return false;
        List<Uri> files = new ArrayList<>();
        for (String n : names.split(",")) files.add(Uri.fromFile(file(n).toFile()));
        Intent data = new Intent();
        if (camera) {
            try (OutputStream o = app.getContentResolver().openOutputStream(in.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))) {
                // The camera copies the first file into the EXTRA_OUTPUT URI and returns an empty
                // data intent.
                java.nio.file.Files.copy(Paths.get(files.get(0).getPath()), o);
            }
        } else {
            // The picker returns the first file as data and every file in ClipData, so screens
            // that read several files see them all.
            ClipData clip = ClipData.newRawUri("", files.get(0));
            files.subList(1, files.size()).forEach(u -> clip.addItem(new ClipData.Item(u)));
            data.setData(files.get(0)).setClipData(clip);
        }
        System.out.println("(the phone's " + (camera ? "camera" : "file picker") + " answers with " + names + ")");
        // The result goes to the top screen, which sent the request.
        shadowOf(top()).receiveResult(in, Activity.RESULT_OK, data);
        return true;
    }

    void start(Intent in, int request) throws Exception {
        ResolveInfo ri = pm.resolveActivity(in, 0);
        // An intent no app activity handles, sent for a result, first tries the phone's camera and
        // file picker.
        if (ri == null && request >= 0 && answer(in)) return;
        if (ri == null) {
            System.out.println("(the app sent " + in + " out of the app" + (request >= 0 ? "; it answers: cancelled)" : ")"));
            // Any other outside request for a result answers as cancelled.
            if (request >= 0) shadowOf(top()).receiveResult(in, Activity.RESULT_CANCELED, null);
            return;
        }
        // CLEAR_TASK finishes every screen; follow's next pass removes them from the stack.
        if ((in.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) stack.forEach(s -> s.c().get().finish());
        Screen under = stack.peek();
        // The old top is paused before the new screen is built and stopped after it, which is the
        // order Android uses.
        if (under != null) under.c().pause();
        // setup runs create, start and resume; window focus follows, since some screens do their
        // work only once focused.
        stack.push(new Screen(Robolectric.buildActivity(Class.forName(ri.activityInfo.name).asSubclass(Activity.class), in).setup().windowFocusChanged(true), in, request));
        if (under != null) under.c().stop();
    }

    Activity top() {
        return stack.peek().c().get();
    }

    /** The windows that show: the top activity's, then dialogs and popups above it. */
    List<View> windows() {
        List<View> all = WindowManagerGlobal.getInstance().getWindowViews();
        // indexOf returns -1 when the decor view is not registered, and Math.max turns that into
        // 0, which keeps every window.
        int at = Math.max(0, all.indexOf(top().getWindow().getDecorView()));
        List<View> list = new ArrayList<>(all.subList(at, all.size()));
        // a dialog the screen shows while it is created comes before the screen's window (same window token)
        list.addAll(Math.min(1, list.size()), all.subList(0, at).stream().filter(w -> ((WindowManager.LayoutParams) w.getLayoutParams()).token == top().getWindow().getAttributes().token).toList());
        list.removeIf(w -> !w.isShown());
        return list;
    }

    void show() {
        shown.clear();
        System.out.println("[" + top().getClass().getSimpleName() + "] " + top().getTitle());
        for (View w : windows()) {
            // A DecorView window is a dialog; any other window is labelled as a popup.
            if (w != top().getWindow().getDecorView()) System.out.println("-- " + (w.getClass().getSimpleName().equals("DecorView") ? "dialog" : "popup") + " --");
            print(w);
        }
        // A showing popup menu is listed instead of the options menu.
        Menu m = popup() != null ? popup().getMenu() : optionsMenu();
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < m.size(); i++) {
            MenuItem item = m.getItem(i);
            if (item.isVisible()) items.append(items.length() > 0 ? " | " : "").append(item.getTitle()).append(item.isEnabled() ? "" : " (disabled)");
        }
        if (items.length() > 0) System.out.println((popup() != null ? "popup menu: " : "menu: ") + items);
        if (showWidget) {
            System.out.println("-- the home screen's widget --");
            print(shadowOf(android.appwidget.AppWidgetManager.getInstance(app)).getViewFor(widget));
            showWidget = false;
        }
        if (ShadowToast.shownToastCount() > toasts) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        toasts = ShadowToast.shownToastCount();
    }

    void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return; // below a shown window (or the home screen)
        // A WebView's text is the renderer's description of the page; other non-text views use
        // their content description.
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : v instanceof android.webkit.WebView ? renderer.describe((android.webkit.WebView) v) : v.getContentDescription();
        boolean list = v instanceof AdapterView || v instanceof RecyclerView;
        // A view is listed if it is a list, is clickable, has text, or is a leaf with an id; other
        // groups are only walked through.
        if (list || v.isClickable() || text != null && text.length() > 0 || v.getId() != View.NO_ID && !(v instanceof ViewGroup)) {
            shown.add(v);
            // Newlines are escaped so each view stays on one line, and text longer than 200
            // characters is cut.
            String s = text == null ? "" : text.toString().replace("\n", "\\n");
            String line = "#" + shown.size() + " " + idName(v.getId()) + " " + v.getClass().getSimpleName()
                    + (s.isEmpty() ? "" : " \"" + (s.length() > 200 ? s.substring(0, 200) + "..." : s) + "\"")
                    + (s.isEmpty() && v instanceof TextView && ((TextView) v).getHint() != null ? " (" + ((TextView) v).getHint() + ")" : "")
                    + (v instanceof AdapterView ? " (" + ((AdapterView<?>) v).getCount() + " entries)" : "")
                    + (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null ? " (" + ((RecyclerView) v).getAdapter().getItemCount() + " entries)" : "")
                    + (v instanceof AutoCompleteTextView && v.hasFocus() ? suggestions((AutoCompleteTextView) v) : "")
                    + (v instanceof Checkable ? (((Checkable) v).isChecked() ? " [checked]" : " [unchecked]") : "")
                    + (v.isEnabled() ? "" : " [disabled]");
            System.out.println(line);
        }
        // Children are walked even when their parent isn't listed; an invisible view returns
        // early, so its subtree is skipped.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }

    /** What a focused address field offers below it as the user types (its drop-down list). */
    static String suggestions(AutoCompleteTextView v) {
        List<String> items = new ArrayList<>();
        // Lists nothing until enough characters are typed to reach the field's threshold; each
        // entry is the text that choosing it would fill in.
        for (int i = 0; v.getAdapter() != null && v.enoughToFilter() && i < v.getAdapter().getCount(); i++) items.add(String.valueOf(((Filterable) v.getAdapter()).getFilter().convertResultToString(v.getAdapter().getItem(i))));
        return items.isEmpty() ? "" : " (suggests: " + String.join(", ", items) + ")";
    }

    /** The shown view #N as printed, or the last printed (top window first) whose id name or text is ID. */
    View find(String id) {
        // Searching from the end means that when names repeat, views printed later (dialogs and
        // popups come after the screen) win; text matches ignore case.
        for (int i = shown.size() - 1; i >= 0; i--) {
            View v = shown.get(i);
            if (id.equals("#" + (i + 1)) || id.equals(idName(v.getId())) || v instanceof TextView && id.equalsIgnoreCase(((TextView) v).getText().toString())) return v;
        }
        return null;
    }

    String idName(int id) {
        // NO_ID, 0 and ids without a resource entry, such as generated ones, all print as "-".
        try { return id == View.NO_ID || id == 0 ? "-" : app.getResources().getResourceEntryName(id); } catch (Resources.NotFoundException e) { return "-"; }
    }
}
