/*
 * Runs the web print screen for PrintFromWebActivity. setupFragments creates the web fragment, the
 * bookmark list and the web presenter and stores them on the activity; showStartPage then loads
 * the shared text. handleEvent switches between the two fragments and, once write-storage
 * permission is held, asks the presenter to print. When a capture arrives, its pages become URIs
 * in the background, the progress dialogs close and the list goes to LantaNiaActivity. The header
 * follows whichever fragment is in the container.
 */
package com.dranotia.mobile.print.mobileprintcore.activity.lantania;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.base.BaseActivityController;
import app.drawables.DrawableIds;
import app.drawables.StringIds;
import app.drawables.ViewIds;
import app.drawables.StyleRes;
import app.imaging3.UriListLoader;
import app.printer.ErrorDialogs;
import app.screens.BookmarkListFragment;
import app.screens.WebPrintFragment;
import events.ActionEvent;

import com.dranotia.mobile.print.mobileprintcore.core.PermissionHelper;
import com.dranotia.mobile.print.mobileprintcore.core.web.WebUtils;
import com.dranotia.mobile.print.mobileprintcore.core.web.WebPageCapture;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Drives the web print screen: switches between the web page and bookmark fragments, manages the
 * preview and print-job progress dialogs, and sends captured pages to LantaNiaActivity.
 */
public class WebPrintController extends BaseActivityController {

    /**
     * Used by the print event to check for and request write-storage permission.
     */
    private final PermissionHelper permissionHelper;
    /**
     * This is the constructor's context, cast once. A context that is not a PrintFromWebActivity
     * throws ClassCastException.
     */
    private PrintFromWebActivity activity;

    /**
     * Holds the capture from the last successful preview. printWebPages finishes the activity
     * while it is null.
     */
    private WebPageCapture webPage;

    public WebPrintController(Context c) {
        super(c);
        Log.d("BaseActivityController", "contructor");
        context = c;
        activity = (PrintFromWebActivity) context;
        permissionHelper = new PermissionHelper();
    }

    /**
     * Cleanup only re-applies the header that matches the fragment now in the container.
     */
    @Override
    public void onCleanup() {
        updateHeaderForFragment();
    }

    /**
     * Called when a capture is cancelled and when the print is ready. It zooms the web view in and
     * straight back out, then scrolls to the top left.
     */
    private void zoomWebPage() {
        Log.d("###", "Use the manualZoomTouch");
        activity.webViewState.getWebView().zoomIn();
        activity.webViewState.getWebView().zoomOut();
        activity.webViewState.getWebView().scrollTo(0, 0);
    }

    /**
     * Puts activity.webOptions, the bookmark list, into the container and records the step on the
     * back stack. A back press or the pop in handleEvent then restores the web fragment.
     */
    private void showWebPreview() {

        if (activity.findViewById(ViewIds.frag_content_container) != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(ViewIds.frag_content_container, activity.webOptions);
            transaction.addToBackStack(null);
            transaction.commit();
        }
        setupBookmarksHeader();
    }

    /**
     * First removes any fragment tagged WebPrintFragment.TAG, then points the presenter at the
     * host. A null host keeps the current URL. The web header is set only when the replace is
     * actually committed.
     */
    private void showWebFragment(String host) {
        FragmentManager fragmentManager = this.fragmentManager;
        Fragment old = fragmentManager.findFragmentByTag(WebPrintFragment.TAG);
        if (old != null) {
            FragmentTransaction transaction = this.fragmentManager.beginTransaction();
            transaction.remove(old).commit();
        }

        if (host != null && activity.webViewState != null) {
            activity.webViewState.setCurrentUrl(host);
        }
        // The fragment is only added when the container exists and the fragment is not added yet.
        if (activity.findViewById(ViewIds.frag_content_container) != null && !activity.webFragment.isAdded()) {
            FragmentTransaction transaction = this.fragmentManager.beginTransaction();
            transaction.replace(ViewIds.frag_content_container, activity.webFragment, WebPrintFragment.TAG);
            transaction.commit();
            setupWebHeader();
        }
    }

    /**
     * Same layout as setupWebHeader, but with the bookmarks label.
     */
    private void setupBookmarksHeader() {

        activity.actionBar.setStartComponentHidden(false);
        activity.actionBar.setCenterContainerHidden(false);
        activity.actionBar.setEndComponentHidden(true);
        activity.actionBar.setTextStart(activity.getResources().getString(StringIds.WebPagePrint_Bookmarks));
        activity.actionBar.setTextCenter("");
        activity.actionBar.getEndComponent().setEnabled(false);
        activity.actionBar.setDrawableIconStart(DrawableIds.ic_keyboard_arrow_left_white_36dp);
        activity.actionBar.setDrawableIconEnd(DrawableIds.ic_transparent);
    }

