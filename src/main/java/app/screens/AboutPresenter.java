/*
 * Drives the about screen. bindViews looks up the views in the inflated layout and stores them on
 * the AboutFragment; most rows send clicks to the fragment, but the data-collection switch row
 * gets its own toggle listener. onClick picks an action by view id: it either opens a URL string
 * resource in a browser, falling back to an error dialog, or starts LicensesActivity.
 * Data-collection consent is kept in prefs under "is eula accepted" and copied into AppContext by
 * setEulaAccepted. refreshEulaState copies the stored value back onto the switch and enables the
 * row only when AppConfig.termsOfUse is neither "accept" nor "decline". bindViews must run before
 * onClick, onResume or the toggle listener, because they all read the fields it sets.
 */
package app.screens;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import app.base.BaseFragment;
import app.base.FragmentKeyboardHelper;
import app.drawables.StringIds;
import app.drawables.StyleRes;
import app.drawables.ViewIds;
import app.printer.AppMetadata;
import prefs.Prefs;

import com.dranotia.mobile.print.mobileprintcore.activity.licenses.LicensesActivity;
import com.dranotia.mobile.print.mobileprintcore.core.AppContext;
import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;

public class AboutPresenter extends FragmentKeyboardHelper {

  /**
   * The fragment cast to AboutFragment; the presenter reads and writes its public view fields
   * directly.
   */
  private final AboutFragment activity;

