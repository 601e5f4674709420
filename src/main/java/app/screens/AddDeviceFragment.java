/*
 * Fragment for the add-device screen that hands its logic to AddDeviceController. The controller
 * is built in the constructor, so it exists before any lifecycle callback runs. onViewCreated lets
 * the controller bind the buttons, and button clicks come back through onClickCustomComp. onPause
 * stops any running discovery, and onResume sends and clears the pendingDevice that the controller
 * stored.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.BaseFragment;
import app.drawables.LayoutRes;

import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintuilib.component.CompImageTextCell;
import com.dranotia.mobile.print.mobileprintuilib.component.ViewCustomComp;

import events.ActionEvent;

public class AddDeviceFragment extends BaseFragment  implements ViewCustomComp.CustomCompClickListener
{
    public static final String TAG = AddDeviceFragment.class.getName();

    private AddDeviceController presenter;

    public AddDeviceFragment()
    {
        // Built in the constructor rather than onCreate, so getPresenter never returns null.
        presenter = new AddDeviceController(this);
    }


    public CompImageTextCell networkAddButton;

    public CompImageTextCell qrcodeAddButton;

    public CompImageTextCell searchAddButton;

    /**
     * Written by the controller's onExistingProviderChosen and only read and reset in onResume.
     */
    protected ServiceProvider pendingDevice = null;

    @Override
    public void onPause()
    {
        super.onPause();

        if (presenter.isDiscoveryRunning())
        {
            presenter.cancelDiscovery();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (pendingDevice != null)
        {
            // The skip setting is checked again at resume time, so a stored device is dropped if
            // skipping became allowed meanwhile.
            if (!presenter.isAllowSkip())
            {
                ServiceProvider.ProviderType selectedProviderType = pendingDevice.getType();
                // Provider types other than IPP direct and the two LSP types send no event, but
                // they are still cleared below.
                if (ServiceProvider.ProviderType.TYPE_IPP_DIRECT == selectedProviderType)
                {
                    ActionEvent event=new ActionEvent();
                    event.setEventType(100);
                    event.setServiceProvider(pendingDevice);
                    listener.handleEvent(AddNetworkDeviceFragment.fragmentName,event);


                }
                else if (ServiceProvider.ProviderType.TYPE_LSP_PREMISE == selectedProviderType ||
                         ServiceProvider.ProviderType.TYPE_LSPSAAS == selectedProviderType)
                {
                    ActionEvent event=new ActionEvent();
                    event.setEventType(200);
                    event.setServiceProvider(pendingDevice);
                    listener.handleEvent(AddNetworkDeviceFragment.fragmentName,event);


                }
            }

            // Cleared in every case so the same device is not sent again on a later resume.
            pendingDevice = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.frag_device_add, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        presenter.bindViews(view);
    }

    /**
     * Events addressed to this fragment are ignored.
     */
    @Override
    public void handleEvent(String tag, ActionEvent event) {

    }


    public AddDeviceController getPresenter() {
        return presenter;
    }

    @Override
    public void onClickCustomComp(View v) {
        presenter.onClick(v);
    }
}