    /**
     * Back arrow with the web label. The center is shown but empty, and the end component is
     * hidden and disabled.
     */
    private void setupWebHeader() {

        activity.actionBar.setStartComponentHidden(false);
        activity.actionBar.setCenterContainerHidden(false);
        activity.actionBar.setEndComponentHidden(true);
        activity.actionBar.setTextStart(activity.getResources().getString(StringIds.WebPagePrint_web));
        activity.actionBar.setTextCenter("");
        activity.actionBar.getEndComponent().setEnabled(false);
        activity.actionBar.setDrawableIconStart(DrawableIds.ic_keyboard_arrow_left_white_36dp);
        activity.actionBar.setDrawableIconEnd(DrawableIds.ic_transparent);
    }

    /**
     * Any other fragment, or an empty container, leaves the header unchanged.
     */
    private void updateHeaderForFragment() {
        Fragment frag = activity.getSupportFragmentManager().findFragmentById(ViewIds.frag_content_container);
        if (frag instanceof WebPrintFragment) {
            setupWebHeader();
        } else if (frag instanceof BookmarkListFragment) {
            setupBookmarksHeader();
        }
    }

    /**
     * With no capture, the dialogs close and the screen finishes. A capture with zero pages, or a
     * loader result that is null or empty, only closes the dialogs and leaves the screen open.
     * Otherwise the URIs go to LantaNiaActivity with the web view's host as the file name, and
     * this screen finishes.
     */
    private void printWebPages() {
        if (webPage == null) {
            removeProgressDialogs();
            activity.finish();
            return;
        }

        if (webPage.getPageCount() > 0) {
            UriListLoader.UriListListener listener = new UriListLoader.UriListListener() {
                @Override
                public void onUrisLoaded(ArrayList<Uri> uris) {
                    if (uris != null && uris.size() > 0) {
                        if (activity == null)
                            return;
                        removeProgressDialogs();
                        Intent lantaNia = new Intent(activity, LantaNiaActivity.class);
                        lantaNia.putExtra("EXTRA_URIS", uris);
                        lantaNia.putExtra("EXTRA_IMAGE_SOURCE", "Web");
                        lantaNia.putExtra("EXTRA_PAGE_COUNT", uris.size());
                        lantaNia.putExtra("EXTRA_FILENAME", activity.webViewState.getHost2());
                        activity.startActivity(lantaNia);
                        activity.finish();
                    } else {
                        removeProgressDialogs();
                    }
                }
            };

            UriListLoader loader = new UriListLoader(activity, webPage, listener);
            loader.execute();
        } else {
            removeProgressDialogs();
        }
    }

    /**
     * Removes both managed dialogs by the two ids handled in createProgressDialog. Removing an id
     * that is not showing has no effect.
     */
    private void removeProgressDialogs() {
        activity.removeDialog(138461238);
        activity.removeDialog(43215423);
    }

