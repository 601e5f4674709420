/*
 * Connects a PrinterInfoFragment's views to the shared add-printer logic it inherits. It turns
 * provider callbacks into ActionEvents sent to the fragment's listener. bindViews must run before
 * loadDeviceArguments, which fills the bound views from the fragment's arguments.
 * saveDeviceChanges then reads those same views back. A rename event goes out when the edited name
 * differs from the stored one, and the edits are saved whether or not the name changed.
 */
package app.screens;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.base.BaseFragment;
import app.drawables.DrawableIds;
import app.drawables.ViewIds;
import events.ActionEvent;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;

/**
 * Presenter for the Device Info screen.
 */

public class DeviceInfoPresenter extends AddPrinterBaseFragment {

    private PrinterInfoFragment infoFragment;

    /**
     * The cast requires the given fragment to be a PrinterInfoFragment; any other BaseFragment
     * throws ClassCastException.
     */
    public DeviceInfoPresenter(BaseFragment printerinfoFragment) {
        super(printerinfoFragment);
        this.infoFragment = (PrinterInfoFragment) printerinfoFragment;
    }

    @Override
    public void onProviderSaved() {
        updateDefaultState();
    }

    @Override
    public void onProviderAdded(ServiceProvider serviceProvider) {
        ActionEvent actionEvent = new ActionEvent();
        actionEvent.setActionId(100);
        actionEvent.setProvider(serviceProvider);
        // Action ids tell the listener which case happened: 100 for added, 200 for an added LSP
        // provider, 300 for needs setup, all under the AddNetworkDeviceFragment name.
        infoFragment.listener.handleEvent(AddNetworkDeviceFragment.fragmentName, actionEvent);
    }

    @Override
    public void onLspProviderAdded(final ServiceProvider serviceProvider) {
        ActionEvent actionEvent = new ActionEvent();
        actionEvent.setActionId(200);
        actionEvent.setProvider(serviceProvider);
        infoFragment.listener.handleEvent(AddNetworkDeviceFragment.fragmentName, actionEvent);
    }

    @Override
    public void onProviderNeedsSetup(ServiceProvider provider) {
        ActionEvent actionEvent = new ActionEvent();
        actionEvent.setActionId(300);
        actionEvent.setProvider(provider);
        infoFragment.listener.handleEvent(AddNetworkDeviceFragment.fragmentName, actionEvent);
    }

    @Override
    public Activity getActivity() {
        return infoFragment.getActivity();
    }

    @Override
    public void onProviderDeleted() {
        ServiceProvider provider = this.infoFragment.printer;
        // The fragment's printer is cleared before the event goes out, so the listener receives
        // the only remaining reference to the deleted provider.
        this.infoFragment.printer = null;
        // notify the listener that the service provider has been removed
        final ActionEvent e = new ActionEvent();
        e.setActionId(100);
        e.setProvider(provider);
        infoFragment.listener.handleEvent(PrinterInfoFragment.CLASS_NAME, e);
    }

    @Override
    public void onDeleteBlocked() {

    }

    @Override
    public void onCancelled3() {

    }

    @Override
    public void onOkPressed() {

    }

    @Override
    public void onExistingProviderChosen(ServiceProvider provider) {

    }

    public void onProviderSelected(ServiceProvider provider) {

    }

    @Override
    public void onDiscoveryCancelled() {

    }

    public void bindViews(View view) {
        // The network address field is bound to statusText, and saveDeviceChanges later reads the
        // address back from it.
        infoFragment.statusText = view.findViewById(ViewIds.tv_network_address_val);
        infoFragment.nameEdit = view.findViewById(ViewIds.et_nickname);
        infoFragment.actionButton = view.findViewById(ViewIds.btn_remove_device);
        infoFragment.colorCheckBox = view.findViewById(ViewIds.cb_default_printer);
        infoFragment.deviceImage = view.findViewById(ViewIds.iv_printer_icon);
        // The fragment handles the click and passes it to onClick below, which acts only on the
        // remove button.
        infoFragment.actionButton.setOnClickListener(infoFragment);

        setupTouchDismiss(view);
        setupEditorListener();
    }

