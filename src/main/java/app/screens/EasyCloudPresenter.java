/*
 * Drives the cloud print switch. It keeps the chosen provider's id under PREF_COMMON_CLOUD_ID,
 * restores the switch and data center state on start, and adds or deletes the cloud provider as
 * the user toggles the switch or changes the data center. Providers are added through
 * addProviderByHost with the gateway URL. Results come back through inherited callbacks:
 * onLspProviderAdded stores the provider, onProviderDeleted clears the id and the switch, and
 * onDiscoveryCancelled rolls the screen back. pendingSwitchOn and selectedCenter decide when
 * applyDataCenterState opens the add dialog.
 */
package app.screens;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;

import app.base.BaseFragment;
import app.drawables.ViewIds;
import app.printer.CredentialStore;
import app.printer.DataCenterManager;
import prefs.Prefs;
import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;

public class EasyCloudPresenter extends AddPrinterBaseFragment {
  private boolean suppressListener;
  private boolean pendingSwitchOn;
  /**
   * -1 means no data center has been recorded yet, so the first applyDataCenterState only records
   * one.
   */
  private int selectedCenter = -1;
  private EasyCloudFragment fragment;
  EasyCloudPresenter(BaseFragment f) {
    super(f);
    fragment = (EasyCloudFragment)f;
  }