    /**
     * Builds the indeterminate dialog for either known id and returns null for any other id.
     * Because it is not cancelable, back presses and outside touches leave it up. If it is
     * cancelled anyway, the listener stops the capture, removes the preview dialog and resets zoom
     * and scroll.
     */
    public Dialog createProgressDialog(int id, Bundle args) {

        ProgressDialog progDlg = new ProgressDialog(activity, StyleRes.AppThemeProgressDialog);
        progDlg.setIndeterminate(true);
        progDlg.setCancelable(false);

        progDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.webViewState.cancelCapture();
                activity.removeDialog(138461238);
                zoomWebPage();
            }
        });

        WindowManager.LayoutParams lp = progDlg.getWindow().getAttributes();
        // A dimAmount of 0 leaves the content behind the dialog undarkened.
        lp.dimAmount = 0;
        progDlg.getWindow().setAttributes(lp);
        progDlg.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        switch (id) {
            // preview dialog
            case 138461238:
                progDlg.setMessage(activity.getResources().getString(StringIds.WebPagePrint_GeneratingPreview));
                break;
            // print job dialog
            case 43215423:
                progDlg.setMessage(activity.getResources().getString(StringIds.WebPagePrint_GeneratingPrintJob));
                break;
            default:
                return null;
        }

        return progDlg;
    }

    /**
     * A null capture is treated as a failed preview: the dialogs close, an error toast shows, the
     * web view is restored and the screen finishes.
     */
    public void onPreviewReady(WebPageCapture capture){
        if (capture != null) {
            webPage = capture;
            printWebPages();
        } else {
            removeProgressDialogs();
            Toast.makeText(activity, StringIds.WebPagePrint_Error_GeneratingPreview, Toast.LENGTH_SHORT).show();
            activity.webViewState.restoreWebView();
            activity.finish();
        }
    }

    /**
     * The dialogs close and the web view is restored, but the screen stays open, unlike the
     * null-capture path. An OutOfMemoryError gets the memory message.
     */
    public void onPreviewError(Error error){
        removeProgressDialogs();
        activity.webViewState.restoreWebView();
        if (error != null && error instanceof OutOfMemoryError) {
            Toast.makeText(activity, StringIds.WebPagePrint_Error_GeneratingPreview_memory, Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(activity, StringIds.WebPagePrint_Error_GeneratingPreview, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same cleanup as onPreviewError. An IOException gets the storage message; null or any other
     * exception gets the generic message.
     */
    public void onPreviewFailure(Exception exception){
        removeProgressDialogs();
        activity.webViewState.restoreWebView();
        if (exception != null && exception instanceof IOException) {
            Toast.makeText(activity, StringIds.WebPagePrint_Error_GeneratingPreview_storage, Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(activity, StringIds.WebPagePrint_Error_GeneratingPreview, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only media-request results are handled. A grant repeats the print request through the
     * presenter. A denial shows the denied dialog and leaves the screen open.
     */
    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper permHelper = new PermissionHelper();
        PermissionHelper.PermissionResult result = permHelper.parseResult(requestCode, permissions, grantResults);
        if (result.isMediaRequest()) {
            if (result.isGranted()) {
                activity.webViewState.requestPrint();
            } else {
                ErrorDialogs.createReadStorageSaveDeniedDialog(activity).show();
            }
        }
    }

    /**
     * Deletes temporary web files once the print is ready, then resets the page zoom and scroll.
     */
    public void onPrintReady() {
        WebUtils.clearTempFiles(activity);
        zoomWebPage();
    }

    /**
     * Type 1050 means something different per sender: from the web fragment it opens the bookmark
     * list, and from the list it delivers the chosen host. A 1051 print starts at once or waits
     * for handlePermissionResult. Other tags and types are ignored.
     */
    @Override
    public void handleEvent(String tag, ActionEvent ae) {

        int eventType = ae.getType();
        Object obj = ae.getData();
        if (tag.equals(WebPrintFragment.TAG)) {
            switch (eventType) {
                // show the bookmarks
                case 1050:

                    showWebPreview();
                    break;
                // print the current page
                case 1051:
                    if (permissionHelper.hasWriteStoragePermission(activity)) {
                        activity.webViewState.requestPrint();
                    } else {
                        permissionHelper.requestWriteStoragePermission(activity);
                    }
                    break;
            }

        } else if (tag.equals(BookmarkListFragment.CLASS_NAME)) {
            switch (eventType) {
                // a bookmark was chosen
                case 1050:
                    // The event data must be a String holding the address to load.
                    String host = (String) obj;
                    // Popping everything inclusively removes the bookmark list from the back stack
                    // before the web fragment is shown again.
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    showWebFragment(host);
                    break;
            }
        }
    }

    /**
     * On the web fragment the start container closes the whole screen. On the bookmark list it
     * goes back one step, to the web fragment. Other ids are ignored.
     */
    @Override
    public void onClickCustomComp(View view) {

        int id = view.getId();
        Fragment frag = activity.getSupportFragmentManager().findFragmentById(ViewIds.frag_content_container);
        if (frag instanceof WebPrintFragment) {
            if (id == ViewIds.rlStartContainer) {
                activity.finish();
            }
        } else if (frag instanceof BookmarkListFragment) {
            if (id == ViewIds.rlStartContainer) {
                activity.onBackPressed();
            }
        }
    }

    public void onWebCancel() {
    }

    /**
     * Moves forward in the web history when a forward entry exists. It does nothing when there is
     * none or when webFragment is null.
     */
    public void goBackInWeb() {

        if (activity.webFragment != null) {
            if (activity.webViewState.canGoForward()) {
                activity.webViewState.goForward();
            }
        }
    }

    /**
     * Must run before showStartPage and before any event, since those read webFragment, webOptions
     * and webViewState from the activity. The activity listens to both fragments and to the
     * presenter.
     */
    public void setupFragments() {

        activity.actionBar.setOnClickListenerCustomComp(activity);

        activity.webFragment = new WebPrintFragment();
        activity.webFragment.setListener(activity);
        activity.webOptions = new BookmarkListFragment();
        activity.webOptions.setListener(activity);
        activity.webViewState = activity.webFragment.getPresenter();
        activity.webViewState.setListener(activity);
    }

    public void showStartPage() {

        // The shared text is passed as the host. When it is null, the web fragment opens without
        // changing the presenter's URL.
        showWebFragment(activity.sharedText);
    }
}
