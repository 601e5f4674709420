/*
 * Runs a WebView browsing screen and turns the loaded page into a print capture, keeping views and
 * flags in the given WebPrintFragment and the address in its static currentUrl. bindViews finds
 * the views, registers this object as listener and installs two WebView clients that feed page,
 * progress, auth, SSL and alert callbacks back into the private helpers. requestPrint and
 * showPrintDialog inject a script that repositions fixed elements and raises a marker alert;
 * catching that alert calls capturePage, which shrinks the WebView and starts a WebCaptureTask
 * reporting to the WebCaptureListener. bindViews must precede view-touching calls, and detachViews
 * or releaseWebView destroy the WebView.
 */
package app.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleCursorAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.base.BaseController;
import app.base.BaseFragment;
import app.base.FragmentKeyboardHelper;
import app.bookmark.BookmarkStore;
import app.drawables.ArrayResourceIds;
import app.drawables.ColorResources;
import app.drawables.DrawableIds;
import app.drawables.LayoutRes;
import app.drawables.StringIds;
import app.drawables.StyleRes;
import app.drawables.ViewIds;
import events.ActionEvent;
import app.history.WebHistoryStore;
import com.dranotia.mobile.print.mobileprintcore.core.web.WebCaptureListener;
import com.dranotia.mobile.print.mobileprintcore.core.web.WebCaptureTask;
import com.dranotia.mobile.print.mobileprintcore.core.web.WebPageCapture;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.regex.Pattern;

/**
 * Presenter class for the WebPrint feature Will do almost all the work required to handle WebPrint
 * feature, the fragment only needs to call the presenter method where the events need to be
 * handled
 */
