/*
 * Lets the user search for printers by connection type and protocol, chosen with two spinners. All
 * search work goes to a NetworkSearchFragment presenter built with this fragment. It binds the
 * views in onViewCreated, receives forwarded events, and is restarted with new filters whenever a
 * spinner selection changes. Lifecycle hooks pause the search and cancel any running discovery on
 * pause, stop it on stop, and show results again on resume.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.base.BaseFragment;
import app.discovery.PrinterDiscovery;
import app.drawables.LayoutRes;
import events.ActionEvent;
import com.dranotia.mobile.print.mobileprintuilib.component.ViewCustomComp;

public class DeviceSearchFragment extends BaseFragment implements ViewCustomComp.CustomCompClickListener, AdapterView.OnItemSelectedListener {
    public static final String TAG = DeviceSearchFragment.class.getName();
    public ListView listView;
    public Spinner typeSpinner;
    public TextView statusText;
    public PrinterDiscovery dialogController;
    public Spinner protocolSpinner;

    protected int connectionType = 0;

    protected int printerType = 0;

    private int typeIndex = 0;
    private int protocolIndex = 0;
    /**
     * Built during field initialisation, before any view exists, so the presenter can only reach
     * views after bindViews runs.
     */
    private NetworkSearchFragment presenter = new NetworkSearchFragment(this);

    @Override
    public void onClickCustomComp(View comp) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View selectedItemView, int pos, long id) {

        // Both spinners are read on every selection, whichever one fired, so the two codes always
        // describe the current pair.
        typeIndex = typeSpinner.getSelectedItemPosition();
        protocolIndex = protocolSpinner.getSelectedItemPosition();

        // Maps the type position to a connection code; for example, position 3 gives 8. A position
        // outside 0 to 3 keeps the previous code.
        switch (typeIndex) {
            case 0:
                connectionType = 4;
                break;
            case 1:
                connectionType = 5;
                break;
            case 2:
                connectionType = 6;
                break;
            case 3:
                connectionType = 8;
                break;
        }

        // Protocol position 0 gives 3, 1 gives 1 and 2 gives 2; any other position keeps the
        // previous printerType.
        switch (protocolIndex) {
            case 0:
                printerType = 3;
                break;
            case 1:
                printerType = 1;
                break;
            case 2:
                printerType = 2;
                break;
        }

        // restart the search using the new parameters.
        presenter.restartSearch();
        // Filters go in between the restart and the start, so the new search runs with them.
        presenter.applyFilters(connectionType, printerType);
        presenter.startSearch();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutRes.frag_device_network_search, container, false);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void handleEvent(String src, ActionEvent event) {
        presenter.handleEvent(src, event);
    }

    @Override
    public void onStop() {
        // The search is stopped before the base class handles the stop.
        presenter.stopSearch();
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // After pausing the search, a discovery that is still running is cancelled too.
        presenter.pauseSearch();
        if (presenter.isDiscoveryRunning())
            presenter.cancelDiscovery();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both spinners must be assigned before the first resume, since a null spinner throws
        // here.
        typeIndex = typeSpinner.getSelectedItemPosition();
        protocolIndex = protocolSpinner.getSelectedItemPosition();
        presenter.showSearchResults();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter binds to the view only after the base class has handled it.
        presenter.bindViews(view);
    }

    public NetworkSearchFragment getPresenter() {
        return this.presenter;
    }
}
