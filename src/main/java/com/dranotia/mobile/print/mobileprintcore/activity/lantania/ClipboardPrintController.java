/*
 * Runs the clipboard print screen for PrintFromClipboardActivity. setupFragments creates the
 * clipboard fragment and its presenter and stores both on the activity, and showFragment puts that
 * fragment on screen. When the presenter reports a finished preview, onPreviewReady stores the
 * capture and then prints at once or asks for write-storage permission. handlePermissionResult
 * resumes printing once that permission is granted. Printing turns the capture's pages into a URI
 * list in the background, hands the list to LantaNiaActivity and closes this screen.
 */
package com.dranotia.mobile.print.mobileprintcore.activity.lantania;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.base.BaseActivityController;
import app.drawables.DrawableIds;
import app.drawables.StringIds;
import app.drawables.ViewIds;
import app.imaging3.UriListLoader;
import app.printer.ErrorDialogs;
import app.screens.PrintFromClipboardFragment;

import com.dranotia.mobile.print.mobileprintcore.core.PermissionHelper;
import com.dranotia.mobile.print.mobileprintcore.core.web.WebPageCapture;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Drives the clipboard print screen: builds the fragments, handles header clicks and the storage
 * permission, and turns a captured preview into page URIs for LantaNiaActivity.
 */
public class ClipboardPrintController extends BaseActivityController {

    private final PermissionHelper permissionHelper;
    /**
     * This is the constructor's context, cast once. The context must be a
     * PrintFromClipboardActivity, or the constructor throws ClassCastException.
     */
    private PrintFromClipboardActivity activity;

    /**
     * Holds the capture from the last successful preview and stays null until then. printClipboard
     * does nothing while it is null, so a permission grant that arrives before any capture prints
     * nothing.
     */
    private WebPageCapture webPage;

    public ClipboardPrintController(Context c) {
        super(c);
        context = c;
        activity = (PrintFromClipboardActivity) context;
        permissionHelper = new PermissionHelper();
    }

    @Override
    public void onCleanup() {

    }

    /**
     * Shows only the start component: a back arrow with the clipboard label. onClickCustomComp
     * calls this after each click, so the header always returns to this state.
     */
    private void updateHeader() {
        Resources res = activity.getResources();
        activity.actionBar.setStartComponentHidden(false);
        activity.actionBar.setCenterContainerHidden(true);
        activity.actionBar.setEndComponentHidden(true);
        activity.actionBar.setStartIconClickableOnly(true);
        activity.actionBar.setTextStart(res.getString(StringIds.label_clipboard));
        activity.actionBar.setDrawableIconStart(DrawableIds.ic_keyboard_arrow_left_white_36dp);
    }

    /**
     * Does nothing when no capture is held or the capture has zero pages. Otherwise UriListLoader
     * converts the pages in the background and calls the listener. A null or empty result leaves
     * the screen open.
     */
    private void printClipboard() {
        if (webPage == null) {
            return;
        }
        if (webPage.getPageCount() > 0) {
            UriListLoader.UriListListener listener = new UriListLoader.UriListListener() {
                @Override
                public void onUrisLoaded(ArrayList<Uri> uris) {
                    if (uris != null && uris.size() > 0) {
                        if (activity == null)
                            return;

                        Intent lantaNia = new Intent(activity, LantaNiaActivity.class);
                        lantaNia.putExtra("EXTRA_URIS", uris);
                        lantaNia.putExtra("EXTRA_IMAGE_SOURCE", "Clipboard");
                        lantaNia.putExtra("EXTRA_PAGE_COUNT", uris.size());
                        lantaNia.putExtra("EXTRA_FILENAME", "clipboard");
                        activity.startActivity(lantaNia);
                        // The screen finishes after starting LantaNiaActivity, so going back from
                        // there does not return here.
                        activity.finish();
                    }
                }
            };

            UriListLoader loader = new UriListLoader(activity, webPage, listener);
            loader.execute();
        }
    }

