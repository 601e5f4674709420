/*
 * Drives the plugin setup screen. bindViews wires the done button and the two image buttons to the
 * fragment. updatePluginState shows either the install card or the enable card, depending on
 * whether the plugin package is present. onClick opens the store listing or the system print
 * settings, or finishes setup: it stores a setup_done flag in Prefs, starts the dashboard activity
 * and closes the current one. bindViews must run before updatePluginState, which reads the bound
 * views.
 */
package app.screens;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import androidx.cardview.widget.CardView;

import app.base.BaseFragment;
import app.base.FragmentKeyboardHelper;
import app.drawables.StringIds;
import app.drawables.ViewIds;
import app.printer.ErrorDialogs;
import com.dranotia.mobile.print.mobileprintcore.activity.dashboard.DashboardActivity;
import prefs.Prefs;

public class SetupPluginPresenter extends FragmentKeyboardHelper
{
	private SetupPluginFragment pluginFragment;

	public SetupPluginPresenter(BaseFragment fragment) {
		super(fragment);
		pluginFragment = (SetupPluginFragment) fragment;
	}

	/**
	 * Asks PackageManager for the package's info. A NameNotFoundException means the package is not
	 * installed; any successful return means it is. The flag argument only adds activity details
	 * to the result and does not change the check.
	 */
	private boolean isPluginInstalled(String packageName, Context context)
	{
		PackageManager pm = context.getPackageManager();
		try
		{
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	public void onClick(View view)
	{
		int id = view.getId();
		if (id == ViewIds.action_done)
		{
            // The flag is written before the dashboard starts, so the dashboard already sees setup
            // as done. finish removes the setup activity from the back stack.
            markSetupDone();
            Intent intent = new Intent(pluginFragment.getActivity(), DashboardActivity.class);
            pluginFragment.startActivity(intent);
            pluginFragment.getActivity().finish();
		}
		else if(id == ViewIds.iv_plugin_img)
        {
            // Tries the store app through the market URI scheme first. If no app handles it, it
            // falls back to the store's web page.
            try
            {
                pluginFragment.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dranotia.print.plugin")));
            } catch (android.content.ActivityNotFoundException anfe)
            {
                pluginFragment.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dranotia.print.plugin")));
            }
        }
		else if(id == ViewIds.iv_enable_img)
        {
            try
            {
                // Opens the system print settings by their action string. Any failure shows the
                // plugin service error dialog, but only while the fragment is still attached to an
                // activity.
                pluginFragment.startActivity(new Intent("android.settings.ACTION_PRINT_SETTINGS"));
            } catch (Exception exception)
            {
                if(pluginFragment.getActivity() != null)
                    ErrorDialogs.createPluginServiceErrorDialog(pluginFragment.getActivity()).show();
            }
        }
	}

	public void bindViews(View view)
	{
		// The done button is looked up only to attach the listener and is not stored.
		Button doneButton = (Button)view.findViewById(ViewIds.action_done);
		doneButton.setOnClickListener(pluginFragment);
        pluginFragment.pluginCard = (CardView) view.findViewById(ViewIds.plugin_card);
        pluginFragment.enablePluginCard = (CardView) view.findViewById(ViewIds.enable_plugin_card);
		pluginFragment.pluginImageButton = view.findViewById(ViewIds.iv_plugin_img);
        pluginFragment.enableImageButton = view.findViewById(ViewIds.iv_enable_img);
        pluginFragment.statusText = view.findViewById(ViewIds.tv_plugin_status);
		pluginFragment.pluginImageButton.setOnClickListener(pluginFragment);
        pluginFragment.enableImageButton.setOnClickListener(pluginFragment);
	}

	public void updatePluginState()
	{
		// Checked again on every resume, so installing the plugin elsewhere switches the screen
		// without rebuilding it.
		boolean pluginStatus = isPluginInstalled("com.dranotia.print.plugin", pluginFragment.getActivity());

		// When installed, the install card and button are hidden and the enable card and button
		// are shown; when not installed, the reverse. The status text differs in each case.
		if (pluginStatus) {
            pluginFragment.pluginCard.setVisibility(View.GONE);
            pluginFragment.pluginImageButton.setVisibility(View.GONE);
            pluginFragment.enableImageButton.setVisibility(View.VISIBLE);
            pluginFragment.enablePluginCard.setVisibility(View.VISIBLE);
            pluginFragment.statusText.setText(StringIds.plugin_description6);
		} else {
		    pluginFragment.pluginCard.setVisibility(View.VISIBLE);
            pluginFragment.pluginImageButton.setVisibility(View.VISIBLE);
            pluginFragment.enablePluginCard.setVisibility(View.GONE);
            pluginFragment.enableImageButton.setVisibility(View.GONE);
            pluginFragment.statusText.setText(StringIds.plugin_description5);
        }
	}

    private void markSetupDone() {
        // Prefs.init is called right before the write instead of relying on earlier
        // initialization.
        Prefs.init();
        Prefs.putBoolean("setup_done", true);
    }
}
