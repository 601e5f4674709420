/*
 * Builds every intent that routes into the app's screens and extracts text and file uris from
 * incoming share intents. All file checks go through getUris, which prefers clip data over extras,
 * and getPrintable, which keeps only uris whose type is in PRINTABLE_TYPES. The camera flow spans
 * two calls: captureImageIntent records the target file in a static field and getOutputUri reads
 * it back, so only the latest capture is remembered.
 */
package app.printer;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.dranotia.mobile.print.mobileprintcore.activity.InitActivity;
import com.dranotia.mobile.print.mobileprintcore.activity.config.ConfigFileActivity;
import com.dranotia.mobile.print.mobileprintcore.activity.lantania.LantaNiaActivity;
import com.dranotia.mobile.print.mobileprintcore.activity.lantania.PrintFromWebActivity;
import com.dranotia.mobile.print.mobileprintcore.activity.licenses.EulaActivity;
import com.dranotia.mobile.print.mobileprintcore.core.AppContext;
import com.dranotia.mobile.print.mobileprintcore.model.provider.file.LxkFileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds the intents that route the screens and reads what incoming intents carry.
 */
public class PrintIntents {
    /** Types the print screen takes: images and PDF directly, the rest through conversion. */
    private static final List<String> PRINTABLE_TYPES = new ArrayList<>(Arrays.asList("image/jpeg", "image/png",
            "image/tiff", "image/x-ms-bmp", "image/bmp", "image/gif", "application/pdf", "text/plain", "text/html"));
    static {
        // The office groups are appended at class load, so the print screen accepts the same
        // office types that DeviceSearchPresenter recognizes.
        PRINTABLE_TYPES.addAll(DeviceSearchPresenter.DOCUMENTS);
        PRINTABLE_TYPES.addAll(DeviceSearchPresenter.SPREADSHEETS);
        PRINTABLE_TYPES.addAll(DeviceSearchPresenter.PRESENTATIONS);
    }

    /** The file the camera writes the last capture to. */
    private static Uri outputUri;

    public static boolean isFromWidget(Intent intent) {
        // Defaults to false, so intents built outside widgetInitIntent count as not coming from
        // the widget.
        return intent.getBooleanExtra("IS_FROM_WIDGET", false);
    }

    public static Intent widgetInitIntent(Context context, Intent click) {
        // Copies the widget's click intent, keeping its action, data and extras, then redirects it
        // to InitActivity.
        Intent intent = new Intent(click);
        intent.setClass(context, InitActivity.class);
        // NEW_TASK is required because a widget click starts from outside any activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("IS_FROM_WIDGET", true);
        return intent;
    }

    public static Intent initIntent(Context context) {
        Intent intent = new Intent(context, InitActivity.class);
        // CLEAR_TASK together with NEW_TASK drops the current task's activities, so InitActivity
        // starts a fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("IS_FROM_WIDGET", false);
        return intent;
    }

    public static Intent setupIntent(Context context) {
        // The setup activity is named by string, so a missing class shows up only when the intent
        // is started.
        return new Intent().setClassName(context, "com.dranotia.mobile.print.mobileprintcore.activity.setup.SetupActivity");
    }

    public static Intent eulaIntent(Context context) {
        return new Intent(context, EulaActivity.class);
    }

    public static Intent configFileIntent(Context context, Uri uri) {
        Intent intent = new Intent(context, ConfigFileActivity.class);
        // Marks the file as coming from a uri rather than from disk.
        intent.putExtra("EXTRA_FROM_CONFIG", true);
        intent.putExtra("EXTRA_CONFIG_FROM_DISK", false);
        intent.putExtra("EXTRA_CONFIG_URI", uri);
        return intent;
    }

    public static boolean hasPrintableText(Intent intent) {
        // Only a plain-text SEND with non-null text qualifies; HTML or multi-send intents do not.
        return Intent.ACTION_SEND.equals(intent.getAction()) && "text/plain".equals(intent.getType())
                && intent.getStringExtra(Intent.EXTRA_TEXT) != null;
    }

    public static String getSharedText(Intent intent) {
        return intent.getStringExtra(Intent.EXTRA_TEXT);
    }

    public static Intent printWebIntent(Context context, String text) {
        return new Intent(context, PrintFromWebActivity.class).putExtra(Intent.EXTRA_TEXT, text);
    }

    /** The single file an intent carries: its EXTRA_STREAM, else its data. */
    public static Uri getStreamUri(Intent intent) {
        Bundle extras = intent.getExtras();
        // EXTRA_STREAM may be a list for SEND_MULTIPLE; only a single Uri is taken here, and
        // otherwise the intent's data is used.
        Object stream = extras == null ? null : extras.get(Intent.EXTRA_STREAM);
        return stream instanceof Uri ? (Uri) stream : intent.getData();
    }

