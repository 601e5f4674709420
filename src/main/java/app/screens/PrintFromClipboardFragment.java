/*
 * Hosts the print-from-clipboard screen and hands its lifecycle to a ClipboardPrintFragment
 * presenter built with this fragment. The presenter binds views after creation, captures the
 * activity on resume, cancels its progress dialog on pause, cancels the PDF task when the view is
 * destroyed, and is told when the fragment is destroyed. The fragment also listens for window
 * focus on its root view and asks the presenter to refresh the clipboard each time focus is
 * gained.
 */
package app.screens;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import app.base.BaseFragment;
import app.drawables.LayoutRes;
import events.ActionEvent;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dranotia.mobile.print.mobileprintcore.core.web.ClipboardWebview;
import com.dranotia.mobile.print.mobileprintuilib.component.CompTextView;

public class PrintFromClipboardFragment extends BaseFragment implements ViewTreeObserver.OnWindowFocusChangeListener
{
	public static final String TAG = PrintFromClipboardFragment.class.getName();

	protected CompTextView titleText;
	protected FloatingActionButton fab;
	protected ClipboardWebview clipboardWebView = null;

	/**
	 * Built along with the fragment itself, so it exists before onCreateView; getPresenter returns
	 * this single instance.
	 */
	private final ClipboardPrintFragment presenter = new ClipboardPrintFragment(this);

	protected ProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(LayoutRes.frag_print_from_clipboard, container, false);
		// Registered here and removed in onDestroyView, so the listener lasts only as long as the
		// view.
		v.getViewTreeObserver().addOnWindowFocusChangeListener(this);
		return v;
	}

	@Override
	public void onDestroy() {
		presenter.onHidden();
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		presenter.cancelPdfTask();
		View v = getView();
		if (v != null) {
			v.getViewTreeObserver().removeOnWindowFocusChangeListener(this);
		}
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		presenter.cancelProgressDialog();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		presenter.captureActivity();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		presenter.bindViews(view);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void handleEvent(String event, ActionEvent action)
	{

	}

	public ClipboardPrintFragment getPresenter()
	{
		return this.presenter;
	}

	@Override
	public void onWindowFocusChanged(boolean b) {
		if (b) {
			presenter.refreshClipboard();
		}
	}
}
