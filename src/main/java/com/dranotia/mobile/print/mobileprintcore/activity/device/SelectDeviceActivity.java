/*
 * Lists devices for the user to pick and returns the chosen provider's id to the caller. The list
 * comes from the provider registry, filtered in getMfpDevices, and is rebuilt in every onResume so
 * it reflects changes made on the manage screen. When the filtered list is empty at creation, the
 * manage screen opens at once. If that screen is then cancelled while the registry reports no MFP
 * provider, this screen closes too. A pick is also stored as a recent scanner id, which
 * getRecentDevices reads back.
 */
package com.dranotia.mobile.print.mobileprintcore.activity.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.print.adapters.PrinterCellAdapter;

import com.dranotia.mobile.print.mobileprintcore.model.services.IppDirectService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;

import java.util.LinkedList;
import java.util.List;

import util.Logger;

import prefs.Prefs;

import app.drawables.BoolResourceIds;
import app.drawables.LayoutRes;
import app.drawables.StringIds;
import app.drawables.ViewIds;

public class SelectDeviceActivity extends AppCompatActivity {

    /**
     * Read from the showScanners extra in onCreate. It selects both titles and whether picks are
     * saved as recents.
     */
    private boolean showScanners = false;
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Logger.debug("Selected: " + position);
            ServiceProvider provider = (ServiceProvider) parent
                    .getItemAtPosition(position);