    public static boolean isLmpcfFile(Context context, Intent intent) {
        Uri uri = getStreamUri(intent);
        // The file name is compared case-insensitively, so "Setup.LMPCF" matches.
        return uri != null && FileNameUtils.getFileName(context, uri).toLowerCase().endsWith(".lmpcf");
    }

    /** Every file uri of an intent: its clip items, else its EXTRA_STREAM list or single file. */
    private static ArrayList<Uri> getUris(Intent intent) {
        ArrayList<Uri> uris = new ArrayList<>();
        ClipData clip = intent.getClipData();
        // Clip items without a uri, such as plain text items, are skipped.
        for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
            if (clip.getItemAt(i).getUri() != null) uris.add(clip.getItemAt(i).getUri());
        }
        // Extras are read only when the clip data gave no uri, so a clip and an EXTRA_STREAM are
        // never merged.
        if (uris.isEmpty()) {
            Bundle extras = intent.getExtras();
            Object stream = extras == null ? null : extras.get(Intent.EXTRA_STREAM);
            // A list in EXTRA_STREAM, as SEND_MULTIPLE carries, is taken whole.
            if (stream instanceof ArrayList) uris.addAll((ArrayList<Uri>) stream);
            else if (getStreamUri(intent) != null) uris.add(getStreamUri(intent));
        }
        return uris;
    }

    private static ArrayList<Uri> getPrintable(Context context, Intent intent) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (Uri uri : getUris(intent)) {
            // Each uri's type is resolved by UriUtils; a uri whose type is null or not listed is
            // dropped.
            if (PRINTABLE_TYPES.contains(UriUtils.getMimeType(context, uri))) uris.add(uri);
        }
        return uris;
    }

    public static boolean hasPrintDocuments(Context context, Intent intent) {
        // Counts any file, printable or not, but a config file rules the intent out; only the
        // single stream uri is checked for the config extension.
        return !getUris(intent).isEmpty() && !isLmpcfFile(context, intent);
    }

    public static boolean hasSupportedUris(Context context, Intent intent) {
        return !getPrintable(context, intent).isEmpty();
    }

    public static Uri[] getPrintUris(Context context, Intent intent) {
        return getPrintable(context, intent).toArray(new Uri[0]);
    }

    public static boolean hasPrintableUris(Intent intent) {
        // A null intent gives false instead of failing; the types are resolved with the
        // application context.
        return intent != null && !getPrintableUris(intent).isEmpty();
    }

    public static ArrayList<Uri> getPrintableUris(Intent intent) {
        return getPrintable(AppContext.getInstance(), intent);
    }

    /** The print screen for shared files or photos; source names where they came from. */
    public static Intent lantaNiaIntent(Context context, Intent received, Uri[] uris, String source) {
        return lantaNiaIntent(context, received, new ArrayList<>(Arrays.asList(uris)), source);
    }

    public static Intent lantaNiaIntent(Context context, Intent received, ArrayList<Uri> uris, String source) {
        Intent intent = new Intent(context, LantaNiaActivity.class);
        // The read grant the files came with is passed on to the print screen.
        intent.setClipData(received.getClipData());
        // Only the read grant bit is copied from the received flags; the share's other flags are
        // dropped.
        intent.addFlags(received.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("EXTRA_IMAGE_SOURCE", source);
        intent.putParcelableArrayListExtra("EXTRA_URIS", uris);
        // The page count is the uri count here, while previewDocIntent takes it from the caller.
        intent.putExtra("EXTRA_PAGE_COUNT", uris.size());
        return intent;
    }

    /**
     * The print screen for scanned or captured documents; EXTRA_FROM_SCAN keeps it from clearing
     * the capture directories they are in.
     */
    public static Intent previewDocIntent(Context context, ArrayList<Uri> uris, int pages) {
        Intent intent = new Intent(context, LantaNiaActivity.class);
        // NEW_TASK lets this intent be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_IMAGE_SOURCE", "Share");
        intent.putExtra("EXTRA_FROM_SCAN", true);
        intent.putParcelableArrayListExtra("EXTRA_URIS", uris);
        intent.putExtra("EXTRA_PAGE_COUNT", pages);
        return intent;
    }

    public static Intent pickImagesIntent() {
        // The same picker, with multiple selection allowed.
        return getImagesIntent().putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
    }

    public static Intent getImagesIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
    }

    /** The camera writes to file; getOutputUri then gives the file back. */
    public static Intent captureImageIntent(Activity activity, File file) {
        // Stored as a file uri while the camera gets a provider uri for the same file; each new
        // call replaces the previous one.
        outputUri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, LxkFileProvider.getFileUri(activity, file));
        // The write grant lets the camera app write through the provider uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    public static Uri getOutputUri() {
        return outputUri;
    }
}
