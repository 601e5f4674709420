/*
 * Drives the add-device screen for AddDeviceFragment by writing straight into that fragment's
 * public fields. bindViews finds the three add buttons, sends their clicks back to the fragment,
 * and shows or hides each one from an AppConfig flag. The fragment then passes clicks to onClick,
 * which turns them into ActionEvents 100, 200 or 300. Most provider callbacks from
 * AddPrinterBaseFragment take one of three routes. With forceRefresh set, they send a 401–405
 * event under AddDeviceFragment.TAG. With skipping allowed, they show a toast and finish the
 * activity. Otherwise they send an event under AddNetworkDeviceFragment.fragmentName, or park the
 * provider in pendingDevice for the fragment's next resume.
 */
package app.screens;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import app.base.BaseFragment;
import app.drawables.StringIds;
import app.drawables.ViewIds;

import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintuilib.component.CompImageTextCell;

import events.ActionEvent;

public class AddDeviceController extends AddPrinterBaseFragment
{
   /**
    * The same object handed to super, kept as its concrete type so the controller can reach the
    * fragment's buttons, listener and pendingDevice.
    */
   private AddDeviceFragment fragment14;

    public AddDeviceController(BaseFragment fragment)
    {
        super(fragment);
        // The cast throws ClassCastException for any other BaseFragment, so this controller can
        // only be built with an AddDeviceFragment.
        fragment14=(AddDeviceFragment)fragment;
    }
    
    /**
     * Each button is toggled on its own between VISIBLE and GONE, and GONE also drops it from the
     * layout. The fields must already be assigned by bindViews, or this throws
     * NullPointerException.
     */
    private void updateButtonVisibility() {
    	if(AppConfig.manualAddEnabled){
    		fragment14.networkAddButton.setVisibility(View.VISIBLE);
    	}
    	else{
    		fragment14.networkAddButton.setVisibility(View.GONE);
    	}

    	if(AppConfig.qrCodeEnabled){
    		fragment14.qrcodeAddButton.setVisibility(View.VISIBLE);
    	}
    	else{
    		fragment14.qrcodeAddButton.setVisibility(View.GONE);
    	}

    	if(AppConfig.networkSearchEnabled){
    		fragment14.searchAddButton.setVisibility(View.VISIBLE);
    	}
    	else{
    		fragment14.searchAddButton.setVisibility(View.GONE);
    	}

    }

    @Override
    public void onExistingProviderChosen(ServiceProvider existingProvider)
    {
        if (forceRefresh)
        {
            // special case for force refresh - notify the fragment's listener
            ActionEvent event=new ActionEvent();
            // In refresh mode each callback uses its own code from 401 to 405, so the listener can
            // tell which callback fired.
            event.setEventType(401);
            event.setServiceProvider(existingProvider);
            fragment14.listener.handleEvent(AddDeviceFragment.TAG,event);
        }
        else if (!isAllowSkip())
        {
            // Nothing is sent yet; the fragment's onResume sends an event based on the provider
            // type and then clears the field. When skipping is allowed, an existing provider is
            // ignored outside refresh mode.
            fragment14.pendingDevice = existingProvider;
        }        

    }

    @Override
    public void onProviderAdded(ServiceProvider addedProvider)
    {
        if (forceRefresh)
        {
            // special case for force refresh - notify the fragment's listener
            ActionEvent event=new ActionEvent();
            event.setEventType(403);
            event.setServiceProvider(addedProvider);
            fragment14.listener.handleEvent(AddDeviceFragment.TAG,event);
        }
        else if (isAllowSkip())
        {
            Toast.makeText(fragment14.getActivity(),  StringIds.device_added, Toast.LENGTH_SHORT).show();
            // Finishing closes the whole hosting activity, not just this fragment.
            fragment14.getActivity().finish();
        }
        else
        {
            ActionEvent event=new ActionEvent();
            event.setEventType(100);
            event.setServiceProvider(addedProvider);
            // Code 100 is also what the fragment's onResume sends for a pending TYPE_IPP_DIRECT
            // provider, so both paths look the same to the listener.
            fragment14.listener.handleEvent(AddNetworkDeviceFragment.fragmentName,event);
        }

    }

    @Override
    public void onDiscoveryCancelled()
    {
    }

    @Override
    public void onLspProviderAdded(ServiceProvider addedProvider)
    {
        if (forceRefresh)
        {
            // special case for force refresh - notify the fragment's listener
            ActionEvent event=new ActionEvent();
            event.setEventType(402);
            event.setServiceProvider(addedProvider);
            fragment14.listener.handleEvent(AddDeviceFragment.TAG,event);

        }
        else if (isAllowSkip())
        {
            Toast.makeText(fragment14.getActivity(),  StringIds.device_added, Toast.LENGTH_SHORT).show();
            fragment14.getActivity().finish();
        }
        else
        {
            ActionEvent event=new ActionEvent();
            // Code 200 matches what onResume sends for pending TYPE_LSP_PREMISE and TYPE_LSPSAAS
            // providers.
            event.setEventType(200);
            event.setServiceProvider(addedProvider);
            fragment14.listener.handleEvent(AddNetworkDeviceFragment.fragmentName,event);

        }

    }

