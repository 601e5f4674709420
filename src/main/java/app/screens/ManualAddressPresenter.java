/*
 * Runs the form for adding a network printer by address and nickname on an
 * AddNetworkDeviceFragment, whose field references it assigns in bindViews and reads afterwards.
 * submitForm hands the trimmed address and the nickname to addProviderByHost from the base class.
 * The provider callbacks clear the form, then post a coded ActionEvent to the fragment's listener
 * or finish the activity. A provider left on the fragment is forwarded again by onResumeState and
 * then dropped. saveFields and restoreFields carry the field text through a Bundle under two keys.
 */
package app.screens;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseFragment;
import app.drawables.StringIds;
import app.drawables.ViewIds;
import events.ActionEvent;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider.ProviderType;
import com.dranotia.mobile.print.mobileprintuilib.component.CompActionBar;

public class ManualAddressPresenter extends AddPrinterBaseFragment {
    /**
     * When true, onResumeState clears the fields. saveFields sets it back to false.
     */
    private boolean resetPending = false;
    private AddNetworkDeviceFragment view;

    public ManualAddressPresenter(BaseFragment fragment) {
        super(fragment);
        // The same fragment given to the base class; construction throws ClassCastException for
        // any other BaseFragment type.
        this.view = (AddNetworkDeviceFragment)fragment;
    }