public class WebPrintPresenter extends FragmentKeyboardHelper implements View.OnClickListener,
  AdapterView.OnItemClickListener, WebCaptureTask.Callback {

  /**
   * Held statically, so one pending capture is shared by every presenter instance; it is set when
   * capturePage's layout listener starts a task and cleared by onSuccess, onError, onFatal and
   * cancelCapture.
   */
  private static WebCaptureTask captureTask;
  /**
   * Mirrors each edit of the address input into the shared currentUrl, so submitAddress and the Go
   * button load what was typed, and swaps the action button back to Go. Setting the text from code
   * also fires it, which is why onPageLoaded and onPageStarted2 choose their button after
   * updateAddress. detachViews removes it.
   */
  private final TextWatcher addressTextWatcher = new TextWatcher() {
    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      if (state.urlInput != null) {
        WebPrintFragment.currentUrl = state.urlInput.getText().toString();
      }
      showGoButton();
    }
  };
  /**
   * Handles the keyboard action or Enter key in the address input: it copies the text into
   * currentUrl, hides the keyboard and loads the address when it is not empty.
   */
  private final TextView.OnEditorActionListener editorActionListener =
    new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        WebPrintFragment.currentUrl = v.getText().toString();
        // A soft-keyboard action arrives with a null event, while a hardware Enter sends a down
        // and an up event; acting on null or ACTION_UP loads the page once per key press, and
        // returning true consumes both events so the view's default handling does not also run.
        if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
          hideKeyboard2();
          if (!TextUtils.isEmpty(WebPrintFragment.currentUrl)) {
            loadUrl(WebPrintFragment.currentUrl);
          }
        }
        return true;
      }
    };
  /**
   * The fragment cast to WebPrintFragment; the constructor throws ClassCastException for any other
   * BaseFragment. Its fields hold the views and the loading, bookmark and capture flags read by
   * both the fragment and this presenter.
   */
  private WebPrintFragment state;
  /**
   * Receives capture results and the overflow menu's forward and cancel actions; it is null until
   * setListener is called, and capturePage's layout listener starts no task while it is null.
   */
  private WebCaptureListener captureListener;

  /**
   * Constructor, gets a reference to the state object from the Fragment (the Fragment is now a "dumb view")
   *
   * @param frag
   */
  public WebPrintPresenter(BaseFragment frag) {
    super(frag);
    this.state = (WebPrintFragment) frag;
  }


  /**
   * Set the cloud button enabled or not
   *
   * @param enabled
   */
  private void setCloudEnabled(boolean enabled) {
    if (state.cloudButton != null) {
      state.cloudButton.setEnabled(enabled);
    }
    // ImageView's integer alpha runs from 0 to 255, so 100 shows the button at roughly 39% opacity
    // as the disabled look.
    if (enabled) {
      state.cloudButton.setAlpha(255);
    } else {
      state.cloudButton.setAlpha(100);
    }
  }

  /**
   * Set the next and print buttons enabled or not
   *
   * @param enabled
   */
  private void setPrintButtonsEnabled(boolean enabled) {

    // Disabled from bindViews and onPageStarted2 and enabled from onPageLoaded, so the forward,
    // print and floating print buttons follow a finished load; disabling also hides the floating
    // button.
    if (state.forwardButton != null) {
      state.forwardButton.setEnabled(enabled);
    }
    if (state.printButton != null) {
      state.printButton.setEnabled(enabled);
    }

    if (enabled) {
      state.forwardButton.setAlpha(255);
      state.printButton.setAlpha(255);
      state.printFab.show();
    } else {
      state.forwardButton.setAlpha(100);
      state.printButton.setAlpha(100);
      state.printFab.hide();
    }
  }

  /**
   * Show a dialog informing the user the URL is not a valid web address.
   */
  private void showInvalidUrlDialog() {
    // Shown by loadUrl when the address fails the web URL pattern or no WebView is bound; both the
    // OK button and a cancel just close it, and the address text stays for the user to correct.
    AlertDialog.Builder builder = new AlertDialog.Builder(state.getActivity(), StyleRes
      .AppThemeDialog);
    builder.setTitle(StringIds.CORE_error_general);

    builder.setMessage(StringIds.invalid_web_address)
      .setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          if (dialog != null) {
            dialog.cancel();
            dialog.dismiss();
          }
        }
      })
      .setNegativeButton(StringIds.CORE_ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
          if (dialog != null) {
            dialog.cancel();
            dialog.dismiss();
          }
        }
      });
    AlertDialog alert = builder.create();
    alert.show();
  }

  /**
   * Installs the two client subclasses that route page lifecycle, progress, auth, SSL, form
   * resubmission and alert callbacks back into this presenter. JavaScript must stay enabled, since
   * removeFloatingElements runs through a javascript: URL and its closing alert is what starts the
   * capture. Wide viewport with overview mode lays pages out at their full width and zooms out to
   * fit the screen.
   */
  private void configureWebView(WebView webView) {

    webView.setWebViewClient(new PrintViewClient(captureListener));
    webView.setWebChromeClient(new PrintChromeClient(captureListener));
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setSavePassword(false);
    webView.getSettings().setDomStorageEnabled(true);
    webView.getSettings().setUseWideViewPort(true);
    webView.getSettings().setLoadWithOverviewMode(true);
    webView.getSettings().setDisplayZoomControls(false);
    webView.setScrollbarFadingEnabled(true);
    webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    // The false argument clears the in-memory resource cache and keeps cached files on disk;
    // loadUrl, onRefreshClicked and shouldOverrideUrlLoading make the same call.
    webView.clearCache(false);
    webView.getSettings().setBuiltInZoomControls(true);
    // Set layer type
    webView.setLayerType(View.LAYER_TYPE_NONE, null);

    webView.requestFocus(View.FOCUS_DOWN);
    // Touching the page switches the address bar back to its text view
    webView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Each touch event closes the editable address input, shows the display field and hides
        // the keyboard before the page handles the touch.
        state.searchField.setVisibility(View.VISIBLE);
        state.urlInput.setVisibility(View.GONE);
        hideKeyboard2();
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
          case MotionEvent.ACTION_UP:
            if (!v.hasFocus()) {
              v.requestFocus();
            }
            break;
        }
        // Returning false leaves the event unconsumed, so the WebView still scrolls, zooms and
        // follows links; the focus request on down and up lets key input reach the page.
        return false;
      }
    });
  }

  private void loadUrl(String url) {
    // do not add http if the user included a protocol
    if (!Pattern.matches("^.*://.*", url)) {
      url = "http://" + url;
    }

    boolean validLink = Patterns.WEB_URL.matcher(url).matches();
    if (state.webView != null && validLink) {
      // Stopping first ends the previous load so its callbacks stop before the new page starts;
      // memory and the in-memory cache are freed before the new request.
      state.webView.stopLoading();
      state.webView.freeMemory();
      state.webView.clearCache(false);
      state.webView.loadUrl(url);
    } else {
      showInvalidUrlDialog();
    }
  }

  /**
   * Loads the shared currentUrl, not the input's own text, after copying it into both address
   * views and returning to the display field; a null or empty address returns before touching any
   * view. bindViews calls it to restore a remembered address.
   */
  private void submitAddress() {
    if (TextUtils.isEmpty(WebPrintFragment.currentUrl)) {
      return;
    }

    hideKeyboard2();

    state.searchField.setText(WebPrintFragment.currentUrl);
    state.urlInput.setText(WebPrintFragment.currentUrl);

    state.urlInput.setVisibility(View.GONE);
    state.searchField.setVisibility(View.VISIBLE);

    loadUrl(WebPrintFragment.currentUrl);
  }

  /**
   * Show the print dialog for the legacy print path or the v2 print
   */
  private void showPrintDialog() {
    // Show the print dialog
    if (state.printRequested) {
      // printRequested is set by requestPrint; the two ids pick which of the activity's managed
      // dialogs opens through Activity.showDialog.
      state.getActivity().showDialog(43215423);
    } else {
      state.getActivity().showDialog(138461238);
    }
    // The injected script ends with the marker alert that PrintChromeClient.onJsAlert turns into
    // capturePage, so the capture follows the dialog without a separate call.
    removeFloatingElements();
  }


  /**
   * Go, Stop and Refresh share one slot and each of these three helpers leaves exactly one of them
   * visible: Go while the address is being edited, Stop during a load, Refresh after it; missing
   * buttons are skipped.
   */
  private void showGoButton() {
    if (state.goButton != null) {
      state.goButton.setVisibility(View.VISIBLE);
    }

    if (state.stopButton != null) {
      state.stopButton.setVisibility(View.GONE);
    }

    if (state.refreshButton != null) {
      state.refreshButton.setVisibility(View.GONE);
    }
  }

  private void showRefreshButton() {
    if (state.goButton != null) {
      state.goButton.setVisibility(View.GONE);
    }

    if (state.stopButton != null) {
      state.stopButton.setVisibility(View.GONE);
    }

    if (state.refreshButton != null) {
      state.refreshButton.setVisibility(View.VISIBLE);
    }
  }

  private void showStopButton() {
    if (state.goButton != null) {
      state.goButton.setVisibility(View.GONE);
    }

    if (state.stopButton != null) {
      state.stopButton.setVisibility(View.VISIBLE);
    }

    if (state.refreshButton != null) {
      state.refreshButton.setVisibility(View.GONE);
    }
  }

  /**
   * Show the given URL in the address bar
   */
  private void updateAddress(String url) {
    // Writes the URL into both address views and shows the display field. setText on the input
    // triggers addressTextWatcher, which rewrites currentUrl and shows the Go button, and can open
    // suggestions, so the drop-down is closed afterwards and callers set the button they want
    // after this call.
    if (state.urlInput != null) {
      state.urlInput.setVisibility(View.GONE);
      state.searchField.setVisibility(View.VISIBLE);
      state.searchField.setText(url);
      state.urlInput.setText(url);
    }
    state.urlInput.dismissDropDown();
  }

  /**
   * Run from onPageFinished: marks the page as loaded so the overflow menu can bookmark it, stores
   * the title and URL, records the URL in history, shows Refresh and enables printing. Refresh is
   * chosen after updateAddress because that call's text change switches the slot to Go. Clearing
   * pendingUrl makes reloadPending do nothing once a load has finished.
   */
  private void onPageLoaded(String url) {
    state.urlLoaded = true;
    state.pageTitle = state.webView.getTitle();
    WebPrintFragment.currentUrl = url;
    state.urlInput.dismissDropDown();
    WebHistoryStore.getInstance(state.getActivity()).saveUrl(WebPrintFragment.currentUrl);
    updateAddress(url);
    showRefreshButton();
    setPrintButtonsEnabled(true);
    state.pendingUrl = null;
    if (state.progressBar != null) {
      state.progressBar.setVisibility(View.GONE);
    }
  }

  /**
   * Run from onPageStarted: clears the loaded flag, disables printing and shows Stop after
   * updateAddress for the same ordering reason as onPageLoaded. pendingUrl keeps the address until
   * the finish callback, so reloadPending can restart a load that was interrupted.
   */
  private void onPageStarted2(String url) {
    state.urlLoaded = false;
    hideKeyboard2();
    WebPrintFragment.currentUrl = url;
    state.urlInput.dismissDropDown();
    updateAddress(url);
    showStopButton();
    setPrintButtonsEnabled(false);
    state.pendingUrl = url;
  }

  /**
   * Tracks the WebView's progress: 100 hides the bar and other values show it and set its level.
   * The keyboard is hidden only when the bar switches from hidden to shown; for reports of 10, 40
   * and 100 it is hidden at 10, the bar moves to 40 and then disappears.
   */
  private void onProgressUpdated(int progress) {
    if (state.progressBar == null) {
      return;
    }
    if (100 == progress) {
      state.progressBar.setVisibility(View.GONE);
    } else {
      if (state.progressBar.getVisibility() != View.VISIBLE) {
        state.progressBar.setVisibility(View.VISIBLE);
        hideKeyboard2();
      }
      state.progressBar.setProgress(progress);
    }
  }

  private Bitmap loadFavicon(String pageUrl) {
    String host = null;
    try {
      Uri uri = Uri.parse(pageUrl);
      host = uri.getHost();
      String preffix = "http://";
      String suffix = "/favicon.ico";
      final String urlFav = preffix + host + suffix;
      // Android refuses network access on the main thread, where the bookmark click handler
      // calls this, so the icon is fetched on a worker thread that this one waits for; its
      // failure comes back through get and ends in the catch below.
      FutureTask<Bitmap> fetch = new FutureTask<>(new Callable<Bitmap>() {
        @Override
        public Bitmap call() throws Exception {
          return BitmapFactory.decodeStream(new URL(urlFav).openStream());
        }
      });
      new Thread(fetch).start();
      return fetch.get();
    } catch (Exception e) {

    }
    return null;
  }


  /**
   * Capture the selected paper size document
   */
  private void capturePage() {
    // Prepares the page for WebCaptureTask: sets capturing, hides the keyboard, shrinks the
    // WebView to one page slice scaled to its width, hides it and the print controls, and lets a
    // layout listener start the task once the new height is applied. An OutOfMemoryError here
    // clears capturing and shows a memory toast instead.
    try {
      state.capturing = true;

      int docWidth = getLegalSize().x;
      int docHeight = getLegalSize().y;

      state.webView.freeMemory();
      state.webView.setDrawingCacheEnabled(true);
      state.webView.setDrawingCacheQuality(WebView.DRAWING_CACHE_QUALITY_LOW);

      // Hide the keyboard
      InputMethodManager imm = (InputMethodManager) state.getActivity()
        .getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(state.urlInput.getWindowToken(),
                                  InputMethodManager.HIDE_IMPLICIT_ONLY);
      // Cleared at the start so an earlier cancelCapture does not block this capture's layout
      // listener.
      state.cancelled = false;

      // The scale maps document pixels to view pixels. With a WebView 1080 pixels wide, a document
      // 2160 wide and 3600 high, and pageCount 2, scale is 0.5, saveHeight is (int)(3600 / 2 *
      // 0.5) - 9 = 891 and saveWidth is 1080 - 18 = 1062.
      float scale = (float) state.webView.getWidth() / docWidth;
      Log.d(BaseController.TAG, "CapturePage-Scale: " + scale);

      int saveHeight = (int) (docHeight / state.pageCount * scale) - 9;
      int saveWidth = state.webView.getWidth() - 18;

      // Kept so restoreWebView can put the original layout size back; until a capture stores them
      // restoreWebView does nothing.
      state.savedWidth = state.webView.getLayoutParams().width;
      state.savedHeight = state.webView.getLayoutParams().height;

      // Hide the print bar
      state.floatingBar.setVisibility(View.INVISIBLE);
      state.printFab.hide();

      // The WebView stays invisible while it is resized and captured; restoreWebView shows it
      // again.
      state.webView.setVisibility(View.INVISIBLE);

      final int layoutHeight = saveHeight;

      // Runs on each layout pass of the WebView and starts the task only when the saveHeight value
      // has been applied, a capture listener exists and the capture was not cancelled; it then
      // removes itself, so one capture starts one task. The page count goes to the task as its
      // single argument.
      View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                   int oldTop, int oldRight, int oldBottom) {
          // Start the capture once the web view has been resized
          if (v.getLayoutParams().height == layoutHeight && captureListener != null && !state
            .cancelled) {
            captureTask = new WebCaptureTask(state.getActivity(), state.webView, getLegalSize());
            captureTask.setCallback(WebPrintPresenter.this);
            captureTask.execute(new Integer[]{Integer.valueOf(state.pageCount)});
            state.webView.removeOnLayoutChangeListener(this);
          }
        }
      };

      // Registered before the new layout parameters are set, so the layout pass that applies them
      // is observed.
      state.webView.addOnLayoutChangeListener(layoutChangeListener);

      state.webView.setLayoutParams(new LinearLayout.LayoutParams(saveWidth, saveHeight));
      state.webView.requestLayout();

    } catch (OutOfMemoryError e) {
      e.printStackTrace();
      state.capturing = false;
      Toast.makeText(state.getActivity(), StringIds.WebPagePrint_Error_Memory, Toast.LENGTH_SHORT)
        .show();
    }
  }

  /**
   * Fills the paper size spinner from the short size names array with the platform's drop-down row
   * layout.
   */
  private void setupPaperSizeSpinner() {
    // Create an ArrayAdapter using the string array and a default spinner layout
    ArrayAdapter<CharSequence> adapter =
      ArrayAdapter.createFromResource(state.getActivity(), ArrayResourceIds.WebPagePrint_PageSize_Short_items,
                                      android.R.layout.simple_spinner_dropdown_item);
    // Apply the adapter to the spinner
    state.paperSizeSpinner.setAdapter(adapter);
  }

  /**
   * Backs the address input's suggestions with the history store: rows show the url column in
   * ViewIds.url, a chosen row fills the input with its url, and each filter request queries
   * searchByUrl with the typed text. bindViews sets the threshold to 1, so typing one character
   * already runs the query.
   */
  private void setupAddressHistory() {
    state.historyAdapter = new SimpleCursorAdapter(state.getActivity(),
                                              LayoutRes.web_view_activity_history_list_item,
                                              WebHistoryStore.getInstance(state.getActivity())
                                                .getAll(),
                                              new String[]{"url"},
                                              new int[]{ViewIds.url},
                                              0);

    state.historyAdapter.setCursorToStringConverter(
      new SimpleCursorAdapter.CursorToStringConverter() {

        @Override
        public CharSequence convertToString(Cursor cursor) {
          String url = cursor.getString(cursor.getColumnIndex("url"));
          return url;
        }

      });

    state.historyAdapter.setFilterQueryProvider(new FilterQueryProvider() {
      @Override
      public Cursor runQuery(CharSequence constraint) {
        return WebHistoryStore.getInstance(state.getActivity()).searchByUrl(constraint.toString());
      }
    });

    state.urlInput.setAdapter(state.historyAdapter);
  }

  /**
   * Dispatches clicks by view id. Tapping the read-only address field swaps it for the editable
   * input and, unless a capture is running, focuses it and opens the keyboard; the toolbar print
   * button and the floating button both go to printPage.
   */
  @Override
  public void onClick(View v) {
    int id = v.getId();

    if (id == ViewIds.editAddressET) {
      state.searchField.setVisibility(View.GONE);
      state.urlInput.setVisibility(View.VISIBLE);

      if (!state.capturing) {
        state.urlInput.requestFocus();
        // Show the keyboard
        InputMethodManager imm = (InputMethodManager) state.getActivity()
          .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(state.urlInput, 0);
      }
    } else if (id == ViewIds.btn_print) {
      printPage();
    } else if (id == ViewIds.fab) {
      printPage();
    } else if (id == ViewIds.buttonWebGo) {
      submitAddress();
    } else if (id == ViewIds.buttonWebRefresh) {
      onRefreshClicked(v);
    } else if (id == ViewIds.buttonWebStop) {
      onStopClicked(v);
    } else if (id == ViewIds.buttonOverflow) {
      showOverflowMenu(v);
    }
  }

  /**
   * Called when a suggestion is picked; by then the cursor converter has put that row's URL into
   * the input, so the input's text is loaded directly, bypassing the empty check in submitAddress.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    InputMethodManager imm = (InputMethodManager) state.getActivity()
      .getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(state.urlInput.getWindowToken(), 0);
    loadUrl(state.urlInput.getText().toString());
  }


  /**
   * Builds a fresh popup on each call, so state.bookmarksButton is replaced with the new popup's
   * button every time. Bookmarking needs a finished page, All bookmarks needs at least one stored
   * bookmark, and Forward is dimmed when the WebView has no forward history.
   */
  private void showOverflowMenu(View anchor) {

    final LayoutInflater layoutInflater = (LayoutInflater) state.getActivity()
      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final View contentView = layoutInflater.inflate(LayoutRes.web_print_overflow_menu, null, false);
    // The fixed 200 by 200 size is overridden by the wrap-content mode set next, and focusable
    // true lets the popup take touches and key events.
    final PopupWindow popup = new PopupWindow(contentView, 200, 200, true);
    popup.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT,
                              WindowManager.LayoutParams.WRAP_CONTENT);
    popup.setBackgroundDrawable(new BitmapDrawable());
    popup.setOutsideTouchable(true);
    popup.showAsDropDown(state.getView().findViewById(ViewIds.buttonOverflow), 10, 0);

    TextView forwardMenu = (TextView) contentView.findViewById(ViewIds.menuItemForward);
    TextView cancelMenu = (TextView) contentView.findViewById(ViewIds.menuItemCancel);
    state.bookmarksButton = (ImageButton) contentView.findViewById(ViewIds.menuItemBookmarkIcon);
    state.bookmarksButton.setVisibility(View.VISIBLE);

    // Must be a URL loaded (onPageFinished) in order to bookmark it
    if (state.urlLoaded) {
      state.bookmarksButton.setEnabled(true);
      // Check if already bookmarked
      state.bookmarked = BookmarkStore.getInstance(state.getActivity())
        .hasBookmark(WebPrintFragment.currentUrl);
      // An existing bookmark shows the active tint and a new one the normal tint, both fully
      // opaque and clickable; an unloaded page gets the normal tint at 0.3 alpha with the button
      // disabled.
      if (state.bookmarked) {
        state.bookmarksButton.setImageResource(DrawableIds.icon_bookmark);
        state.bookmarksButton.setColorFilter(
          state.getResources().getColor(ColorResources.icon_bookmark_activie));
        state.bookmarksButton.setAlpha(1.0f);
      } else {
        state.bookmarksButton.setImageResource(DrawableIds.icon_bookmark);
        state.bookmarksButton.setColorFilter(
          state.getResources().getColor(ColorResources.icon_tint));
        state.bookmarksButton.setAlpha(1.0f);
      }
    } else {
      state.bookmarksButton.setImageResource(DrawableIds.icon_bookmark);
      state.bookmarksButton
        .setColorFilter(state.getResources().getColor(ColorResources.icon_tint));
      state.bookmarksButton.setEnabled(false);
      state.bookmarksButton.setAlpha(0.3f);
    }

    // Toggles the bookmark for currentUrl by checking the store again at click time. Adding
    // fetches the favicon first and blocks until it arrives, then stores it as JPEG bytes at
    // quality 100, or null when no icon was fetched, together with the title saved by
    // onPageLoaded.
    state.bookmarksButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        if (BookmarkStore.getInstance(state.getActivity()).hasBookmark(WebPrintFragment.currentUrl)) {
          BookmarkStore.getInstance(state.getActivity()).deleteBookmark(WebPrintFragment.currentUrl);
          popup.dismiss();
        } else {
          byte[] byteFavicon = null;
          Bitmap favicon = loadFavicon(WebPrintFragment.currentUrl);

          if (favicon != null) {
            // Convert to byte array
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            favicon.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byteFavicon = stream.toByteArray();
          }

          BookmarkStore.getInstance(state.getActivity())
            .addBookmark(WebPrintFragment.currentUrl, state.pageTitle, byteFavicon);
          // Let the user know
          CharSequence text = state.getResources().getText(StringIds.WebPagePrint_BookmarkAdded);
          Toast.makeText(state.getActivity(), text, Toast.LENGTH_LONG).show();
          popup.dismiss();
        }
      }
    });

    TextView bookmarkMenu = (TextView) contentView.findViewById(ViewIds.menuItemAllBookmarks);
    // The bookmark list item gets a click handler only when the store has bookmarks; otherwise it
    // is disabled and dimmed.
    if (BookmarkStore.getInstance(state.getActivity()).hasBookmarks()) {
      bookmarkMenu.setEnabled(true);
      bookmarkMenu.setAlpha(1.0f);
      bookmarkMenu.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          popup.dismiss();
          openBookmarks();
        }
      });
    } else {
      bookmarkMenu.setEnabled(false);
      bookmarkMenu.setAlpha(0.3f);
    }

    // The forward item's click handler reports onCaptureStarted to the capture listener rather
    // than calling goForward.
    if (!canGoForward()) {
      forwardMenu.setEnabled(false);
      forwardMenu.setAlpha(0.3f);
    } else {
      forwardMenu.setAlpha(1.0f);
    }
    forwardMenu.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        popup.dismiss();
        if (captureListener != null) {
          captureListener.onCaptureStarted();
        }
      }
    });


    // With a capture listener set, cancel is reported as onFinish and the popup is not dismissed
    // here; without one the popup is simply closed.
    cancelMenu.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (captureListener != null) {
          captureListener.onFinish();
        } else {
          popup.dismiss();
        }
      }
    });

  }

  private void printPage() {

    // Hands printing to the fragment's event listener as an ActionEvent of type 1051 tagged with
    // the fragment's TAG; that handler decides what follows.
    ActionEvent event = new ActionEvent();
    event.setType(1051);
    ((BaseFragment) state).listener.handleEvent(WebPrintFragment.TAG, event);
  }

  /**
   * Stops current web page loading
   *
   * @param v
   */
  private void onStopClicked(View v) {
    stopLoading();
  }

  /**
   * Null-guarded, so the Stop button does nothing after the WebView is released.
   */
  private void stopLoading() {
    if (state.webView != null) {
      state.webView.stopLoading();
    }
  }

  /**
   * Do a refresh of the current web page
   *
   * @param v
   */
  private void onRefreshClicked(View v) {
    // Clears the in-memory resource cache and reloads the current page through the same clients,
    // so the load callbacks update the buttons and address as for any other load.
    state.webView.clearCache(false);
    state.webView.reload();
  }

  /**
   * Remove position:fixed (sticky elements) to print them with the document body positioned on top
   */
  private void removeFloatingElements() {
    // The script checks the computed position of every element; fixed ones become relative when
    // their inline bottom style is exactly 0px and absolute otherwise, both marked important so
    // ordinary page rules do not override them. A bar pinned by a stylesheet rule reads an empty
    // inline bottom and so becomes absolute. The final alert carries the marker that onJsAlert
    // waits for.
    if (state.webView != null) {
      state.webView.loadUrl("javascript:(function(){" +
                              "window.el=[];var x=document.querySelectorAll('*');" +
                              "for(var i=0;i<x.length;i++){" +
                              "var p=window.getComputedStyle(x[i],null).getPropertyValue('position')" +
                              ";if(p=='fixed'){" +
                              "var rect = x[i].getBoundingClientRect();var bot = x[i].style.bottom;if" +
                              "(bot == '0px'){x[i].style.setProperty('position', 'relative', " +
                              "'important');" +
                              "}else{x[i].style.setProperty('position', 'absolute', 'important');}" +
                              "}" +
                              "}})();alert(\"removeFloatingElementsJS\");");
    }
  }

  /**
   * Null-guarded navigation helpers for the fragment; with no WebView both queries report false
   * and goBack and goForward do nothing.
   */
  public boolean canGoBack() {
    if (state.webView != null) {
      return state.webView.canGoBack();
    }
    return false;
  }

  public boolean canGoForward() {
    if (state.webView != null) {
      return state.webView.canGoForward();
    }
    return false;
  }

  /**
   * Setting cancelled stops a layout listener that has not fired yet from starting a task; a
   * running task is cancelled with interruption and dropped, and the WebView gets back its saved
   * size.
   */
  public void cancelCapture() {

    state.cancelled = true;
    if (captureTask != null) {
      captureTask.cancel(true);
      captureTask = null;
    }
    restoreWebView();
  }

  public void goBack() {
    if (state.webView != null) {
      state.webView.goBack();
    }
  }

  public void goForward() {
    if (state.webView != null) {
      state.webView.goForward();
    }
  }

  /**
   * Opens WebPrint Bookmarks activity
   */
  private void openBookmarks() {
    ActionEvent event = new ActionEvent();
    event.setType(1050);
    ((BaseFragment) state).listener.handleEvent(WebPrintFragment.TAG, event);
  }

  /**
   * Undoes capturePage's resizing: the saved width and height return with weight 1, the page is
   * scrolled to the top and shown, and the floating print button reappears. Nothing happens when
   * no capture has saved a size.
   */
  public void restoreWebView() {
    if (state.webView != null && state.savedWidth != null && state.savedHeight != null) {
      state.webView.setLayoutParams(new LinearLayout.LayoutParams(state.savedWidth,
                                                                  state.savedHeight, 1f));
      state.webView.requestLayout();
      state.webView.setVisibility(View.VISIBLE);

      // make sure the page always shows on the top
      state.webView.scrollTo(0, 0);

      // Hide the print bar
      state.floatingBar.setVisibility(View.INVISIBLE);
      state.printFab.show();

      state.webView.setVerticalScrollBarEnabled(true);
      state.webView.setHorizontalScrollBarEnabled(true);
    }
  }

  /**
   * Initial setup of UI views.
   *
   * @param view
   */
  public void bindViews(View view) {
    // Resets the per-view flags; views are then found, listeners attached and the WebView
    // configured before viewReady is set, so getWebView hands out the view only after
    // configuration.
    state.bookmarked = false;
    state.urlLoaded = false;

    state.floatingBar = (LinearLayout) view.findViewById(ViewIds.paper_print_bar);
    state.webView = (WebView) view.findViewById(ViewIds.web_view_print);
    state.paperSizeSpinner = (Spinner) view.findViewById(ViewIds.paper_spinner);
    state.goButton = (ImageButton) view.findViewById(ViewIds.buttonWebGo);
    state.stopButton = (ImageButton) view.findViewById(ViewIds.buttonWebStop);
    state.refreshButton = (ImageButton) view.findViewById(ViewIds.buttonWebRefresh);
    state.forwardButton = (ImageButton) view.findViewById(ViewIds.next_button);
    state.moreButton = (ImageButton) view.findViewById(ViewIds.buttonOverflow);
    state.printButton = (ImageButton) view.findViewById(ViewIds.btn_print);
    state.cloudButton = (ImageButton) view.findViewById(ViewIds.cloud_button);
    state.searchField = (EditText) view.findViewById(ViewIds.editAddressET);
    state.urlInput = (AutoCompleteTextView) view.findViewById(ViewIds.editAddress);
    state.progressBar = (ProgressBar) view.findViewById(ViewIds.web_view_progress_bar);

    //Listeners
    state.printButton.setOnClickListener(this);
    state.goButton.setOnClickListener(this);
    state.refreshButton.setOnClickListener(this);
    state.stopButton.setOnClickListener(this);
    state.moreButton.setOnClickListener(this);
    state.searchField.setOnClickListener(this);
    state.urlInput.setOnItemClickListener(this);

    // Floating action button
    state.printFab = (FloatingActionButton) view.findViewById(ViewIds.fab);
    state.printFab.setOnClickListener(this);

    // address edit
    state.urlInput.setVisibility(View.GONE);
    state.urlInput.setOnEditorActionListener(editorActionListener);
    state.urlInput.addTextChangedListener(addressTextWatcher);

    // web view
    configureWebView(state.webView);

    state.viewReady = true;

    // Setup all components
    setupAddressHistory();
    setupPaperSizeSpinner();

    // start the autocomplete after the first character
    state.urlInput.setThreshold(1);

    // Cloud is disabled by default
    setCloudEnabled(false);
    // Set the print buttons disabled by default
    setPrintButtonsEnabled(false);

    // Load the current URL if there is one
    if (WebPrintFragment.currentUrl != null) {
      // Because currentUrl is static, an address kept from a previous view of the fragment is
      // reloaded here; an empty address passes this check but submitAddress then returns without
      // loading.
      submitAddress();
    }

    // Hide the print bar 
    state.floatingBar.setVisibility(View.GONE);
  }

  /**
   * Removes the WebView from its parent before destroying it and clears currentUrl, so the next
   * bindViews starts with no address; detachViews does the same teardown but keeps currentUrl.
   */
  public void releaseWebView() {
    if (state.webView != null) {
      LinearLayout parentLayout = (LinearLayout) state.getView()
        .findViewById(ViewIds.web_fragment_top_view);
      if (parentLayout != null) {
        parentLayout.removeView(state.webView);
      }
      state.webView.removeAllViews();
      state.webView.destroy();

      state.webView = null;
    }
    WebPrintFragment.currentUrl = null;
  }

  /**
   * Clearing viewReady makes getWebView return null; the capture task is cancelled, the WebView
   * destroyed and the address watcher removed, while currentUrl survives for the next bindViews.
   */
  public void detachViews() {
    state.viewReady = false;
    if (captureTask != null) {
      captureTask.cancel(true);
    }

    if (state.webView != null) {
      LinearLayout parentLayout = (LinearLayout) state.getView()
        .findViewById(ViewIds.web_fragment_top_view);
      if (parentLayout != null) {
        parentLayout.removeView(state.webView);
      }
      state.webView.removeAllViews();
      state.webView.destroy();

      state.webView = null;
    }
    if (state.urlInput != null) {
      state.urlInput.removeTextChangedListener(addressTextWatcher);
    }
  }

  /**
   * Hide the keyboard for the Web Print address.
   */
  private void hideKeyboard2() {
    // Hide the keyboard
    if (state.urlInput != null) {
      Activity activity = state.getActivity();
      if (activity != null) {
        InputMethodManager imm =
          (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(state.urlInput.getWindowToken(), 0);
      }
    }
    if (state.searchField != null) {
      Activity activity = state.getActivity();
      if (activity != null) {
        InputMethodManager imm =
          (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(state.searchField.getWindowToken(), 0);
      }
    }

    // This last step uses whichever view has focus; getCurrentFocus returns null when nothing is
    // focused and getActivity can be null, and the catch turns those cases into a no-op.
    try {
      // Hide the keyboard in the activity
      InputMethodManager imm = (InputMethodManager) state.getActivity()
        .getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(state.getActivity().getCurrentFocus().getWindowToken(),
                                  InputMethodManager.HIDE_NOT_ALWAYS);
    } catch (Exception e) {
    }
  }

  /**
   * Clears capturing and the task reference after forwarding the exception, so a later capture can
   * start.
   */
  @Override
  public void onError(Exception e) {
    state.capturing = false;
    captureListener.onException(e);
    captureTask = null;
  }


  /**
   * Passes the finished capture to the listener, then clears capturing and the task reference.
   */
  @Override
  public void onSuccess(WebPageCapture capture) {
    state.capturing = false;
    captureListener.onComplete(capture);
    captureTask = null;
  }

  /**
   * Dismiss the any dialogs being shown if the fragment is being paused.
   */
  public void dismissDialogs() {
    // cancel runs the auth dialog's cancel listener, which also cancels the pending
    // HttpAuthHandler and clears the stored handler; the SSL error dialog's listener likewise
    // cancels its SslErrorHandler.
    if (state.authDialog != null) {
      state.authDialog.cancel();
      state.authDialog = null;
    }
    if (state.sslDialog != null) {
      state.sslDialog.cancel();
      state.sslDialog = null;
    }
  }

  /**
   * Restarts the address whose load began but never reached onPageFinished, or one given to
   * setCurrentUrl; after a finished load it does nothing.
   */
  public void reloadPending() {
    if (state.pendingUrl != null) {
      loadUrl(state.pendingUrl);
    }
  }

  /**
   * A thrown Error from the task is reported through the listener's onError, with the same state
   * cleanup as onError here.
   */
  @Override
  public void onFatal(Error e) {
    state.capturing = false;
    captureListener.onError(e);
    captureTask = null;
  }

  /**
   * Set the print option to Cloud print and show the print dialog.
   */
  public void requestPrint() {
    // Sets printRequested so showPrintDialog picks the first dialog id, then starts the print
    // flow.
    state.printRequested = true;
    showPrintDialog();
  }

  /**
   * Sets both the shared address and pendingUrl, so either bindViews or reloadPending will load
   * it.
   */
  public void setCurrentUrl(String url) {
    WebPrintFragment.currentUrl = url;
    state.pendingUrl = url;
  }

  /**
   * Capture size from WebPageCapture, used for scaling in capturePage and handed to each
   * WebCaptureTask.
   */
  private Point getLegalSize() {
    return WebPageCapture.LEGAL_SIZE;
  }

  public String getHost2() {
    Uri uri = Uri.parse(WebPrintFragment.currentUrl != null ? WebPrintFragment.currentUrl : "");
    return uri.getHost();
  }

  /**
   * Returns null until bindViews has configured the WebView and after detachViews.
   */
  public WebView getWebView() {
    return state.viewReady ? state.webView : null;
  }

  public void setListener(WebCaptureListener listener) {
    this.captureListener = listener;
  }

  /**
   * Reports loading progress to onProgressUpdated and intercepts the marker alert raised by
   * removeFloatingElements.
   */
  private class PrintChromeClient extends WebChromeClient {


    public PrintChromeClient(WebCaptureListener captureListener) {
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
      // The floating elements script has finished, so the page can be captured
      if (message.equals("removeFloatingElementsJS")) {
        // Confirming releases the page script, and returning true means no alert dialog is shown
        // for the marker.
        result.confirm();
        capturePage();
        return true;
      }
      // Other alerts are confirmed at once and false is returned, leaving them to the WebView's
      // default handling.
      result.confirm();
      return false;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      onProgressUpdated(newProgress);
      super.onProgressChanged(view, newProgress);
    }


  }

  /**
   * Feeds page start and finish into the presenter and answers the WebView's HTTP auth, SSL error
   * and form resubmission requests with dialogs whose dialogs and handlers are tracked in the
   * fragment.
   */
  private class PrintViewClient extends WebViewClient {

    public PrintViewClient(WebCaptureListener captureListener) {
    }

    /**
     * Used by createCertificateDialog for section headings, which Html.fromHtml renders bold.
     */
    public String wrapBold(CharSequence string) {
      return "<b>" + string + "</b>";
    }

    /**
     * OK passes the typed credentials to the handler and saves them in the WebView under host and
     * realm, which lets onReceivedHttpAuthRequest answer the next request for that pair without a
     * dialog. The Cancel button and a dialog cancel both cancel the handler, and each exit clears
     * state.authDialog and state.authHandler.
     */
    public AlertDialog createHttpAuthDialog(Context context, final HttpAuthHandler handler,
                                            final String host, final String realm) {

      AlertDialog.Builder builder = new AlertDialog.Builder(state.getActivity(), StyleRes
        .AppThemeDialog);
      LayoutInflater inflater = state.getActivity().getLayoutInflater();
      View dialogView = inflater.inflate(LayoutRes.html_auth_dialog, null);
      final EditText usernameEdit = (EditText) dialogView.findViewById(ViewIds.username_edit);
      final EditText passwordEdit = (EditText) dialogView.findViewById(ViewIds.password_edit);

      builder.setView(dialogView).setPositiveButton(StringIds.CORE_ok,
                                                    new DialogInterface.OnClickListener() {
                                                      @Override
                                                      public void onClick(DialogInterface dialog,
                                                                          int which) {
                                                        String username =
                                                          usernameEdit.getText().toString();
                                                        String password =
                                                          passwordEdit.getText().toString();
                                                        handler.proceed(username, password);
                                                        dialog.dismiss();
                                                        state.webView
                                                          .setHttpAuthUsernamePassword(host, realm,
                                                                                       username,
                                                                                       password);

                                                        if (state.authDialog != null) {
                                                          state.authDialog = null;
                                                        }
                                                        if (state.authHandler != null) {
                                                          state.authHandler = null;
                                                        }
                                                      }
                                                    }).setNegativeButton(StringIds.CORE_cancel,
                                                                         new DialogInterface
                                                                           .OnClickListener() {
                                                                           @Override
                                                                           public void onClick(
                                                                             DialogInterface dialog,
                                                                             int which) {
                                                                             handler.cancel();
                                                                             dialog.dismiss();

                                                                             if (state
                                                                               .authDialog !=
                                                                               null) {
                                                                               state.authDialog =
                                                                                 null;
                                                                             }
                                                                             if (state
                                                                               .authHandler !=
                                                                               null) {
                                                                               state.authHandler =
                                                                                 null;
                                                                             }
                                                                           }
                                                                         });
      builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          handler.cancel();
          dialog.dismiss();
          if (state.authDialog != null) {
            state.authDialog = null;
          }
          if (state.authHandler != null) {
            state.authHandler = null;
          }
        }
      });
      return builder.create();
    }

    /**
     * Lists the certificate's subject and issuer names and its validity dates as HTML. Both OK and
     * a cancel reopen a new SSL error dialog, so the handler is decided from the three-choice
     * list.
     */
    public AlertDialog createCertificateDialog(final Context context,
                                               final SslErrorHandler handler,
                                               final SslError error) {
      AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleRes.AppThemeDialog);

      builder.setPositiveButton(StringIds.CORE_ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          state.sslDialog = createSslErrorDialog(context, handler, error);
          state.sslDialog.show();
          dialog.dismiss();
        }
      });
      builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          state.sslDialog = createSslErrorDialog(context, handler, error);
          state.sslDialog.show();
          dialog.dismiss();
        }
      });
      builder.setTitle(StringIds.UntrustedCertificatePopup_certificate_detail_title);

      StringBuilder certificateDetailMessage = new StringBuilder();

      certificateDetailMessage
        .append(context.getResources().getText(StringIds.UntrustedCertificatePopup_certificate_detail_body))
        .append("<br />")
        .append("<br />")

        .append(wrapBold(context.getResources().getText(StringIds.UntrustedCertificatePopup_certificate_detail_issued_to)))
        .append("<br />")
        .append("<br />")

        .append(context.getResources().getText(StringIds.UntrustedCertificatePopup_certificate_detail_common_name))
        .append("<br />")
        .append(error.getCertificate().getIssuedTo().getCName())
        .append("<br />")
        .append("<br />")

        .append(context.getResources().getText(StringIds.UntrustedCertificatePopup_certificate_detail_organization))
        .append("<br />")
        .append(error.getCertificate().getIssuedTo().getOName())
        .append("<br />")
        .append("<br />")

        .append(context.getResources().getText(StringIds.UntrustedCertificatePopup_certificate_detail_organizational_unit))
        .append("<br />")
        .append(error.getCertificate().getIssuedTo().getUName())
        .append("<br />")
        .append("<br />")

        .append(wrapBold(context.getResources().getText(StringIds.UntrustedCertificatePopup_certificate_detail_issued_by)))
        .append("<br />")
        .append("<br />")

        .append(context.getResources().getText(StringIds.UntrustedCertificatePopup_certificate_detail_common_name))
        .append("<br />")
        .append(error.getCertificate().getIssuedBy().getCName())
        .append("<br />")
        .append("<br />")

        .append(context.getResources().getText(StringIds.UntrustedCertificatePopup_certificate_detail_organization))
        .append("<br />")
        .append(error.getCertificate().getIssuedBy().getOName())
        .append("<br />")
        .append("<br />")

        .append(context.getResources().getText(StringIds.UntrustedCertificatePopup_certificate_detail_organizational_unit))
        .append("<br />")
        .append(error.getCertificate().getIssuedBy().getUName())
        .append("<br />")
        .append("<br />")

        .append("<br />")

        .append(wrapBold(context.getResources().getText(StringIds.UntrustedCertificatePopup_certificate_detail_validity)))
        .append("<br />")
        .append("<br />")

        .append(context.getResources().getText(StringIds.UntrustedCertificatePopup_certificate_detail_issued_on))
        .append("<br />")
        .append(error.getCertificate().getValidNotBeforeDate())
        .append("<br />")
        .append("<br />")

        .append(context.getResources().getText(StringIds.UntrustedCertificatePopup_certificate_detail_expires_on))
        .append("<br />")
        .append(error.getCertificate().getValidNotAfterDate())
        .append("<br />");

      // Html.fromHtml turns the bold and line-break markup into styled text and line breaks.
      builder.setMessage(Html.fromHtml(certificateDetailMessage.toString()));

      return builder.create();
    }

    /**
     * Offers three choices over the same handler: view the certificate details, cancel the load,
     * or continue despite the error; cancel and continue clear the tracked dialog and handler.
     */
    public AlertDialog createSslErrorDialog(final Context context, final SslErrorHandler handler,
                                            final SslError error) {
      String viewCertString = state.getResources()
        .getString(StringIds.UntrustedCertificatePopup_initial_view_certificate_button);
      String cancelString = state.getResources().getString(StringIds.CORE_cancel);
      String continueString = state.getResources().getString(StringIds.CORE_continue);

      int highlightColor = state.getResources()
        .getColor(ColorResources.colorHighlight, state.getActivity().getTheme());
      // Masking with 0xFFFFFF drops the alpha byte so the color fits HTML's six-digit form;
      // 0xFF3366CC becomes #3366CC.
      final String highlightColorString = String.format("#%06X", 0xFFFFFF & highlightColor);

      viewCertString = "<b><font color='" + highlightColorString + "'>" + viewCertString
        + "</font></b>";
      cancelString = "<b><font color='" + highlightColorString + "'>" + cancelString
        + "</font></b>";
      continueString = "<b><font color='" + highlightColorString + "'>" + continueString
        + "</font></b>";

      CharSequence[] items = new CharSequence[]{
        Html.fromHtml(viewCertString),
        Html.fromHtml(cancelString),
        Html.fromHtml(continueString)};

      AlertDialog.Builder builder = new AlertDialog.Builder(state.getActivity(), StyleRes
        .AppThemeDialog);
      builder.setCustomTitle(state.getActivity().getLayoutInflater()
                               .inflate(LayoutRes.untrusted_cert_dialog_title, null));

      // Not cancelable, so back presses and outside taps do not close it and the user has to
      // choose; a cancel from code, as in dismissDialogs, still runs the cancel listener below and
      // cancels the handler.
      builder.setCancelable(false);
      builder.setItems(items, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int item) {
          // Indices follow the items array: 0 opens the details, 1 cancels, 2 continues.
          switch (item) {
            case 0:
              state.sslDialog = createCertificateDialog(context, handler, error);
              state.sslDialog.show();

              dialog.dismiss();
              break;
            case 1:
              handler.cancel();
              dialog.dismiss();

              if (state.sslDialog != null) {
                state.sslDialog = null;
              }
              if (state.sslHandler != null) {
                state.sslHandler = null;
              }
              break;
            case 2:
              handler.proceed();
              dialog.dismiss();

              if (state.sslDialog != null) {
                state.sslDialog = null;
              }
              if (state.sslHandler != null) {
                state.sslHandler = null;
              }
              break;
          }
        }
      });

      builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          handler.cancel();
          dialog.dismiss();
          if (state.sslDialog != null) {
            state.sslDialog = null;
          }
          if (state.sslHandler != null) {
            state.sslHandler = null;
          }
        }
      });

      return builder.create();
    }

    /**
     * Asks whether to resend form data; Yes sends the resend message, while No and a cancel send
     * dontResend, so the WebView gets one answer either way.
     */
    @Override
    public void onFormResubmission(WebView wView, final Message dontResend, final Message resend) {
      AlertDialog.Builder builder = new AlertDialog.Builder(state.getActivity(), StyleRes
        .AppThemeDialog);
      builder.setMessage(state.getResources()
                           .getText(StringIds.WebPagePrint_ConfirmFormResubmission))
        .setPositiveButton(state.getResources().getText(StringIds.CORE_yes),
                           new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface dialog, int which) {
                               resend.sendToTarget();
                             }
                           })
        .setNegativeButton(state.getResources().getText(StringIds.CORE_no),
                           new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface dialog, int which) {
                               dontResend.sendToTarget();
                             }
                           });

      builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          dontResend.sendToTarget();
        }
      });
      AlertDialog alert = builder.create();
      alert.show();
    }

    /**
     * The finish and start callbacks update the presenter through onPageLoaded and onPageStarted2
     * before the superclass runs.
     */
    @Override
    public void onPageFinished(WebView view, final String url) {
      onPageLoaded(url);
      Log.d("###", "Page finished loading");
      super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      Log.d("###", "Page started");
      onPageStarted2(url);
      super.onPageStarted(view, url, favicon);

    }


    /**
     * Reuses credentials stored by an earlier OK in the auth dialog when the handler allows it,
     * passing username then password; otherwise it opens the dialog and keeps the dialog and
     * handler in the fragment for dismissDialogs.
     */
    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
                                          String realm) {
      String[] credentials = state.webView.getHttpAuthUsernamePassword(host, realm);
      if (credentials != null && handler.useHttpAuthUsernamePassword()) {
        handler.proceed(credentials[0], credentials[1]);
      } else {
        state.authDialog = createHttpAuthDialog(view.getContext(), handler, host, realm);
        state.authDialog.show();
        state.authHandler = handler;
      }

    }

    /**
     * The load stays on hold until a choice in the error dialog proceeds or cancels the handler,
     * which is also kept in the fragment.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      state.sslDialog = createSslErrorDialog(view.getContext(), handler, error);
      state.sslDialog.show();
      state.sslHandler = handler;
    }


    /**
     * On each link navigation a download listener is installed, replacing the previous one, and
     * the in-memory cache is cleared; returning false lets the WebView load the URL itself. The
     * superclass decides only when the WebView has been released.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      Log.d("###", "Page shouldOverrideUrlLoading");

      if (state.webView != null) {
        state.webView.setDownloadListener(new DownloadListener() {
          @Override
          public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                      String mimetype, long contentLength) {
            // If the MIME type is one of the supported ones, open it with an installed viewer
            if (WebPrintFragment.officeMimeTypes.contains(mimetype)) {
              Intent intent = new Intent(Intent.ACTION_VIEW);
              intent.setDataAndType(Uri.parse(url), mimetype);
              // NO_HISTORY keeps the viewer out of the back stack once the user leaves it;
              // downloads with types outside the list are ignored.
              intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
              try {
                state.startActivity(intent);
              } catch (ActivityNotFoundException e) {
                // No installed app views this type; the download is ignored like unsupported ones.
                Log.d("###", "No viewer for " + mimetype);
              }
            }
          }
        });
        // Clear previous datas loaded
        state.webView.clearCache(false);

        return false;
      }

      return super.shouldOverrideUrlLoading(view, url);
    }
  }
}