    @Override
    public void onProviderSelected(ServiceProvider selectedProvider)
    {
        // Unlike the other callbacks, this one has no allow-skip branch, so outside refresh mode
        // it always sends an event.
        if (forceRefresh)
        {
            // special case for force refresh - notify the fragment's listener
            ActionEvent event=new ActionEvent();
            event.setEventType(405);
            event.setServiceProvider(selectedProvider);
            fragment14.listener.handleEvent(AddDeviceFragment.TAG,event);
        }
        else{
            ActionEvent event=new ActionEvent();
            event.setEventType(300);
            event.setServiceProvider(selectedProvider);
            fragment14.listener.handleEvent(AddNetworkDeviceFragment.fragmentName,event);

        }
    }

    @Override
    public void onProviderNeedsSetup(ServiceProvider existingProvider)
    {
        if (forceRefresh)
        {
            // special case for force refresh - notify the fragment's listener
            ActionEvent event=new ActionEvent();
            event.setEventType(404);
            event.setServiceProvider(existingProvider);
            fragment14.listener.handleEvent(AddDeviceFragment.TAG,event);
        }
        else if (isAllowSkip())
        {
            Toast.makeText(fragment14.getActivity(),  StringIds.device_added, Toast.LENGTH_SHORT).show();
            fragment14.getActivity().finish();
        }
        else
        {
            ActionEvent event=new ActionEvent();
            // Code 300 is shared with onProviderSelected, so outside refresh mode the listener
            // cannot tell the two apart.
            event.setEventType(300);
            event.setServiceProvider(existingProvider);
            fragment14.listener.handleEvent(AddNetworkDeviceFragment.fragmentName,event);
        }

    }

    /**
     * This and the empty overrides around it deliberately ignore these callbacks on this screen.
     */
    @Override
    public void onDeleteBlocked()
    {
    }

    @Override
    public void onProviderSaved()
    {
    }

    @Override
    public void onCancelled3()
    {
    }

    @Override
    public void onProviderDeleted()
    {
    }

    @Override
    public void onOkPressed()
    {
    }


    @Override
    public Activity getActivity() {
        return fragment14.getActivity();
    }



    public void bindViews(View view) {
        fragment14.networkAddButton =  (CompImageTextCell)
                view.findViewById(ViewIds.network_add_device_btn);
        // The click listener is the fragment, whose onClickCustomComp calls back into onClick
        // below.
        fragment14.networkAddButton.setOnClickListenerCustomComp(fragment14);
        fragment14.qrcodeAddButton =  (CompImageTextCell)
                view.findViewById(ViewIds.qrcode_add_device_btn);
        fragment14.qrcodeAddButton.setOnClickListenerCustomComp(fragment14);
        fragment14.searchAddButton =  (CompImageTextCell)
                view.findViewById(ViewIds.search_add_device_btn);
        fragment14.searchAddButton.setOnClickListenerCustomComp(fragment14);
        // Runs only after all three fields are assigned, which updateButtonVisibility needs.
        this.updateButtonVisibility();
    }

    public void onManualEntry(String deviceAddress)
    {
        deviceAddress = deviceAddress.trim();
        // Both branches pass the same host and empty second argument; only the last flag differs,
        // and it is true only when the cloud is unavailable.
        if (isCloudAvailable())
        {
            addProviderByHost(deviceAddress, "", false);
        }
        else
        {
            addProviderByHost(deviceAddress, "", true);
        }
    }

    public void onClick(View view)
    {
        // Clicks become events 100, 200 and 300 under AddDeviceFragment.TAG. These are the same
        // numbers as the provider events, but they come from a different sender tag. Unknown ids
        // are ignored, and nothing is sent while the listener is null.
        int id = view.getId();
        if (id == ViewIds.network_add_device_btn)
        {
            if(this.fragment14.listener != null){
                ActionEvent event=new ActionEvent();
                event.setEventType(100);
                this.fragment14.listener.handleEvent(AddDeviceFragment.TAG,event);
            }
        }
        else if (id == ViewIds.qrcode_add_device_btn)
        {
            if(this.fragment14.listener != null){
                ActionEvent event=new ActionEvent();
                event.setEventType(200);
                this.fragment14.listener.handleEvent(AddDeviceFragment.TAG,event);
            }
        }
        else if (id == ViewIds.search_add_device_btn)
        {
            if(this.fragment14.listener != null){
                ActionEvent event=new ActionEvent();
                event.setEventType(300);
                this.fragment14.listener.handleEvent(AddDeviceFragment.TAG,event);
            }
        }
    }


}
