/*
 * Acts as the presenter for the print-from-clipboard screen. It reads the system clipboard, shows
 * the HTML or plain text in the screen's web view, and renders that view into a page capture
 * through a WebCaptureTask. bindViews must run first to find the views and configure the web view,
 * and captureActivity must run before refreshClipboard or showNoClipboardError, which use the
 * stored activity. The floating button starts startPdfGeneration, which shows a progress dialog,
 * resizes the web view to page height and starts the task once layout reaches that height. Results
 * go to the WebCaptureListener set with setPdfCallback.
 */
package app.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import app.base.BaseFragment;
import app.base.FragmentKeyboardHelper;
import app.drawables.IntegerResourceIds;
import app.drawables.StringIds;
import app.drawables.StyleRes;
import app.drawables.ViewIds;
import com.dranotia.mobile.print.mobileprintcore.core.web.ClipboardWebview;
import com.dranotia.mobile.print.mobileprintcore.core.web.WebCaptureListener;
import com.dranotia.mobile.print.mobileprintcore.core.web.WebCaptureTask;
import com.dranotia.mobile.print.mobileprintcore.core.web.WebPageCapture;
import com.dranotia.mobile.print.mobileprintuilib.component.CompTextView;
import events.ActionEvent;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Presenter class for Print from Clipboard Fragment
 */