    /**
     * Clears the focus of the name field when a view other than an edit text is touched.
     */
    private void setupTouchDismiss(View view) {
        // The check tests only the root view, so the listener goes on the root and not on child
        // views.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    infoFragment.nameEdit.clearFocus();
                    DeviceInfoPresenter.this.hideKeyboard();
                    // Returning false lets the touch continue to normal handling after focus and
                    // keyboard are cleared.
                    return false;
                }
            });
        }
    }

    public void onDoneClicked() {
        infoFragment.nameEdit.clearFocus();
        hideKeyboard();
        saveDeviceChanges();
    }

    public void loadDeviceArguments() {
        Bundle args = infoFragment.getArguments();
        infoFragment.printer = args.getParcelable("EXTRA_SERVICE_PROVIDER");
        infoFragment.showLoading = args.getBoolean("EXTRA_SHOW_DEFAULT");
        infoFragment.showInfo = args.getBoolean("EXTRA_ALLOW_JOB_QUEUE_SELECTION");
        // The stored description fills statusText, which is then saved as pendingText, the address
        // as it stood before any edit.
        showDescription(infoFragment.printer.getDescription());
        showName(infoFragment.printer.getName());
        pendingText = infoFragment.statusText.getText().toString().trim();
        // Temporary printers hide the checkbox and count as not default; for others the checkbox
        // mirrors isDefault.
        if (infoFragment.printer.isTemporary()) {
            infoFragment.colorCheckBox.setVisibility(View.GONE);
            wasDefault = false;
        } else {
            infoFragment.colorCheckBox.setVisibility(View.VISIBLE);
            updateDefaultState();
            wasDefault = infoFragment.printer.isDefault();
        }

        // This runs last, so the EXTRA_SHOW_DEFAULT flag decides the checkbox's final visibility
        // even for temporary printers.
        setDefaultVisible(infoFragment.showLoading);

    }

    private void showDescription(String storedDesc) {
        infoFragment.statusText.setText(storedDesc);
    }

    private void showName(String name) {
        infoFragment.nameEdit.setText(name);
    }

    private void setDefaultVisible(boolean visible) {
        // Only show the default box when requested
        if (visible) {
            infoFragment.colorCheckBox.setVisibility(View.VISIBLE);
        } else {
            infoFragment.colorCheckBox.setVisibility(View.GONE);
        }
    }

    public void onClick(View view) {
        if (view.getId() == ViewIds.btn_remove_device) {
            confirmDeleteProvider(infoFragment.printer);
        }
    }

    public void saveDeviceChanges() {
        final String address = infoFragment.statusText.getText().toString().trim();
        final String nameStr = infoFragment.nameEdit.getText().toString();
        final boolean isDefault = infoFragment.colorCheckBox.isChecked();

        if (infoFragment.printer != null) {
            // Example: stored name "Office" and edited "Office 2" sends event 10010 with the new
            // name; an unchanged name sends nothing.
            if (!(infoFragment.printer.getName().equals(nameStr))) {
                renameDevice(nameStr);
            }

        }
        // Runs even when printer is null, passing the trimmed address, the untrimmed name and the
        // checkbox state.
        saveProviderEdits(infoFragment.printer, address, nameStr, isDefault);
    }

    /**
     * Notifies the listener that the device name has been changed
     */

    private void renameDevice(String nameStr) {
        final ActionEvent e = new ActionEvent();
        e.setActionId(10010);
        e.setProvider(infoFragment.printer);
        e.setNewName(nameStr);
        infoFragment.listener.handleEvent(PrinterInfoFragment.CLASS_NAME, e);
    }

    /**
     * Update the state of the default checkbox to match the status of the service provider
     */

    private void updateDefaultState() {
        // The icon with a check mark marks the default printer and the plain icon marks the
        // others, matching the checkbox.
        if (infoFragment.printer.isDefault()) {
            infoFragment.colorCheckBox.setChecked(true);
            infoFragment.deviceImage.setImageResource(DrawableIds.ic_print_check_black_48dp);
        } else {
            infoFragment.colorCheckBox.setChecked(false);
            infoFragment.deviceImage.setImageResource(DrawableIds.ic_print_black_48dp);
        }
    }

    /**
     * Save the changes when the keyboard's done or enter key is used
     */

    private void setupEditorListener() {
        infoFragment.nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                onEditorDone(v, actionId, event);
                // Returning false keeps the editor's own handling, such as closing the keyboard on
                // done.
                return false;
            }
        });
    }

    /**
     * Saves the changes on the enter key or the done action.
     */

    private void onEditorDone(TextView v, int actionId, KeyEvent event) {
        // Because && binds tighter than ||, this saves on an Enter key event or on the done action
        // even when event is null.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
            saveDeviceChanges();
        }
    }

}