  /**
   * Returns false when the lookup throws; a null cloudService also ends up here, because the
   * resulting exception is caught.
   */
  private boolean isCloudReachable() {
    Boolean isSubscribed = false;
    try {
      isSubscribed = CredentialStore.hasCredentials(fragment.getActivity(), fragment.cloudService.getServiceUri(fragment.getActivity()));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return isSubscribed;
  }
  /**
   * Runs when the data center changes while the switch is on, deleting the existing cloud
   * providers before showCloudDialog adds one for the new center.
   */
  private void addCloudServices(Context context) {
    for (ServiceProvider provider : ServiceProviderRegistry.getInstance().getProviders(context)) {
      ServiceProvider realProvider = ServiceProviderRegistry.getInstance().getProvider(context, provider.getId());
      // Only providers whose registry entry has type TYPE_LSPSAAS are deleted, even though the
      // listed provider is the one passed on.
      if (realProvider.getType() == ServiceProvider.ProviderType.TYPE_LSPSAAS) { deleteProvider(provider); }
    }
  }

  private void applyCloudDefault() {
    // Under managed configuration the cloud provider is never deleted here.
    if (!AppConfig.cloudManaged) {
      if (fragment.cloudService != null) { deleteProvider(fragment.cloudService); }
    }
  }
  /**
   * Turning the switch on may open the add dialog through applyDataCenterState. Turning it off
   * deletes the provider unless the configuration is managed, clears the data center prefs and
   * hides the picker.
   */
  private void onSwitchToggled() {
    if (fragment.easyCloudSwitch.isChecked()) { applyDataCenterState(); }
    else {
      applyCloudDefault();
      DataCenterManager.clearDataCenterPrefs();
      fragment.dataCenterLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Must run before the toggle: an unchecked switch at this point means the toggle is about to
   * turn it on.
   */
  private void markPendingSwitch() {
    if (!fragment.easyCloudSwitch.isChecked()) { pendingSwitchOn = true; }
  }

  private void saveCloudId() {
    if (fragment.cloudService != null) {
      long cloudId = fragment.cloudService.getId();
      // Every Prefs access in this class calls init first.
      Prefs.init();
      Prefs.putLong("PREF_COMMON_CLOUD_ID", cloudId);
    }
  }

  private void restoreCloudService() {
    Prefs.init();
    long cloudId = Prefs.getLong("PREF_COMMON_CLOUD_ID", -1L);
    // A provider already held in memory wins; the stored id is only used to fill an empty field,
    // and -1 means nothing was stored.
    if (fragment.cloudService == null && -1L != cloudId) {
      fragment.cloudService = ServiceProviderRegistry.getInstance().getProvider(fragment.getActivity(), cloudId);
    }
  }

  private void restoreSwitchState() {
    Prefs.init();
    // With no stored id the switch is turned off. With an id, it is turned on only for a
    // TYPE_LSPSAAS provider, or an unknown type under managed configuration; otherwise, or while
    // cloudService is null, the switch keeps its current state.
    if (-1L == Prefs.getLong("PREF_COMMON_CLOUD_ID", -1L)) { fragment.easyCloudSwitch.setChecked(false); }
    else if (fragment.cloudService != null) {
      ServiceProvider.ProviderType type = fragment.cloudService.getType();
      if (type == ServiceProvider.ProviderType.TYPE_LSPSAAS ||
          (type == ServiceProvider.ProviderType.TYPE_UNKNOWN && AppConfig.cloudManaged)) {
        fragment.easyCloudSwitch.setChecked(true);
      }
    }
  }

  private void applyDataCenterState() {
    if (fragment.easyCloudSwitch.isChecked()) {
      fragment.dataCenterLayout.setVisibility(View.VISIBLE);
      // The picker is locked once credentials, a data center or gateway URLs already exist; only a
      // fresh setup lets the user choose.
      if (isCloudReachable() || DataCenterManager.hasDataCenter() || DataCenterManager.hasGatewayUrls()) {
        fragment.dataCenterSpinner.setEnabled(false);
      } else {
        fragment.dataCenterSpinner.setEnabled(true);
      }
      int center = DataCenterManager.getDataCenter();
      fragment.dataCenterSpinner.setSelection(center);
      // Example: the row is clicked while the switch is off, so pendingSwitchOn becomes true. If
      // getDataCenter returns 2 and selectedCenter is already 2, the dialog opens. Either way the
      // flag is cleared and 2 is recorded.
      if (pendingSwitchOn && selectedCenter == center) { showCloudDialog(); }
      pendingSwitchOn = false;
      selectedCenter = center;
    } else {
      fragment.dataCenterLayout.setVisibility(View.GONE);
      DataCenterManager.clearDataCenterPrefs();
    }
  }

  private void updateClickability() {
    // Under managed configuration neither the switch nor its row reacts to taps.
    if (AppConfig.cloudManaged) {
      fragment.easyCloudSwitch.setClickable(false);
      fragment.layoutEasyCloud.setClickable(false);
    } else {
      fragment.easyCloudSwitch.setClickable(true);
      fragment.layoutEasyCloud.setClickable(true);
    }
  }

  private void showCloudDialog() {
    // Both branches pass the gateway URL and an empty string; only the last argument follows
    // isCloudAvailable.
    if (isCloudAvailable()) { addProviderByHost(DataCenterManager.getLpmGatewayUrl(), "", false); }
    else { addProviderByHost(DataCenterManager.getLpmGatewayUrl(), "", true); }
  }
  @Override
  public void onLspProviderAdded(ServiceProvider provider) {
    fragment.cloudService = provider;
    saveCloudId();
    fragment.dataCenterLayout.setVisibility(View.VISIBLE);
  }
  /**
   * Also called from onDiscoveryCancelled. The data center prefs are cleared only while the picker
   * is still editable, so a locked, already configured center is kept.
   */
  public void onStop() {
    this.cancelDiscovery();
    applyCloudDefault();
    if (fragment.dataCenterSpinner.isEnabled()) { DataCenterManager.clearDataCenterPrefs(); }
  }
  /**
   * Order matters: restoreSwitchState reads the restored provider's type, and applyDataCenterState
   * reads the switch that restoreSwitchState set.
   */
  public void onStart() {
    restoreCloudService();
    restoreSwitchState();
    updateClickability();
    applyDataCenterState();
  }
  public void onClick(View v) {
    int id = v.getId();
    if (id == ViewIds.swEasyCloud) {
      // The switch has already flipped itself here, so a checked state means off-to-on.
      if (fragment.easyCloudSwitch.isChecked()) { pendingSwitchOn = true; }
      onSwitchToggled();
    } else if (id == ViewIds.layoutEasyCloud) {
      // The row click marks the pending state, flips the switch itself and then applies the new
      // state.
      markPendingSwitch();
      fragment.easyCloudSwitch.toggle();
      onSwitchToggled();
    }
  }
  public void bindViews(View v) {
    // Stays true until the fragment's onStart calls resetSuppress, so selections made while the
    // views are being set up only store the data center.
    suppressListener = true;
    fragment.easyCloudSwitch = (SwitchCompat)v.findViewById(ViewIds.swEasyCloud);
    fragment.easyCloudSwitch.setOnClickListener(fragment);
    fragment.layoutEasyCloud = (LinearLayout) v.findViewById(ViewIds.layoutEasyCloud);
    fragment.layoutEasyCloud.setOnClickListener(fragment);
    fragment.dataCenterLayout = (LinearLayout) v.findViewById(ViewIds.llDataCenter);
    fragment.dataCenterSpinner = (Spinner) v.findViewById(ViewIds.spDataCenterOptions);
    fragment.dataCenterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      public void onItemSelected(AdapterView<?> parent, final View view, int i, long l) {
        // The selected index is stored for every selection, suppressed or not.
        DataCenterManager.setDataCenter(i);
        // Selections made while the views are being set up are not user choices
        if (suppressListener) { Log.d("datacenter", "onViewCreated state true"); }
        else {
          Log.d("datacenter", "onViewCreated state false");
          if (fragment.easyCloudSwitch.isChecked()) {
            // Only a change that leaves the auth server out of date replaces the providers and
            // reopens the add dialog; the switch is kept on.
            if (!DataCenterManager.isAuthServerCurrent(fragment.getActivity())) {
              addCloudServices(fragment.getActivity());
              fragment.easyCloudSwitch.setChecked(true);
              showCloudDialog();
            }
          } else { fragment.dataCenterLayout.setVisibility(View.GONE); }
        }
      }
      public void onNothingSelected(AdapterView<?> parent) { }
    });
  }

  @Override
  public void onDiscoveryCancelled() {
    // setChecked changes the switch without firing its OnClickListener, so this rollback does not
    // run the click logic again.
    onStop();
    if (fragment.dataCenterSpinner.isEnabled()) {
      fragment.easyCloudSwitch.setChecked(false);
      fragment.dataCenterLayout.setVisibility(View.GONE);
      DataCenterManager.clearDataCenterPrefs();
    }
  }

  @Override
  public void onProviderDeleted() {
    // With the id removed, a later restoreSwitchState turns the switch off.
    clearCloudId();
    fragment.easyCloudSwitch.setChecked(false);
  }

  private void clearCloudId() {
    Prefs.init();
    Prefs.remove("PREF_COMMON_CLOUD_ID");
  }

  @Override
  public void onExistingProviderChosen(ServiceProvider provider) {
  }

  @Override
  public void onProviderAdded(ServiceProvider provider) {
  }

  @Override
  public void onCancelled3() {
  }

  @Override
  public void onOkPressed() {
  }

  @Override
  public void onProviderSelected(ServiceProvider provider) {
  }

  @Override
  public void onProviderNeedsSetup(ServiceProvider provider) {
  }

  @Override
  public void onProviderSaved() {
  }

  public void resetSuppress() {
    suppressListener = false;
  }

  @Override
  public Activity getActivity() {
    return fragment.getActivity();
  }

  @Override
  public void onDeleteBlocked() {
    // When deletion is blocked, the switch is shown as on again.
    fragment.easyCloudSwitch.setChecked(true);
  }
}