    private void attachEditorActions() {
        // Both listeners return false, so the field still performs its own default handling after
        // the form check.
        this.view.addressField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                ManualAddressPresenter.this.handleEditorAction(textView, actionId, event);
                return false;
            }
        });
        this.view.nameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                ManualAddressPresenter.this.handleEditorAction(textView, actionId, event);
                return false;
            }
        });
    }

    private void attachTextWatcher() {
        EditText addressField = this.view.addressField;
        if (addressField != null) {
            addressField.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    boolean hasText;
                    // Any non-empty text counts, even spaces only, unlike handleEditorAction,
                    // which trims before checking.
                    if (editable.length() != 0) {
                        hasText = true;
                    } else {
                        hasText = false;
                    }

                    ActionEvent event = new ActionEvent();
                    // Event 400 carries a Boolean telling the listener whether an address is
                    // present. It is skipped when the listener is null, a check the other event
                    // paths do not make.
                    event.setEventType(400);
                    event.setPayload(hasText);
                    if (((BaseFragment)ManualAddressPresenter.this.view).listener != null) {
                        ((BaseFragment)ManualAddressPresenter.this.view).listener.handleEvent(AddNetworkDeviceFragment.fragmentName, event);
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence text, int start, int before, int count) {
                }
            });
        }

    }

    // Clears focus and hides the keyboard when the user touches outside the input fields.
    private void attachTouchListener(View root) {
        // If the root is itself an EditText, no listener is set. Otherwise a touch on the root
        // clears focus and hides the keyboard; returning false leaves the touch unconsumed.
        if (!(root instanceof EditText)) {
            root.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View touched, MotionEvent event) {
                    ManualAddressPresenter.this.view.addressField.clearFocus();
                    ManualAddressPresenter.this.view.nameField.clearFocus();
                    ManualAddressPresenter.this.hideKeyboard();
                    return false;
                }
            });
        }
    }

    private void clearFields() {
        // Each field is checked for null, so this does nothing for a field not yet bound.
        EditText field = this.view.addressField;
        if (field != null) {
            field.setText("");
        }

        field = this.view.nameField;
        if (field != null) {
            field.setText("");
        }

    }

    // Submits the form on Enter or the IME "done" action when an address was entered.
    private void handleEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Key code 66 is KeyEvent.KEYCODE_ENTER and action 6 is EditorInfo.IME_ACTION_DONE. Either
        // one submits, but only if the trimmed address is non-empty; for example, an address of
        // three spaces trims to "" and nothing happens.
        if ((event != null && event.getKeyCode() == 66 || actionId == 6) && !this.view.addressField.getText().toString().trim().isEmpty()) {
            this.submitForm();
        }

    }

    private void restoreFields(Bundle state) {
        String value;
        if (this.view.addressField != null) {
            // Falls back to "" when the key is absent from the saved state.
            value = state.getString("TEMP_ADDRESS", "");
            this.view.addressField.setText(value);
        }

        if (this.view.nameField != null) {
            value = state.getString("TEMP_NICKNAME", "");
            this.view.nameField.setText(value);
        }

    }

    // Forwards a device added earlier to the listener with an event code matching its provider type.
    private void sendPendingDevice() {
        ServiceProvider provider = this.view.networkService;
        if (provider != null) {
            ProviderType type = provider.getType();
            ActionEvent event;
            // LSP types are sent as 200, the two IPP direct types as 100, and any other type as
            // 300. The listener is not null-checked on this path.
            if (ProviderType.TYPE_LSPSAAS == type || ProviderType.TYPE_LSP_PREMISE == type) {
                event = new ActionEvent();
                event.setEventType(200);
                event.setPayload(this.view.networkService);
                ((BaseFragment)this.view).listener.handleEvent(AddNetworkDeviceFragment.fragmentName, event);
            } else if (ProviderType.TYPE_IPP_DIRECT != type && ProviderType.TYPE_IPP_DIRECT_WFD != type) {
                event = new ActionEvent();
                event.setEventType(300);
                event.setPayload(this.view.networkService);
                ((BaseFragment)this.view).listener.handleEvent(AddNetworkDeviceFragment.fragmentName, event);
            } else {
                event = new ActionEvent();
                event.setEventType(100);
                event.setPayload(this.view.networkService);
                ((BaseFragment)this.view).listener.handleEvent(AddNetworkDeviceFragment.fragmentName, event);
            }

            // Clearing the stored provider stops the next onResumeState from forwarding it again.
            this.view.networkService = null;
        }

    }

    private void showKeyboard() {
        // "input_method" is Context.INPUT_METHOD_SERVICE and flag 2 is
        // InputMethodManager.SHOW_FORCED. The address field takes focus first, so the keyboard
        // targets it.
        InputMethodManager inputManager = (InputMethodManager)this.view.getActivity().getSystemService("input_method");
        this.view.addressField.requestFocus();
        inputManager.showSoftInput(this.view.addressField, 2);
    }

    /**
     * Must run before handleEditorAction, showKeyboard, submitForm or clearFocusFields, which
     * dereference the fields without null checks. Saved text is restored before the text watcher
     * is attached, so restoring does not post event 400.
     */
    public void bindViews(View root, Bundle state) {
        this.view.addressField = (EditText)root.findViewById(ViewIds.et_network_address);
        this.view.nameField = (EditText)root.findViewById(ViewIds.et_nickname);
        this.view.actionBar = (CompActionBar)root.findViewById(ViewIds.customHeader);
        if (state != null) {
            this.restoreFields(state);
        }

        this.attachTextWatcher();
        this.attachTouchListener(root);
        this.attachEditorActions();
    }

    /**
     * Performs the same steps as the touch listener, for callers outside this class.
     */
    public void clearFocusFields() {
        this.view.addressField.clearFocus();
        this.view.nameField.clearFocus();
        this.hideKeyboard();
    }

    /**
     * Drops the stored provider, so the next onResumeState sends nothing.
     */
    public void clearPendingDevice() {
        this.view.networkService = null;
    }

    @Override
    public Activity getActivity() {
        return this.view.getActivity();
    }

    public void onClick(View clicked) {
    }

    @Override
    public void onCancelled3() {
    }

    @Override
    public void onDiscoveryCancelled() {
    }

    @Override
    public void onDeleteBlocked() {
    }

    /**
     * Stores the provider, then sends 401 when forceRefresh is set. Otherwise, unless skipping is
     * allowed, it sends 100 for IPP direct or 200 for LSP types; any other type, or the skip case,
     * sends nothing. The provider stays stored, so the next onResumeState forwards it unless
     * clearPendingDevice runs first.
     */
    @Override
    public void onExistingProviderChosen(ServiceProvider provider) {
        this.view.networkService = provider;
        this.clearFields();
        ActionEvent event;
        ProviderType type;
        if (forceRefresh) {
            event = new ActionEvent();
            event.setEventType(401);
            event.setPayload(provider);
            ((BaseFragment)this.view).listener.handleEvent(AddNetworkDeviceFragment.fragmentName, event);
        } else if (!isAllowSkip()) {
            type = provider.getType();
            if (ProviderType.TYPE_IPP_DIRECT == type) {
                event = new ActionEvent();
                event.setEventType(100);
                event.setPayload(provider);
                ((BaseFragment)this.view).listener.handleEvent(AddNetworkDeviceFragment.fragmentName, event);
            } else if (ProviderType.TYPE_LSP_PREMISE == type || ProviderType.TYPE_LSPSAAS == type) {
                event = new ActionEvent();
                event.setEventType(200);
                event.setPayload(provider);
                ((BaseFragment)this.view).listener.handleEvent(AddNetworkDeviceFragment.fragmentName, event);
            }
        }

    }

    /**
     * forceRefresh sends 402. If skipping is allowed, it shows a short toast and finishes the
     * activity; otherwise it sends 200.
     */
    @Override
    public void onLspProviderAdded(ServiceProvider provider) {
        this.view.networkService = provider;
        this.clearFields();
        ActionEvent event;
        if (forceRefresh) {
            event = new ActionEvent();
            event.setEventType(402);
            event.setPayload(provider);
            ((BaseFragment)this.view).listener.handleEvent(AddNetworkDeviceFragment.fragmentName, event);
        } else if (isAllowSkip()) {
            // Duration 0 is Toast.LENGTH_SHORT.
            Toast.makeText(this.view.getActivity(), StringIds.device_added, 0).show();
            this.view.getActivity().finish();
        } else {
            event = new ActionEvent();
            event.setEventType(200);
            event.setPayload(provider);
            ((BaseFragment)this.view).listener.handleEvent(AddNetworkDeviceFragment.fragmentName, event);
        }

    }

    @Override
    public void onOkPressed() {
    }

    /**
     * Works like onLspProviderAdded, but the codes are 403 and 100.
     */
    @Override
    public void onProviderAdded(ServiceProvider provider) {
        this.view.networkService = provider;
        this.clearFields();
        ActionEvent event;
        if (forceRefresh) {
            event = new ActionEvent();
            event.setEventType(403);
            event.setPayload(provider);
            ((BaseFragment)this.view).listener.handleEvent(AddNetworkDeviceFragment.fragmentName, event);
        } else if (isAllowSkip()) {
            Toast.makeText(this.view.getActivity(), StringIds.device_added, 0).show();
            this.view.getActivity().finish();
        } else {
            event = new ActionEvent();
            event.setEventType(100);
            event.setPayload(provider);
            ((BaseFragment)this.view).listener.handleEvent(AddNetworkDeviceFragment.fragmentName, event);
        }

    }

    @Override
    public void onProviderDeleted() {
    }

    /**
     * Works like onLspProviderAdded, but the codes are 404 and 300.
     */
    @Override
    public void onProviderNeedsSetup(ServiceProvider provider) {
        this.view.networkService = provider;
        this.clearFields();
        ActionEvent event;
        if (forceRefresh) {
            event = new ActionEvent();
            event.setEventType(404);
            event.setPayload(provider);
            ((BaseFragment)this.view).listener.handleEvent(AddNetworkDeviceFragment.fragmentName, event);
        } else if (isAllowSkip()) {
            Toast.makeText(this.view.getActivity(), StringIds.device_added, 0).show();
            this.view.getActivity().finish();
        } else {
            event = new ActionEvent();
            event.setEventType(300);
            event.setPayload(provider);
            ((BaseFragment)this.view).listener.handleEvent(AddNetworkDeviceFragment.fragmentName, event);
        }

    }

    @Override
    public void onProviderSaved() {
    }

    /**
     * Unlike the other callbacks, it does not store the provider. forceRefresh sends 405; if
     * skipping is allowed, it finishes with no toast; otherwise it sends 300.
     */
    @Override
    public void onProviderSelected(ServiceProvider provider) {
        this.clearFields();
        ActionEvent event;
        if (forceRefresh) {
            event = new ActionEvent();
            event.setEventType(405);
            event.setPayload(provider);
            ((BaseFragment)this.view).listener.handleEvent(AddNetworkDeviceFragment.fragmentName, event);
        } else if (isAllowSkip()) {
            this.view.getActivity().finish();
        } else {
            event = new ActionEvent();
            event.setEventType(300);
            event.setPayload(provider);
            ((BaseFragment)this.view).listener.handleEvent(AddNetworkDeviceFragment.fragmentName, event);
        }

    }

    /**
     * The pending provider is forwarded first, then the fields are cleared if a reset is pending,
     * and the keyboard is shown last.
     */
    public void onResumeState() {
        this.sendPendingDevice();
        if (this.resetPending) {
            this.clearFields();
        }

        this.showKeyboard();
    }

    public void saveFields(Bundle state) {
        EditText field = this.view.addressField;
        if (field != null) {
            // Both values are trimmed when saved, although submitForm sends the nickname
            // untrimmed.
            state.putString("TEMP_ADDRESS", field.getText().toString().trim());
        }

        field = this.view.nameField;
        if (field != null) {
            state.putString("TEMP_NICKNAME", field.getText().toString().trim());
        }

        this.resetPending = false;
    }

    public void setResetPending(boolean resetPending) {
        this.resetPending = resetPending;
    }

    public boolean isPendingReset() {
        return this.resetPending;
    }

    /**
     * Clears the fields whatever the flag holds, and leaves the flag unchanged.
     */
    public void applyPendingReset() {
        this.clearFields();
    }

    public void setFieldsEnabled(boolean enabled) {
        // Only the address field is null-checked, since bindViews assigns both fields together.
        if (this.view.addressField != null) {
            this.view.addressField.setEnabled(enabled);
            this.view.nameField.setEnabled(enabled);
        }
    }

    public void showNoNetworkError() {
        this.showMessageDialog((String)null, this.view.getString(StringIds.CORE_error_no_network));
    }

    public void submitForm() {
        String address = this.view.addressField.getText().toString().trim();
        String nickname = this.view.nameField.getText().toString();
        // The third argument is false when isCloudAvailable reports true, and true otherwise.
        if (this.isCloudAvailable()) {
            this.addProviderByHost(address, nickname, false);
        } else {
            this.addProviderByHost(address, nickname, true);
        }

    }
}
