/*
 * Hosts a screen for browsing web pages and printing them. It inflates the layout and passes the
 * lifecycle steps to a WebPrintPresenter built with the fragment itself. The presenter gets the
 * root view in onViewCreated and is told to detach in onDestroyView, release the web view in
 * onStop, dismiss dialogs in onPause and reload pending content in onResume. The many protected
 * fields hold view references and page and paper state; none of them is read in this class.
 */
package app.screens;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.BaseFragment;
import app.drawables.LayoutRes;
import events.ActionEvent;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class WebPrintFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

	
	/**
	 * These are static, so the SSL and HTTP auth handlers, their dialogs and the current URL are
	 * shared by every instance and outlive any single one.
	 */
	protected static SslErrorHandler sslHandler = null;
	protected static HttpAuthHandler authHandler = null;
	protected static AlertDialog sslDialog = null;
	protected static AlertDialog authDialog = null;
	protected static String currentUrl = "";
	/**
	 * Built once when the class initializes; it holds MIME types for office documents, PDF, RTF
	 * and TIFF.
	 */
	public static final ArrayList<String> officeMimeTypes = buildOfficeMimeTypes();
	public static final String TAG = WebPrintFragment.class.getName();
	protected String lastPaperSelection = null;
	protected String paperSpinnerKey = "PAPER_SPINNER_SELECTION";
	/**
	 * Default position for the paper size spinner.
	 */
	protected int defaultPaperIndex = 3;
	protected LinearLayout floatingBar = null;
	protected Integer selectedPaperSize;
	protected ImageButton bookmarksButton;
	protected WebView webView = null;
	protected ImageButton backButton;
	protected ImageButton forwardButton;
	protected ImageButton printButton;
	protected ImageButton refreshButton;
	protected ProgressBar progressBar;
	protected AutoCompleteTextView urlInput;
	protected EditText searchField;
	protected ImageButton goButton;
	protected ImageButton moreButton;
	protected boolean pageLoading;
	protected boolean pageInFlight = false;
	protected Spinner paperSizeSpinner = null;
	protected boolean printRequested = false;
	protected boolean printDialogShown;
	protected boolean urlLoaded;
	protected String pendingUrl;
	protected Integer pendingPaperSize;
	protected final String[] blockedHosts = { "mail.google.com" };
	protected boolean loadError = false;
	protected SimpleCursorAdapter historyAdapter;
	protected ImageButton stopButton;
	public FloatingActionButton printFab;
	protected ImageButton cloudButton;
	protected boolean bookmarked;
	protected boolean cancelled;
	protected boolean capturing;
	protected boolean viewReady;
	protected String pageTitle;
	protected Integer savedWidth;
	protected Integer savedHeight;
	/**
	 * Screens captured onto each page; it divides the capture height, like the clipboard's zoom.
	 */
	protected int pageCount = 1;

	@Override
	public void onStop() {
	  // The presenter releases the web view before the base class stops.
	  presenter.releaseWebView();
		super.onStop();
	}
	
	@Override
	public void onDestroyView() {
	  // Views are detached before the base class tears the view down.
	  presenter.detachViews();
		super.onDestroyView();
	}
	
	@Override
	public void onPause() {
	  // Dialogs are dismissed before the base class pauses.
	  presenter.dismissDialogs();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Pending content is reloaded only after the base class has resumed.
		presenter.reloadPending();
	}
	
	private static ArrayList<String> buildOfficeMimeTypes() {
		ArrayList<String> result = new ArrayList<String>();
		result.add("application/vnd.oasis.opendocument.presentation");
		result.add("application/vnd.oasis.opendocument.spreadsheet");
		result.add("application/vnd.oasis.opendocument.text");
		result.add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		result.add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
		result.add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
		result.add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		result.add("application/vnd.ms-powerpoint");
		result.add("application/msword");
		result.add("application/pdf");
		result.add("application/vnd.ms-excel");
		result.add("text/richtext");
		result.add("application/x-rtf");
		result.add("application/rtf");
		result.add("image/tiff");
		return result;
	}

	/**
	 * Created during construction with this fragment, so it exists before any lifecycle callback
	 * uses it.
	 */
	private final WebPrintPresenter presenter = new WebPrintPresenter(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(LayoutRes.frag_print_from_web, container, false);

		return rootView;
	}
	

	/**
	 * Events sent to this screen are ignored.
	 */
	@Override
	public void handleEvent(String src, ActionEvent event) {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	  super.onViewCreated(view, savedInstanceState);
	  // The presenter receives the root view after the base class has handled it.
	  presenter.bindViews(view);
	}

  public WebPrintPresenter getPresenter() {
    return presenter;
  }

  @Override
  public void onRefresh() {
  }
}