            if (provider == null) {
                Logger.error("ServiceProvider not available at position: "
                        + position);
            } else {
                // Saved before the result is set, so a later getRecentDevices call sees this pick.
                saveRecentDevice(provider.getId());

                // Tell the calling view about the selection
                Intent resultIntent = new Intent();
                // The caller reads the id under provider_id. RESULT_OK is set only when a provider
                // was found at the tapped position; otherwise an error is logged and the screen
                // stays open.
                resultIntent.putExtra("provider_id", provider.getId());
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        }
    };

    private final View.OnClickListener manageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(SelectDeviceActivity.this, ManageDeviceActivity.class);
            // Request code 100 is the one matched in onActivityResult.
            startActivityForResult(intent, 100);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Example: the manage screen returns RESULT_CANCELED and the registry still has no MFP
        // provider, so this screen finishes. Any other outcome leaves it open, and onResume
        // rebuilds the list.
        if(100 == requestCode && resultCode == RESULT_CANCELED  && ServiceProviderRegistry.getInstance().hasMfpProvider(this) == false ) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logEntry();

        // Orientation is requested before the layout is set.
        applyOrientation();
        setContentView(LayoutRes.select_device);

        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);

        ActionBar  actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }



        // Select list depends on which device type is selected. Bundle is used to pass which device type is selected
        Bundle arguments = getIntent().getExtras();
        if(arguments != null ){
            showScanners = arguments.getBoolean("showScanners",false);
        }
        setTitle(getAllTitleRes());

        TextView titleTextView = (TextView) findViewById(ViewIds.manageDevices);
        titleTextView.setOnClickListener(manageClickListener);
        titleTextView.setText( getSectionTitleRes() );
        // With no listed devices the manage click is triggered programmatically, so the user lands
        // straight on the manage screen.
        if(getMfpDevices().size() == 0)
        {
        	titleTextView.performClick();
        }

        Logger.logExit();
    }

    private int getAllTitleRes() {
        int resourceId = StringIds.all_devices_title;
        if(showScanners){
            resourceId = StringIds.all_scanners_title;
        }
        return resourceId;
    }


    private int getSectionTitleRes() {
        int resourceId = StringIds.settings_section_manage_device;
        if(showScanners){
            resourceId = StringIds.settings_section_manage_scanners;
        }
        return resourceId;
    }


    /**
     * Reads the same showScanners extra as onCreate and builds a new list from the registry's
     * providers. It returns an empty list when no provider passes the filter.
     */
    private List<ServiceProvider> getMfpDevices() {
        List<ServiceProvider> list = ServiceProviderRegistry.getInstance().getProviders(this);
        List<ServiceProvider> imagers = new LinkedList<ServiceProvider>();
        Bundle extras = getIntent().getExtras();
        boolean listScanners = false;
        if(extras != null){
            listScanners = extras.getBoolean("showScanners",false);
        }
        for (ServiceProvider sp : list) {
            if( isSupportDeviceType(sp, listScanners ) ){
                imagers.add(sp);
            }
        }
        return imagers ;
    }

    /**
     * Whether the provider is an MFP and scanners are being listed
     */
    private boolean isSupportDeviceType(ServiceProvider sp, boolean isSupportScanner){
        // A provider passes only if it is an IppDirectService reporting isMfp and isSupportScanner
        // is true. Every other provider is rejected, and every provider is rejected when
        // isSupportScanner is false.
        boolean flag = false;
        if(sp instanceof IppDirectService) {
            flag |= ((IppDirectService) sp).isMfp() && isSupportScanner;
        }
        return  flag;
    }

    /**
     * Returns at most two providers, first recent then second. An id of -1, meaning never saved,
     * or an id the registry no longer resolves is skipped, so the list can be shorter or empty.
     */
    public static List<ServiceProvider> getRecentDevices(Context context) {
        List<ServiceProvider> list = new LinkedList<ServiceProvider>();
        int size = 2;
        String[] ids = new String[size];
        ids [0] = "FIRST_RECENT_SCANNER_ID";
        ids [1] = "SECOND_RECENT_SCANNER_ID";
        for (int i = 0; i < size; i++) {
            String key = ids[i];
            Prefs p = Prefs.getInstance();
            long id = p.getLong(key, -1);
            if (id != -1) {
                ServiceProvider provider = ServiceProviderRegistry.getInstance()
                        .getProvider(context, id);
                if (provider != null) {
                    list.add(provider);
                }
            }
        }
        return list;
    }

	@SuppressLint("SourceLockedOrientationActivity")
    private void applyOrientation() {
        if (getResources().getBoolean(BoolResourceIds.portrait_only)) {
            // Portrait only, also on tablets
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            Display display = getWindowManager().getDefaultDisplay();

            // Sizes are used only to choose a lock at rotation 0. At other rotations the user
            // orientation set above stays.
            final int width = display.getWidth();
            final int height = display.getHeight();

            if (display.getRotation() == Surface.ROTATION_0) {
                // Example: a 1280 by 800 display at rotation 0 is wider than tall, so it is locked
                // to landscape; an 800 by 1280 display is locked to portrait.
                if (width > height) {
                    // Use landscape mode on wide screens in portrait natural
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    // Use portrait mode for the rest of the screens
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    }

    private void saveRecentDevice(long id) {

        String firstRecentKey = null;
        String secondRecentKey = null;

        // Keys are set only for scanners, so when showScanners is false nothing is saved.
        if(showScanners){
            firstRecentKey = "FIRST_RECENT_SCANNER_ID";
            secondRecentKey = "SECOND_RECENT_SCANNER_ID";
        }
        if( firstRecentKey != null && secondRecentKey != null){
            //for scanners does the same mechanism with recents devices.
            Prefs p = Prefs.getInstance();
            long firstRecentId = p.getLong(firstRecentKey, -1);
            p = Prefs.getInstance();
            long secondRecentId = p.getLong(secondRecentKey, -1);

            // Picking an id already held in either slot leaves both unchanged. Example: first 5,
            // second 7; picking 9 stores first 9 and second 5, while picking 7 changes nothing. On
            // the first save the old first value -1 moves to the second slot, which
            // getRecentDevices skips.
            if (id != firstRecentId && id != secondRecentId) {
                p = Prefs.getInstance();
                p.putLong(firstRecentKey, id);
                p = Prefs.getInstance();
                p.putLong(secondRecentKey, firstRecentId);
            }
        }



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            // The toolbar's up arrow closes the screen without setting a result.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilt on each resume, so providers added or removed on the manage screen appear on
        // return.
        List<ServiceProvider> allDevices = getMfpDevices();
        PrinterCellAdapter adapter = new PrinterCellAdapter(SelectDeviceActivity.this, allDevices );

        ListView list = (ListView) SelectDeviceActivity.this.findViewById(ViewIds.listViewAllDevices);
        list.setAdapter(adapter);
        list.setOnItemClickListener(itemClickListener);
        View emptyView = findViewById(ViewIds.layoutEmptyListView);
        // The empty view replaces the list when no device passes the filter.
        if (allDevices.size() > 0) {
            list.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            list.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

}