public class ClipboardPrintFragment extends FragmentKeyboardHelper
        implements
        View.OnClickListener,
        WebCaptureTask.Callback {

    /**
     * Cast from the constructor argument; this class reads and writes that fragment's public views
     * and progress dialog directly.
     */
    private final PrintFromClipboardFragment clipboardFragment;

    private Activity activity;

    private static Handler uiHandler;
    /**
     * Static, so one running task is shared across instances; cancelPdfTask and the progress
     * dialog's cancel listener both act on it.
     */
    private static WebCaptureTask pdfTask;

    /**
     * Layout size restored by updateWebViewLayout; while both are null it falls back to the screen
     * size, and startPdfGeneration sets both before resizing for a capture.
     */
    private Integer contentWidth;
    private Integer contentHeight;
    private String clipboardText;

    private String htmlContent;

    /**
     * Divides the page height for the capture and is passed to the task; nothing here changes it
     * from 1.
     */
    private int zoom = 1;

    private boolean hasClipboardContent = false;

    private WebCaptureListener pdfCallback;

    public ClipboardPrintFragment(BaseFragment fragment) {
        super(fragment);
        this.clipboardFragment = (PrintFromClipboardFragment) fragment;
    }

    /**
     * Reads and processed the current clipboard's content. After this, you can
     * get the plain text version with getClipboardText and the HTML version from
     * htmlContent.
     *
     * @return true when there's content in the clipboard or false when it's empty.
     */
    private boolean readClipboard() {
        boolean hasContent = false;
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm.getPrimaryClip();
        if (clip != null) {
            // Only the first item of the clip is read.
            ClipData.Item item = clip.getItemAt(0);
            if (item != null) {
                CharSequence text = item.getText();
                // An item without text yields no content even if it carries HTML, and htmlContent
                // and clipboardText then keep their values from the last read.
                if (text != null) {
                    // Trimmed, so text made only of whitespace becomes empty and setClipboardText
                    // stores null, while hasContent is still set to true.
                    String clipText = text.toString().trim();
                    String html = item.getHtmlText();
                    // Falls back to the plain text when the clip has no HTML; loadHtml loads it as
                    // text/html either way.
                    htmlContent = html != null ? html : clipText;
                    setClipboardText(clipText);
                    hasContent = true;
                }
            }
        } else {
            // A missing clip clears the text but leaves htmlContent unchanged.
            setClipboardText("");
        }
        hasClipboardContent = hasContent;
        return hasContent;
    }

    /**
     * @return A timestamp with format yyyyMMdd_HHmmss to be used as suffix for
     * the clipboard label of the capture
     */
    private String buildTimestamp() {
        // Fifteen characters: eight date digits, an underscore and six time digits, in the
        // device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return dateFormat.format(new Date());
    }

    private void configureWebView() {
        final WebSettings settings = clipboardFragment.clipboardWebView.getSettings();

        // Initial scale 1, together with the wide viewport and overview mode, loads the content
        // zoomed out to fit the view width.
        clipboardFragment.clipboardWebView.setInitialScale(1);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        clipboardFragment.clipboardWebView.setWebViewClient(new ClipboardWebViewClient());
        // Other settings
        clipboardFragment.clipboardWebView.setScrollbarFadingEnabled(true);
        clipboardFragment.clipboardWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        clipboardFragment.clipboardWebView.clearCache(false);
        // Returning true consumes the long press, so the web view's default long-press handling
        // does not run.
        clipboardFragment.clipboardWebView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Required for the zoom
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        clipboardFragment.clipboardWebView.setLayerType(View.LAYER_TYPE_NONE, null);
    }

    private void loadHtml() {
        clipboardFragment.clipboardWebView.loadDataWithBaseURL("", htmlContent, "text/html", "UTF-8", "");
        // The layout is refreshed right after the load request is made, not when the page finishes
        // loading.
        updateWebViewLayout();
    }

    private void updateWebViewLayout() {
        if (clipboardFragment.clipboardWebView != null) {
            // True only before any capture has stored a size, so the first layout fills the
            // screen's width and height.
            if (contentWidth == null && contentHeight == null) {
                // Initialize with device's screen width:
                final Display display = clipboardFragment.getActivity().getWindowManager().getDefaultDisplay();
                contentWidth = display.getWidth();
                // Initialize with device's default height:
                contentHeight = display.getHeight();
            }
            // A weight of 1.0 lets the view take spare space in its LinearLayout parent. After a
            // capture, this restores the size saved before the resize.
            clipboardFragment.clipboardWebView.setLayoutParams(new LinearLayout.LayoutParams(contentWidth, contentHeight,
                    1.0f));
            clipboardFragment.clipboardWebView.requestLayout();
            clipboardFragment.clipboardWebView.setVisibility(View.VISIBLE);
            clipboardFragment.clipboardWebView.scrollTo(0, 0);
            clipboardFragment.clipboardWebView.setVerticalScrollBarEnabled(true);
            clipboardFragment.clipboardWebView.setHorizontalScrollBarEnabled(true);
            // The font size is reapplied on every layout update.
            applyFontSize();
        }
    }

    private void setClipboardText(String text) {
        // Null and empty input both store null, so getClipboardText never returns an empty string.
        if (null == text) {
            clipboardText = null;
        } else if (text.isEmpty()) {
            clipboardText = null;
        } else {
            clipboardText = text;
        }
    }

    private void applyFontSize() {
        final WebSettings settings = clipboardFragment.clipboardWebView.getSettings();
        Resources resources = clipboardFragment.getResources();
        float displayMetricsDensity = resources.getDisplayMetrics().density;
        // The base size is scaled by screen density and then capped. For example, a base of 14 at
        // density 2.0 gives 28, and with a maximum of 24 the setting becomes 24. The cast drops
        // any fraction.
        int calculatedFontSize = (int) (resources.getInteger(IntegerResourceIds.clipboard_font_size) * displayMetricsDensity);
        int maxFontSize = resources.getInteger(IntegerResourceIds.clipboard_max_font_size);
        settings.setDefaultFontSize(calculatedFontSize > maxFontSize ? maxFontSize : calculatedFontSize);
    }

    public void dismissLoading() {
        // Expects the dialog created by startPdfGeneration; also restores the full opacity that
        // the capture lowered to 0.5.
        clipboardFragment.progressDialog.dismiss();
        clipboardFragment.clipboardWebView.setAlpha(1.0f);
    }

    public void cancelPdfTask() {
        if (pdfTask != null) {
            // Passing true interrupts a running task, unlike the dialog's cancel listener, which
            // passes false.
            pdfTask.cancel(true);
        }
    }

    public void cancelProgressDialog() {
        if (clipboardFragment.progressDialog != null) {
            // Uses cancel rather than dismiss, so the dialog's cancel listener runs: it stops the
            // task and restores the layout.
            clipboardFragment.progressDialog.cancel();
        }
    }

    /**
     * This method is attached to fragment inflation
     *
     * @param fragView the fragment's root view
     */
    public void bindViews(View fragView) {
        // Each bind replaces the static handler with a new one tied to the calling thread's
        // looper.
        uiHandler = new Handler();
        clipboardFragment.clipboardWebView = (ClipboardWebview) fragView.findViewById(ViewIds.web_view_clipboard);
        clipboardFragment.fab = (FloatingActionButton) fragView.findViewById(ViewIds.fabPrintClipboard);
        clipboardFragment.titleText = (CompTextView) fragView.findViewById(ViewIds.tvClipboardEmptyMsg);
        clipboardFragment.fab.setOnClickListener(this);
        configureWebView();
    }

    public void refreshClipboard() {
        hasClipboardContent = readClipboard();
        if (hasClipboardContent) {
            // readClipboard returns true even when the trimmed text was empty (stored as null), so
            // this check separates that case from real text; both empty cases show the message and
            // hide the button.
            if (getClipboardText() != null && !getClipboardText().isEmpty()) {
                clipboardFragment.titleText.setVisibility(View.GONE);
                clipboardFragment.fab.show();
                loadHtml();
            } else {
                clipboardFragment.titleText.setVisibility(View.VISIBLE);
                clipboardFragment.fab.hide();
            }
        } else {
            clipboardFragment.titleText.setVisibility(View.VISIBLE);
            clipboardFragment.fab.hide();
        }
    }

    public void showNoClipboardError() {
        // Overriding onBackPressed with an empty body keeps the Back key from closing the error
        // dialog.
        final AlertDialog dialogError = new AlertDialog(activity, StyleRes.AppThemeDialog) {

            @Override
            public void onBackPressed() {
                // Intentionally avoid back button when error is showing
            }
        };
        dialogError.setTitle(activity.getText(StringIds.ERROR_NO_CLIPBOARD_TITLE));
        dialogError.setMessage(activity.getText(StringIds.ERROR_NO_CLIPBOARD_MESSAGE));
        dialogError.setButton(DialogInterface.BUTTON_POSITIVE, activity.getText(StringIds.CORE_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // NOP
            }
        });
        dialogError.show();
    }

    public void onHidden() {

    }

    public void captureActivity() {
        // Must run before readClipboard and showNoClipboardError, which both use this activity.
        this.activity = clipboardFragment.getActivity();
    }

    public void setPdfCallback(WebCaptureListener pdfCallback) {
        this.pdfCallback = pdfCallback;
    }

    //Checks the click for print button and fab button
    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // The print button sends an empty ActionEvent to the fragment's listener under
        // PrintFromClipboardFragment.TAG; the floating button starts the capture instead.
        if (viewId == ViewIds.btn_print) {
            ActionEvent event = new ActionEvent();
            ((BaseFragment) clipboardFragment).listener.handleEvent(PrintFromClipboardFragment.TAG, event);
        } else if (viewId == ViewIds.fabPrintClipboard) {
            startPdfGeneration();
        }
    }

    public void startPdfGeneration() {
        clipboardFragment.progressDialog = new ProgressDialog(clipboardFragment.getActivity(), StyleRes.AppThemeProgressDialog);
        clipboardFragment.progressDialog.setTitle("");
        clipboardFragment.progressDialog.setIndeterminate(true);
        clipboardFragment.progressDialog.setMessage(clipboardFragment.getResources().getString(StringIds.WebPagePrint_GeneratingPdf));
        clipboardFragment.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (pdfTask != null) {
                    pdfTask.cancel(false);
                }
                clipboardFragment.clipboardWebView.setAlpha(1.0f);
                updateWebViewLayout();
            }
        });
        clipboardFragment.progressDialog.show();
        try {
            // Both dimensions come from WebPageCapture.LEGAL_SIZE.
            int defaultWidth = getPageSize().x;
            int defaultHeight = getPageSize().y;
            clipboardFragment.clipboardWebView.freeMemory();
            clipboardFragment.clipboardWebView.setDrawingCacheEnabled(true);
            clipboardFragment.clipboardWebView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
            // Ratio of the view's current width to the page width, used to scale the page height
            // into view pixels.
            float scaleRatio = ((float) clipboardFragment.clipboardWebView.getWidth()) / ((float) defaultWidth);
            // defaultHeight / zoom is integer division. For example, a 1000-pixel-wide view and a
            // page 2000 wide and 3000 high give a ratio of 0.5 and a height of 3000 / 1 * 0.5 - 9
            // = 1491.
            final int layoutHeight = (int) (defaultHeight / zoom * scaleRatio) - 9;
            // The width loses 18 pixels and the height 9. The listener below waits for this exact
            // height.
            final int layoutWidth = clipboardFragment.clipboardWebView.getWidth() - 18;
            // The current layout size is saved so that updateWebViewLayout can put it back after a
            // cancel.
            contentWidth = clipboardFragment.clipboardWebView.getLayoutParams().width;
            contentHeight = clipboardFragment.clipboardWebView.getLayoutParams().height;
            // Half opacity marks the preview as busy until dismissLoading or the cancel listener
            // restores 1.0.
            clipboardFragment.clipboardWebView.setAlpha(0.5f);
            // Start the capture once the view has been resized to the page height
            clipboardFragment.clipboardWebView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft,
                                           int oldTop, int oldRight, int oldBottom) {
                    // Acts only when the layout params carry the computed height and a callback is
                    // set. Otherwise the listener stays attached and waits for a later layout
                    // pass.
                    if (view.getLayoutParams().height == layoutHeight && pdfCallback != null) {
                        int pdfMargin = clipboardFragment.getResources().getInteger(IntegerResourceIds.clipboard_pdf_margin);
                        // Stored in the static field so that both cancel paths can reach the
                        // running task.
                        pdfTask = new WebCaptureTask(clipboardFragment.getActivity(), clipboardFragment.clipboardWebView,
                                getPageSize(), pdfMargin);
                        pdfTask.setClipboardLabel(buildFileName());
                        pdfTask.setCallback(ClipboardPrintFragment.this);
                        pdfTask.execute(zoom);
                        // Removed once the task starts, so later layout passes cannot start a
                        // second task.
                        clipboardFragment.clipboardWebView.removeOnLayoutChangeListener(this);
                    }
                }
            });
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(layoutWidth, layoutHeight);
            clipboardFragment.clipboardWebView.setLayoutParams(layoutParams);
            clipboardFragment.clipboardWebView.requestLayout();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // An OutOfMemoryError during setup is reported only as a short toast.
            Toast.makeText(clipboardFragment.getActivity(), StringIds.WebPagePrint_Error_Memory, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSuccess(WebPageCapture page) {
        // Each outcome needs setPdfCallback to have been called, and each clears pdfTask so
        // cancelPdfTask no longer targets a finished task.
        pdfCallback.onComplete(page);
        pdfTask = null;
    }

    @Override
    public void onError(Exception e) {
        pdfTask = null;
        pdfCallback.onException(e);
    }

    @Override
    public void onFatal(Error e) {
        pdfTask = null;
        pdfCallback.onError(e);
    }

    private String getClipboardText() {
        return clipboardText;
    }

    private Point getPageSize() {
        return WebPageCapture.LEGAL_SIZE;
    }

    private String buildFileName() {
        // The fixed prefix plus the buildTimestamp suffix, used as the capture's clipboard label.
        return "mobile.clipboard." + buildTimestamp();
    }

    public boolean hasClipboardContent() {
        return hasClipboardContent;
    }

    // The header's end container opens and closes the options menu; the screen only keeps its state.
    private boolean menuOpen = false;

    public boolean isMenuOpen() {
        return menuOpen;
    }

    public void openMenu() {
        menuOpen = true;
    }

    public void closeMenu() {
        menuOpen = false;
    }

    private class ClipboardWebViewClient extends WebViewClient {

        public ClipboardWebViewClient() {
            // Default constructor
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps the web view from following any link in the clipboard content,
            // so the preview stays on the loaded HTML.
            return true;
        }

    }
}
