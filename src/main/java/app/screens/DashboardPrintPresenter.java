/*
 * Turns taps on the print dashboard grid into capture actions for the host. bindView looks up the
 * grid and header, builds the icon-text adapter with the fragment as its action listener, and adds
 * one item for each source the app configuration enables. When an item's event comes back,
 * handleEvent matches its value against the item labels, resets the capture directories, and sends
 * the fragment's listener a new event carrying a numeric action code, tagged with the fragment's
 * TAG. The web source is dispatched only when a network is available; otherwise a no-network
 * dialog is shown.
 */
package app.screens;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import app.print.adapters.IconTextListAdapter;
import app.base.BaseFragment;
import app.base.FragmentKeyboardHelper;
import app.drawables.DrawableIds;
import app.drawables.StringIds;
import app.drawables.ViewIds;
import app.printer.ErrorDialogs;
import app.printer.NetworkUtils;
import app.print.items.IconTextItem;
import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;
import util.Logger;
import util.NetworkStatus;
import events.ActionEvent;

public class DashboardPrintPresenter extends FragmentKeyboardHelper {

    /**
     * Cast from the constructor argument, so passing any other BaseFragment throws
     * ClassCastException. The presenter reads and writes this fragment's view fields directly.
     */
    private final DashboardPrintFragment printFragment;

    public DashboardPrintPresenter(BaseFragment fragment) {
        super(fragment);
        printFragment = (DashboardPrintFragment) fragment;
    }

    /**
     * Deletes and then recreates the capture directories so each action starts from fresh folders.
     * Failures are only logged at debug level, and the action goes ahead anyway.
     */
    private void prepareCaptureDirectories() {
        if (!NetworkStatus.deleteDirectories()) {
            Logger.debug("Failed to delete directories for capture");
        }

        if (!NetworkStatus.createDirectories()) {
            Logger.debug("Failed to create directories for capture");
        }

    }

    @Override
    public void handleEvent(String id, ActionEvent event)
    {
        // The value is the label string id that populateItems set on the tapped item, so labels
        // also serve as item identifiers.
        Integer value = event.getValue();

		// Events without a value are ignored.
		if (value == null)
			return;
    	
		if (value == StringIds.label_camera)
		{
			prepareCaptureDirectories();
			dispatchCameraAction();
		}
		else if (value == StringIds.label_photos)
		{
			prepareCaptureDirectories();
			dispatchPhotosAction();
		}
		else if (value == StringIds.label_web)
		{
			// The network is checked before the directories are touched. With no network, nothing
			// is deleted and only the dialog appears.
			boolean networkReady = NetworkUtils.isNetworkAvailable(printFragment.getActivity());
			if (networkReady)
			{
				prepareCaptureDirectories();
				dispatchWebAction();
			}
			else
				ErrorDialogs.createNoNetworkDialog(printFragment.getActivity()).show();
		}
        else if (value == StringIds.label_clipboard)
        {
            prepareCaptureDirectories();
            dispatchClipboardAction();
        }
    }

    private void dispatchClipboardAction()
    {
        // Each dispatch method builds a fresh event that carries only an action code. listener
        // comes from BaseFragment and is dereferenced directly, so it must be set before any tap,
        // or this throws NullPointerException.
        ActionEvent event = new ActionEvent();
        event.setAction(1030);
        printFragment.listener.handleEvent(DashboardPrintFragment.TAG, event);
    }

    private void dispatchCameraAction()
    {
		ActionEvent event = new ActionEvent();
		event.setAction(1005);
		printFragment.listener.handleEvent(DashboardPrintFragment.TAG, event);
    }

	private void dispatchPhotosAction()
	{
		ActionEvent event = new ActionEvent();
		event.setAction(1010);
		printFragment.listener.handleEvent(DashboardPrintFragment.TAG, event);
	}


    private void dispatchWebAction()
    {
		ActionEvent event = new ActionEvent();
		event.setAction(1020);
		printFragment.listener.handleEvent(DashboardPrintFragment.TAG, event);
    }

    public void bindView(View view)
    {
    	// Until this runs, the fragment's grid, header and adapter fields are null. A call to
    	// setHeaderVisible before this point would throw.
    	printFragment.gridView = (GridView) view.findViewById(ViewIds.gridview);
    	printFragment.header = (TextView) view.findViewById(ViewIds.compGridHeader);
    	printFragment.adapter = new IconTextListAdapter(printFragment.getActivity());
    	// The fragment, not the presenter, is the adapter's listener. Its handleEvent forwards the
    	// event back to this presenter's handleEvent.
    	printFragment.adapter.setActionListener(printFragment);
    	// Items are added before setAdapter, so the grid's first layout already includes them.
    	populateItems();
    	printFragment.gridView.setAdapter(printFragment.adapter);
    }

    /**
     * GONE is used instead of INVISIBLE, so a hidden header takes up no space in the layout.
     */
    public void setHeaderVisible(boolean isShow) {
        if(isShow){
            printFragment.header.setVisibility(View.VISIBLE);
        } else {
            printFragment.header.setVisibility(View.GONE);
        }
    }

    private void populateItems()
    {
        // Each source is added only when its AppConfig flag is set, always in the order camera,
        // photos, web, clipboard. With every flag off, the grid is empty and all four item fields
        // stay null. Each item's label id is the value handleEvent later matches.
        if (AppConfig.supportsCamera)
        {
            printFragment.cameraItem = new IconTextItem();
            printFragment.cameraItem.setIcon(DrawableIds.icon_camera);
            printFragment.cameraItem.setLabel(StringIds.label_camera);
            printFragment.cameraItem.setEnabled(false);
            printFragment.cameraItem.setDescription(printFragment.getString(StringIds.access_capture_from_camera));
            printFragment.adapter.addItem(printFragment.cameraItem);
        }

        if (AppConfig.supportsPhotos)
        {
            printFragment.photosItem = new IconTextItem();
            printFragment.photosItem.setIcon(DrawableIds.icon_image);
            printFragment.photosItem.setLabel(StringIds.label_photos);
            printFragment.photosItem.setEnabled(false);
            printFragment.photosItem.setDescription(printFragment.getString(StringIds.access_print_from_photos));
            printFragment.adapter.addItem(printFragment.photosItem);
        }

        if (AppConfig.supportsWeb)
        {
            printFragment.webItem = new IconTextItem();
            printFragment.webItem.setIcon(DrawableIds.icon_globe);
            printFragment.webItem.setLabel(StringIds.label_web);
            printFragment.webItem.setEnabled(false);
            printFragment.webItem.setDescription(printFragment.getString(StringIds.access_print_from_web));
            printFragment.adapter.addItem(printFragment.webItem);
        }

        if (AppConfig.supportsClipboard)
        {
            printFragment.clipboardItem = new IconTextItem();
            printFragment.clipboardItem.setIcon(DrawableIds.icon_tasks);
            printFragment.clipboardItem.setLabel(StringIds.label_clipboard);
            printFragment.clipboardItem.setEnabled(false);
            printFragment.clipboardItem.setDescription(printFragment.getString(StringIds.access_print_from_clipboard));
            printFragment.adapter.addItem(printFragment.clipboardItem);
        }
    }
}