  /**
   * Flips the switch by hand and stores the new value, so a tap on the parent row changes consent;
   * when termsOfUse is "accept" or "decline" the taps change nothing.
   */
  private View.OnClickListener toggleListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {

      if (!AppConfig.termsOfUse.equals("accept") && !AppConfig.termsOfUse.equals("decline")) {

        // isChecked is read before toggle, so a checked switch becomes unchecked and false is
        // stored, and an unchecked one becomes checked with true stored.
        if (activity.switchOption.isChecked()) {
          activity.switchOption.toggle();
          setEulaAccepted(false);
        } else {
          activity.switchOption.toggle();
          setEulaAccepted(true);
        }
      }
    }
  };

  /**
   * Constructor
   *
   * @param activity the fragment
   */
  public AboutPresenter(BaseFragment activity) {
    super(activity);
    // Any BaseFragment that is not an AboutFragment makes this cast throw ClassCastException.
    this.activity = (AboutFragment) activity;
  }

  /**
   * Returns the version name, or an empty string when the package lookup throws
   * NameNotFoundException, so the label is left blank instead of failing.
   */
  private String getAppVersion() {
    String result = "";

    try {
      result = AppMetadata.getVersionName(activity.getActivity());
    } catch (PackageManager.NameNotFoundException e) {
    }

    return result;
  }

  /**
   * Each URL opener below reads a URL from a string resource, fires ACTION_VIEW and shows
   * showNoBrowserError when no installed activity can handle the intent.
   */
  private void openDataCollection() {
    try {
      String url = activity.getActivity().getResources().getString(StringIds.dranotia_data_collection);
      Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      activity.getActivity().startActivity(browserIntent);
    } catch (ActivityNotFoundException ex) {
      showNoBrowserError();
    }
  }

  private void openPrivacyPolicy() {
    try {
      String url = activity.getActivity().getResources().getString(StringIds.privacy_policy_url);
      Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      activity.getActivity().startActivity(browserIntent);
    } catch (ActivityNotFoundException ex) {
      showNoBrowserError();
    }
  }

  private void openSoftwareLicense() {
    try {
      String url = activity.getActivity().getResources().getString(StringIds.dranotia_software_license);
      Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      activity.getActivity().startActivity(browserIntent);
    } catch (ActivityNotFoundException ex) {
      showNoBrowserError();
    }
  }

  private void openUserGuide() {
    try {
      String url = activity.getActivity().getResources().getString(StringIds.AboutActivity_user_guide_url);
      Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      activity.getActivity().startActivity(browserIntent);
    } catch (ActivityNotFoundException ex) {
      showNoBrowserError();
    }
  }

  /**
   * Uses an explicit intent for the in-app licenses screen, so unlike the URL openers it has no
   * browser fallback.
   */
  private void openLicenses() {
    Intent i = new Intent();
    i.setClass(activity.getActivity(), LicensesActivity.class);
    activity.getActivity().startActivity(i);
  }

  /** Shows an error dialog when no browser can open the link. */
  private void showNoBrowserError() {
    // This local hides the field of the same name; it is the host activity, used as the dialog
    // context.
    FragmentActivity activity = this.activity.getActivity();
    AlertDialog.Builder builder =
        new AlertDialog.Builder(activity, StyleRes.AppThemeDialog);
    builder.setTitle(StringIds.CORE_error_general);
    builder.setMessage(StringIds.ERROR_NO_BROWSER_ENABLED_INSTALLED);
    // A null listener means OK only dismisses the dialog.
    builder.setPositiveButton(StringIds.CORE_ok, null);
    builder.create().show();
  }

  /** Sets the Data Collection State based on what is stored in the shared prefs */
  public void refreshEulaState() {

    Prefs.init();
    if (Prefs.getBoolean("is eula accepted", false)) {

      // toggle flips rather than sets, so it runs only when the switch disagrees with the stored
      // value; stored true with an unchecked switch gives one toggle and a checked switch.
      if (!activity.switchOption.isChecked()) {

        activity.switchOption.toggle();
      }

    } else if (activity.switchOption.isChecked()) {

      activity.switchOption.toggle();
    }

    // When termsOfUse is null the row keeps whatever enabled state it already had.
    if (AppConfig.termsOfUse != null) {

      if (AppConfig.termsOfUse.equals("accept") || AppConfig.termsOfUse.equals("decline")) {

        activity.termsLayout.setEnabled(false);
      } else {

        activity.termsLayout.setEnabled(true);
      }
    }
  }

  /**
   * Static, so it can be called without a presenter; the pref is written first and AppContext is
   * then given the same value.
   */
  public static void setEulaAccepted(boolean eulaAccepted) {

    Prefs.init();
    Prefs.putBoolean("is eula accepted", eulaAccepted);

    AppContext.getInstance().setEulaAccepted(eulaAccepted);
  }

  protected void onClick(View view) {

    int id = view.getId();

    if (id == ViewIds.llUsersGuideContainer) {

      openUserGuide();
    } else if (id == ViewIds.llLicenses) {

      openLicenses();
    } else if (id == ViewIds.llPrivacyContainer) {

      openPrivacyPolicy();
    } else if (id == ViewIds.rlDataCollectionContainer) {

      // When termsOfUse is "decline", a tap on the data-collection row opens nothing.
      if (!AppConfig.termsOfUse.equals("decline")) {
        openDataCollection();
      }
    } else if (id == ViewIds.llSoftwareLicenseContainer) {

      openSoftwareLicense();
    }
  }

  public void onResume() {
    // Runs on every resume, so the version label and the switch are refilled each time the screen
    // comes back.
    activity.getVersionLabel().setText(getAppVersion());
    refreshEulaState();
  }

  public void bindViews(View view) {
    activity.setVersionLabel((TextView) view.findViewById(ViewIds.textViewAppVersion));

    activity.licenseLayout = (LinearLayout) view.findViewById(ViewIds.llLicenses);
    // The fragment is the click listener for these rows; only the switch's parent row,
    // termsLayout, uses toggleListener instead.
    activity.licenseLayout.setOnClickListener(activity);

    activity.aboutLayout = (LinearLayout) view.findViewById(ViewIds.llUsersGuideContainer);
    activity.aboutLayout.setOnClickListener(activity);

    activity.privacyLayout = (LinearLayout) view.findViewById(ViewIds.llPrivacyContainer);
    activity.privacyLayout.setOnClickListener(activity);

    activity.contentLayout =
        (RelativeLayout) view.findViewById(ViewIds.rlDataCollectionContainer);
    activity.contentLayout.setOnClickListener(activity);
    activity.termsLayout =
        (LinearLayout) view.findViewById(ViewIds.dataCollectionSwitchParent);
    activity.termsLayout.setOnClickListener(toggleListener);
    // switchOption must be assigned before refreshEulaState runs below, because that method reads
    // it.
    activity.switchOption = (SwitchCompat) view.findViewById(ViewIds.swDataCollection);

    activity.feedbackLayout = (LinearLayout) view.findViewById(ViewIds.llSoftwareLicenseContainer);
    activity.feedbackLayout.setOnClickListener(activity);

    // Brings the switch in line with the stored preference as soon as the views are bound.
    refreshEulaState();
  }
}