    /**
     * Only results that the helper parses as a media request are handled. A grant prints the
     * capture that onPreviewReady stored. A denial shows a retry dialog, and the listener given to
     * that dialog finishes the activity.
     */
    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper permHelper = new PermissionHelper();
        PermissionHelper.PermissionResult result = permHelper.parseResult(requestCode, permissions, grantResults);
        if (result.isMediaRequest()) {
            if (result.isGranted()) {
                printClipboard();
            } else {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                };

                Dialog retry = ErrorDialogs.createReadStorageSaveRetryDialog(activity, listener);
                retry.show();
            }
        }
    }

    /**
     * Acts only while the content container holds a PrintFromClipboardFragment. The start
     * container and the start icon both go back, and the end container toggles the options menu.
     * The header is reset after any click in that case.
     */
    @Override
    public void onClickCustomComp(View view) {
        int id = view.getId();
        Fragment frag = fragmentManager.findFragmentById(ViewIds.frag_content_container);
        if (frag instanceof PrintFromClipboardFragment) {
            if (id == ViewIds.rlStartContainer) {
                activity.onBackPressed();
            } else if (id == ViewIds.ivStartIcon) {
                activity.onBackPressed();
            } else if (id == ViewIds.rlEndContainer) {
                if (activity.clipboardOptions.isMenuOpen()) {
                    activity.clipboardOptions.closeMenu();
                } else {
                    activity.clipboardOptions.openMenu();
                }

            }
            updateHeader();
        }
    }

    /**
     * Must run before showFragment and before any click, because both read clipboardData or
     * clipboardOptions from the activity. The activity is registered as the fragment's listener
     * and as the presenter's PDF callback.
     */
    public void setupFragments() {

        activity.actionBar.setOnClickListenerCustomComp(activity);

        activity.clipboardData = new PrintFromClipboardFragment();
        activity.clipboardData.setListener(activity);
        activity.clipboardOptions = activity.clipboardData.getPresenter();
        activity.clipboardOptions.setPdfCallback(activity);

        updateHeader();
    }

    /**
     * Skipped when the layout has no content container. The replace is not put on the back stack.
     */
    public void showFragment() {
        if (activity.findViewById(ViewIds.frag_content_container) != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(ViewIds.frag_content_container, activity.clipboardData);
            transaction.commit();
        }
    }

    public void onPreviewStarted() {}

    /**
     * The loading indicator is dismissed in both branches. A non-null capture is printed directly
     * if write-storage permission is already held; otherwise it waits for handlePermissionResult.
     */
    public void onPreviewReady(WebPageCapture capture){
        activity.clipboardOptions.dismissLoading();
        if (capture != null) {
            webPage = capture;
            if (permissionHelper.hasWriteStoragePermission(activity)) {
                printClipboard();
            } else {
                permissionHelper.requestWriteStoragePermission(activity);
            }
        } else {
            Toast.makeText(activity, StringIds.WebPagePrint_Error_GeneratingPreview, Toast.LENGTH_SHORT).show();
            activity.clipboardOptions.dismissLoading();
        }
    }

    /**
     * An OutOfMemoryError gets the memory message. A null or any other Error gets the generic
     * message.
     */
    public void onPreviewError(Error error){
        activity.clipboardOptions.dismissLoading();
        if (error != null && error instanceof OutOfMemoryError) {
            Toast.makeText(activity, StringIds.WebPagePrint_Error_GeneratingPreview_memory, Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(activity, StringIds.WebPagePrint_Error_GeneratingPreview, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An IOException gets the storage message. A null or any other exception gets the generic
     * message.
     */
    public void onPreviewFailure(Exception exception){
        activity.clipboardOptions.dismissLoading();
        if (exception != null && exception instanceof IOException) {
            Toast.makeText(activity, StringIds.WebPagePrint_Error_GeneratingPreview_storage, Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(activity, StringIds.WebPagePrint_Error_GeneratingPreview, Toast.LENGTH_SHORT).show();
        }
    }
}
