package com.dranotia.print.plugin.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dranotia.mobile.print.mobileprintcore.activity.config.ConfigFileActivity;
import com.dranotia.print.plugin.R;

/**
 * Config screen for the plugin. It passes the Activity that launched it
 * on to PluginInitActivity once the configuration has been applied.
 */
public class PluginConfigFileActivity extends ConfigFileActivity
{
    /** Starts PluginInitActivity with the source Activity of this screen.
     * This method is called when the configuration has been applied.
     */
    @Override
    public void launchMainScreen()
    {
        // Passed on so the started screen knows which screen began the config flow.
        String sourceActivity = this.getIntent().getStringExtra("com.dranotia.print.plugin.activity.EXTRA_SOURCE_ACTIVITY");

        Intent intent = new Intent(this, PluginInitActivity.class);
        // Clears the task so the config screen is not left on the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("IS_FROM_WIDGET", false);
        intent.putExtra("com.dranotia.print.plugin.activity.EXTRA_SOURCE_ACTIVITY", sourceActivity);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, which sets up the base screen first.
        super.setReadFromDiskEnabled(false);
    }

}
