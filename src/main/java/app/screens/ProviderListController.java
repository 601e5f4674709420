/*
 * Manages the host dashboard's grid of print-release providers and its login-code dialog.
 * refreshProviders rebuilds the grid from the recorded cloud provider and the qualifying registry
 * providers, and may add a login-code tile. Tile taps arrive through handleEvent. The login-code
 * tile starts a ProviderInfoTask and opens the PIN dialog; other tiles forward at once when cached
 * credentials exist, or launch setup. onAccessCodeResult then shows the code with a countdown, or
 * an error. The dialog views, the timer and the task in the fragment's static field are shared
 * state that dismissPinDialog tears down.
 */
package app.screens;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import events.ActionEvent;
import app.base.BaseFragment;
import app.drawables.DrawableIds;
import app.drawables.LayoutRes;
import app.drawables.StringIds;
import app.drawables.StyleRes;
import app.drawables.ViewIds;
import app.host.HostFragment;
import prefs.Prefs;
import app.printer.ActivityLauncher;
import app.printer.CredentialStore;
import app.printer.DataCenterManager;
import app.printer.DefaultPrinters;
import app.printer.ErrorDialogs;
import app.printer.NetworkUtils;
import app.printer.ProviderInfoTask;
import app.printer.UrlHelper;
import app.print.adapters.IconTextListAdapter;
import app.print.items.IconTextItem;
import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;
import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider.ProviderType;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;

public class ProviderListController extends AddPrinterBaseFragment
{
    private final DashboardPrintReleaseFragment host;
    /**
     * Child views of the dialog, reassigned each time showPinDialog inflates a layout. They are
     * null until the first dialog, which isDialogReady checks.
     */
    LinearLayout codeMessageLayout;
    RelativeLayout errorMessageLayout;
    RelativeLayout progressLayout;
    TextView codePinText;
    TextView errorText;
    TextView codeMessageText;
    TextView countdownText;
    AlertDialog pinDialog;
    CountDownTimer countDownTimer;
    /**
     * Set by refreshProviders when the combined list is empty; read through hasNoProviders.
     */
    private boolean noProviders = false;
    /**
     * elapsedRealtime of the last accepted refresh press, used for the 2-second debounce.
     */
    private long lastClickTime = 0;


    public ProviderListController(BaseFragment in_host) {
        super(in_host);
        host = (DashboardPrintReleaseFragment) in_host;
    }

    private void showPinDialog()
    {
        View view = host.getActivity().getLayoutInflater().inflate(LayoutRes.dialog_pin_prompt, null);
        codeMessageLayout = (LinearLayout) view.findViewById(ViewIds.layoutCodeMessage);
        codeMessageText = (TextView) view.findViewById(ViewIds.textviewCodeMessage);
        codePinText = (TextView) view.findViewById(ViewIds.textviewCodePin);
        countdownText = (TextView) view.findViewById(ViewIds.textviewCodeCountdown);
        // The dialog opens in its loading state: code and error panels hidden, progress shown.
        codeMessageLayout.setVisibility(View.GONE);
        errorMessageLayout = (RelativeLayout) view.findViewById(ViewIds.layoutErrorMessage);
        errorText = (TextView) view.findViewById(ViewIds.textviewErrorMessage);
        errorMessageLayout.setVisibility(View.GONE);
        progressLayout = (RelativeLayout) view.findViewById(ViewIds.layoutProgress);
        progressLayout.setVisibility(View.VISIBLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(host.getActivity(), StyleRes.AppThemeDialog);
        builder.setTitle(StringIds.login_code_title);
        builder.setView(view);
        builder.setPositiveButton(StringIds.login_code_refresh_code, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // replaced after show() so that pressing this button does not dismiss the dialog
            }
        });
        builder.setNegativeButton(StringIds.CORE_close, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) 
            {
                dismissPinDialog();
            }
        });
        // Back presses and outside touches do not close it; the cancel listener still runs on an
        // explicit cancel() call.
        builder.setCancelable(false);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
                dismissPinDialog();
            }
        });
        pinDialog = builder.create();
        pinDialog.show();
        // getButton returns the button only after show(), so the listener is swapped in here. A
        // listener set on the View does not close the dialog, so refresh can run while the dialog
        // stays open.
        pinDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
        { 
            @Override
            public void onClick(View v) 
            {
               onRefreshClicked();
            }
        });
        // Refresh stays hidden until showErrorMessage reveals it.
        pinDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
    }
    

    private void showErrorMessage(int errorType) {
        // Stops the countdown first, so no later tick or finish runs after the error is shown.
        cancelCountdown();
        int messageText = StringIds.login_code_server_not_available;
        // -1, which the timer's onFinish passes, selects the expired text. Every other value,
        // including -2 from onAccessCodeResult, gets the server-unavailable text.
        if (-1 == errorType) {
            messageText = StringIds.login_code_expired;
        } else if (-2 == errorType) {
            messageText = StringIds.login_code_server_not_available;
        } else {
            messageText =  StringIds.login_code_server_not_available;
        }

        // Without a live dialog, only the timer is cancelled.
        if (isDialogReady()) {
            codeMessageLayout.setVisibility(View.GONE);
            errorMessageLayout.setVisibility(View.VISIBLE);
            errorText.setText(messageText);
            progressLayout.setVisibility(View.GONE);
            pinDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
        }
    }
  
    
    private void handleUnknownProvider(ServiceProvider provider) {
        String name = provider.getDescription();
        String url = provider.getName();

        // The description becomes the display name and getName the URL; the third argument is true
        // exactly when isCloudAvailable returns false.
        if (isCloudAvailable())
            addProviderAndDiscover(name, url, false);
        else
            addProviderAndDiscover(name, url, true);
    }

	
	/**
	 * Any missing piece returns false. Callers then skip their view updates (showErrorMessage,
	 * showAccessCode) or rebuild the dialog (onRefreshClicked).
	 */
	public boolean isDialogReady() {
        if (null == host.getActivity() ||
                    null == host ||
                    null == pinDialog ||
                    null == codeMessageLayout ||
                    null == errorMessageLayout ||
                    null == progressLayout
           )
            return false;
                
        return true;
    }

    private boolean isAccessCodeValid(long providerId)
    {
        // Side effect: host.service becomes the chosen provider, and the no-credentials branch of
        // handleEvent relies on that.
        loadProviderById(providerId);
        Boolean ret = false;
        // Any exception from the lookup, including one from a null host.service, leaves the result
        // false.
        try {
            ret = CredentialStore.hasCredentials(host.getActivity(), host.service.getServiceUri(host.getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return ret;
    }

    
    private void cancelCountdown()
    {
		try {
			// Nulling the field makes a repeat call a no-op.
			if (null != countDownTimer) {
				countDownTimer.cancel();
				countDownTimer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * Splits an even-length code in half with a dash: "123456" becomes "123-456". Odd lengths,
	 * codes that already contain a dash, and null come back unchanged.
	 */
	private String formatCodeWithDash(String accessCode) {
 		if (accessCode != null && !accessCode.contains("-")) {
            int len = accessCode.length();
            if ((len % 2) == 0) {
                return accessCode.substring(0, len / 2) + "-" + accessCode.substring(len / 2, len);
            }                
        }
                
        return accessCode;
	}

	/**
	 * Puts mm:ss into a localized template in place of its REPLACE_WITH_COUNTDOWN_TIMER token.
	 * Example: 95000 ms gives 1 minute and 95 - 60 = 35 seconds, so "01:35"; 180000 ms gives
	 * "03:00".
	 */
	private String formatCountdown(long millis){
        String formatedTime = host.getActivity().getResources().getString(StringIds.login_code_timer_countdown_expiration);

        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(hours);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(minutes);

        return formatedTime.replace("REPLACE_WITH_COUNTDOWN_TIMER", String.format("%02d:%02d", minutes, seconds));
    }

    private void sendTimeoutMessage()
    {
		// Sends code 6000 under the dashboard tag to the host's listener after every refresh;
		// nothing is sent when no listener is set.
		if (null != ((BaseFragment) host).listener) {
			ActionEvent message = new ActionEvent();

			message.setCode(6000);
			((BaseFragment) host).listener.handleEvent(DashboardPrintReleaseFragment.TAG, message);
		}
	}

    private void refreshProviders() {
  
        // Clears the adapter first, so each refresh rebuilds the grid from scratch.
        host.adapter.clearItems();

        ArrayList<ServiceProvider> list = new ArrayList<ServiceProvider>();

        /*********************** Begin Cloud Services Check ***************************/
        long cloudId = DataCenterManager.getCloudId();

        // -1 means no cloud provider is recorded. Otherwise a qualifying cloud provider goes first
        // in the list, so it leads the grid.
        if (-1 != cloudId) {
            ServiceProvider provider = null;

            provider = ServiceProviderRegistry.getInstance().getProvider(host.getActivity(), cloudId);

            if (null != provider) { 
                ServiceProvider.ProviderType type = provider.getType();

                // The cloud provider qualifies if its type is LSPSAAS, or UNKNOWN while
                // AppConfig.SHOW_UNKNOWN is set.
                if ((ProviderType.TYPE_LSPSAAS == type) ||
                        ((ProviderType.TYPE_UNKNOWN == type) &&
                                AppConfig.SHOW_UNKNOWN)) {
                    list.add(provider);
                }
            }
        }

        /*********************** End Cloud Services Check ***************************/

        ArrayList<ServiceProvider> allProviders = loadProviders();
        int count = allProviders.size();

        for (int i = 0; i < count; i++) {
            ServiceProvider provider = allProviders.get(i);
            ServiceProvider.ProviderType type = provider.getType();
            long providerId = provider.getId();
   
            /*********************** Begin Premise Services Check ***************************/
            if ((ProviderType.TYPE_LSPSAAS == type ||
                        ProviderType.TYPE_LSP_PREMISE == type) &&
                        providerId != cloudId) {
                list.add(provider);
            /*********************** End Premise Services Check ***************************/
            } else if (ProviderType.TYPE_UNKNOWN == type &&
                    provider.getOptions().getBangoId().equals("UNKNOWN_PREMISE_PROVIDER")) {
                list.add(provider);
            }
        }
        
        if (0 < list.size()) {
            host.header.setVisibility(View.VISIBLE);
            host.card.setVisibility(View.VISIBLE);
            noProviders=false; 

            count = list.size();
            
            for (int i = 0; i < count; i++) {
                ServiceProvider provider = list.get(i);
                Long providerId = provider.getId();
                ServiceProvider.ProviderType type = provider.getType();
                String uri = provider.getName();              
                String name = provider.getDescription();

                IconTextItem device = new IconTextItem();

                if (ProviderType.TYPE_LSPSAAS == type) {
                    device.setIconResId(DrawableIds.icon_cloud_grid);
                } else if (ProviderType.TYPE_LSP_PREMISE == type) {
                    device.setIconResId(DrawableIds.icon_server_grid);
               } else if (ProviderType.TYPE_UNKNOWN == type &&
                       provider.getOptions().getBangoId().equals("UNKNOWN_PREMISE_PROVIDER")) {
                    device.setIconResId(DrawableIds.icon_server_grid);
                }

                // The cloud id always gets the cloud icon, overriding the type-based choice.
                // Without this, an UNKNOWN-typed cloud entry would get no icon here.
                if (providerId == cloudId)
                {
                    device.setIconResId(DrawableIds.icon_cloud_grid);
                }

                // Title and label both show getName. The description goes into uniqueDescription,
                // which handleEvent compares with the stored PIN key.
                device.setTitle(uri);
                device.setSelected(false);
				device.setCount("0");
                device.setProviderId(providerId);         
                device.setLabel(uri);
                device.setUniqueDescription(name);
                
                host.adapter.addItem(device);
                host.adapter.notifyDataSetChanged();
                host.container.setVisibility(View.VISIBLE);

                Prefs.init();
                boolean federatedOrg = Prefs.getBoolean("federatedOrganization", false);
                Prefs.init();
                long lspProviderId = Prefs.getLong("lspProviderId", -1L);

                // Adds the login-code tile right after the LSPSAAS provider whose id equals the
                // stored lspProviderId, and only when federatedOrganization is true.
                if((ProviderType.TYPE_LSPSAAS == type) && (federatedOrg) && (providerId == lspProviderId)){
                    Prefs.init();
                    String uniqueBangoId = Prefs.getString("pinUniqueDescription", "");

                    // The PIN key is generated once and stored. Later refreshes reuse it, so the
                    // tile keeps the uniqueDescription that handleEvent matches.
                    if(uniqueBangoId.isEmpty()){
                        uniqueBangoId = UrlHelper.hashWithSalt("SERVER_PIN_SALT_PLACEHOLDER");
                        Prefs.init();
                        Prefs.putString("pinUniqueDescription", uniqueBangoId);
                    }

                    IconTextItem deviceServerPin = new IconTextItem();
                    String loginCodeTitle = host.getActivity().getResources().getString(StringIds.login_code_title);
                    deviceServerPin.setIconResId(DrawableIds.icon_login_code_grid);
                    deviceServerPin.setTitle(loginCodeTitle);
                    deviceServerPin.setSelected(false);
                    deviceServerPin.setCount("0");
                    // Shares the provider id of the tile it follows, so both tiles point at the
                    // same provider.
                    deviceServerPin.setProviderId(providerId);
                    deviceServerPin.setLabel(loginCodeTitle);
                    deviceServerPin.setUniqueDescription(uniqueBangoId);
                    host.adapter.addItem(deviceServerPin);
                    host.adapter.notifyDataSetChanged();
                    host.container.setVisibility(View.VISIBLE);
                    
                }
            }
        } else {
            host.header.setVisibility(View.GONE);
            host.card.setVisibility(View.GONE);
            host.container.setVisibility(View.GONE);
            noProviders=true;
        }

        // Sent whether or not any provider was found.
        sendTimeoutMessage();
    }
	
	
    private void onRefreshClicked()  
    {
        // Debounce: presses within 2000 ms of the last accepted one are dropped. Example: accepted
        // at 10000 ms, a press at 11500 ms is ignored and one at 12100 ms runs.
        long currentTime = SystemClock.elapsedRealtime(); 
        if(currentTime - lastClickTime < 2000)
            return;

        lastClickTime = SystemClock.elapsedRealtime(); 

        // The request starts before the view check, so it runs even when the dialog has to be
        // rebuilt.
        startProviderTask();
	    
        if (isDialogReady()) {
            codeMessageLayout.setVisibility(View.GONE);
            errorMessageLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            pinDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
        } else// something happened with dialog -> reinitialize
        {
            // A rebuilt dialog opens in the same loading state as the branch above.
            showPinDialog();
        }
    }
	
    
    public void cancelProviderTask()
    {
        try {
            // Any failure, such as a NullPointerException while the static field is still null, is
            // caught and printed, so callers can call this at any time.
            DashboardPrintReleaseFragment.providerInfoTask.cancel(true);
            DashboardPrintReleaseFragment.providerInfoTask.clearListener();
            DashboardPrintReleaseFragment.providerInfoTask = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void startProviderTask()
    {
        Prefs.init();
		// The login-code flow always uses the provider stored under lspProviderId, not the tapped
		// tile's. The cast throws if that registry entry is not an LspsaasService.
		long providerId = Prefs.getLong("lspProviderId", -1L);

        LspsaasService provider = (LspsaasService) ServiceProviderRegistry.getInstance()
		        .getProvider(host.getContext(), providerId);
		    
        Bundle payload = new Bundle();
        payload.putParcelable("PROVIDER", provider);
        // The previous task is cancelled and replaced, so the static field holds one request at a
        // time; results go to the host as listener.
        cancelProviderTask();
        DashboardPrintReleaseFragment.providerInfoTask = new ProviderInfoTask(getActivity());
        DashboardPrintReleaseFragment.providerInfoTask.setListener(host);
        DashboardPrintReleaseFragment.providerInfoTask.execute(payload);
    }
    
    
    private void showAccessCode(String accessCode, long duration) {
        
        if (isDialogReady()) {
            codeMessageLayout.setVisibility(View.VISIBLE);
            errorMessageLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            pinDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);

            codePinText.setText(formatCodeWithDash(accessCode));

            // Duration comes in minutes: 3 becomes 180000 ms, ticking every 1000 ms.
            long millisInFuture = duration * 60 * 1000;

            String strCountdown = formatCountdown(millisInFuture);
            countdownText.setText(strCountdown);

			// Cancels an earlier timer before replacing it, so two timers never write the same
			// text.
			cancelCountdown();
			
            countDownTimer = new CountDownTimer(millisInFuture, 1000) {

                     @Override
                     public void onTick(long millisUntilFinished) {
                         countdownText.setText(formatCountdown(millisUntilFinished));
                     }

                     @Override
                     public void onFinish() 
					 {
                         // On expiry the dialog switches to the expired message and shows refresh.
                         showErrorMessage(-1);
                     }
                  };

			countDownTimer.start();
        }
    }

    @Override
    public void onLspProviderAdded(ServiceProvider item) {
        // Refreshes the grid first. With a network, the new provider becomes host.service and its
        // setup is launched through host.model; without one, the no-network dialog is shown.
        refreshProviders();
        Activity activity = host.getActivity();
        
        if (NetworkUtils.isNetworkAvailable(activity)) {
            host.service = item;
            ActivityLauncher.launch(host.model, item, host);

        } else
            ErrorDialogs.createNoNetworkDialog(activity).show();
    }

    /* AddPrinterBaseFragment method */
    @Override
    public void removeProvider(ServiceProvider item) {
        FragmentActivity activity = host.getActivity();
        boolean status = true;

        // Runs only while the fragment is attached to an activity.
        if (null != activity && (host.isAdded())) {
            try {
                // Sets the Bango id to UNKNOWN_PROVIDER and saves. Any failure skips the
                // default-printer and refresh steps.
                item.getOptions().getEditor().setBangoId("UNKNOWN_PROVIDER");
                item.getOptions().getBinder().save(activity);
            } catch (Exception e) {
                status = false;
                e.printStackTrace();
                Log.d("FragDeviceListCtrlr", "Failed to undo unknown discovery");   
            }

            if (status) {
                // isDefault is read before clearing, so setDefaultPrinter gets the former state;
                // the grid is rebuilt before the broadcast.
                boolean wasDefaultPrinter = item.isDefault();
                if (wasDefaultPrinter) {
                    DefaultPrinters.clearDefaultPrinter(activity);
                }
                DefaultPrinters.setDefaultPrinter(activity, item, wasDefaultPrinter);
                refreshProviders();
                DefaultPrinters.broadcastDefaultPrinter(activity);
            }
        }
    }

    @Override
    public void handleEvent(String eventType, ActionEvent ev) {
        Integer eventCode = ev.getCode();

        // Host events: code 1 dismisses the model dialog when it is added and visible; code 2
        // forwards credentials. Adapter events with code 100 are tile taps.
        if (eventType.equals(HostFragment.EVENT_TARGET)) {
            switch (eventCode) {
                case 1:
                {
                    if (null != host.model && host.model.isAdded() &&
                            host.model.isVisible()) {
                        host.model.dismiss();
                        host.model = null;
                    }
                    break;
                }
                case 2:
                {
                    if (host.service.getDomainSupport()) {
                        try {
                            String userName = ev.getText();
                            // For a name containing @, the text after the first @ is saved as the
                            // provider's default domain. Errors there are printed and do not stop
                            // the forward.
                            if (userName.contains("@")) {
                                String domain = userName.substring(userName.indexOf("@") + 1);
                                host.service.getEditor().setDomainDefault(domain);
                                host.service.getBinder().update2(host.getContext());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    host.message.setCode(2);
                    host.message.setText(ev.getText());
                    host.message.setExtra(ev.getExtra());
                    // Forwards as code 2, tagged with the current service id; host.service must be
                    // set before this path runs.
                    host.message.setTargetId(host.service.getId());
					host.getListener().handleEvent(HostFragment.EVENT_TARGET, host.message);
					break;
                }
                default:
                {
                    break;
                }
            }
        } else if (eventType.equals(IconTextListAdapter.TAG) &&
            (100 == eventCode)) {
            
            // Without a network, a tap only shows the no-network dialog.
            if(NetworkUtils.isNetworkAvailable(host.getActivity())){
                IconTextItem selected = (IconTextItem) ev.getPayload();
                // The event is rewritten to code 501 and kept as host.message before branching.
                ev.setCode(501);
                host.message = ev;
                Prefs.init();
                String uniqueDescription = Prefs.getString("pinUniqueDescription", "");

                // A match with the stored PIN key means the login-code tile. Both tiles can share
                // a provider id, so the id alone cannot tell them apart.
                if(selected.getUniqueDescription().equals(uniqueDescription)){
                    startProviderTask();
                    showPinDialog();
                }else {

                    // Cached credentials skip setup and forward code 501 directly.
                    if (isAccessCodeValid(selected.getProviderId()))//check if we have an accesscode valid from cache
                    {
                        host.message.setCode(501);
                        host.getListener().handleEvent(DashboardPrintReleaseFragment.TAG, host.message);
                    } else {
                        // isAccessCodeValid has just set host.service to the tapped tile's
                        // provider.
                        ServiceProvider selectedProvider = host.service;

                        if (null != selectedProvider) {
                            ProviderType type = selectedProvider.getType();

                            if (ProviderType.TYPE_LSPSAAS == type ||
                                    ProviderType.TYPE_LSP_PREMISE == type) {
                                ActivityLauncher.launch(host.model, host.service, host);
                            } else if (ProviderType.TYPE_UNKNOWN == type) {
                                handleUnknownProvider(host.service);
                            }
                        }
                    }
                } 
            } else {
                ErrorDialogs.createNoNetworkDialog(host.getActivity()).show();
            }
        }
    }

    @Override
    public void onProviderAdded(ServiceProvider item) {
        // Rebuilds the grid so the new provider appears.
        refreshProviders();
    }

    @Override
    public void onExistingProviderChosen(ServiceProvider item) {
    }

    @Override
    public void onOkPressed() {
    }

    @Override
    public void onCancelled3() {
    }

    @Override
    public void onProviderDeleted() {
    }

    public void dismissPinDialog()
    {
        if(pinDialog != null)
        {
            // The task and timer are stopped as well, so neither updates the dialog's views after
            // it closes.
            pinDialog.cancel();
            pinDialog.dismiss();
            cancelProviderTask();
            cancelCountdown();  
        } 
    }

    public void bindViews(View rootView)
    {
        host.gridView = (GridView) rootView.findViewById(ViewIds.gridview);
        // A new adapter is made on every bind; onResume fills it and attaches it to the grid.
        host.adapter = new IconTextListAdapter(host.getActivity());
        host.header = (TextView) rootView.findViewById(ViewIds.compGridHeader);
        host.card = (CardView) rootView.findViewById(ViewIds.print_release_card);
        host.adapter.setActionListener(host);
    }

    public void onAccessCodeResult(JSONObject jsonObject, Exception exception) {
        // Success needs both accessCode and accessCodeDuration. A missing key, a non-numeric
        // duration or any thrown exception shows error -2; with both arguments null nothing
        // happens.
        if ((jsonObject != null) && (exception == null)) {
        	if (jsonObject.has("accessCode") && jsonObject.has("accessCodeDuration")) {
            	String accessCode = "";
				long duration = 3; // minutes
            	try {
                    accessCode = jsonObject.getString("accessCode");            
                    duration = Long.valueOf(jsonObject.getString("accessCodeDuration"));
                    showAccessCode(accessCode, duration);	
            	} catch (Exception e) {
                	showErrorMessage(-2);
            	}
        	} else {
           		showErrorMessage(-2);
        	}            
    	} else if (null != exception) {
         	showErrorMessage(-2);//server code error
    	} 
    }

    public void onResume() {
        reloadProviderList();
        // The adapter is filled before it is attached to the grid.
        host.gridView.setAdapter(host.adapter);
    }

    private ArrayList<ServiceProvider> loadProviders() {
        return ServiceProviderRegistry.getInstance().getProviders(host.getActivity());
    }

    private void reloadProviderList() {
        refreshProviders();
    }

    private void loadProviderById(long id) {
        // host.service is replaced by the registry's entry for this id.
        host.service = ServiceProviderRegistry.getInstance().getProvider(host.getActivity(), id);
    }

    @Override
    public void onProviderNeedsSetup(ServiceProvider item){
        //empty - implementation for use by AddPrinterBaseFragment
    }

    @Override
    public void onProviderSelected(ServiceProvider item){
        //empty - implementation for use by AddPrinterBaseFragment
    }

    @Override
    public void onDeleteBlocked(){
        //empty - implementation for use by AddPrinterBaseFragment
    }

    @Override
    public void onProviderSaved(){
        //empty - implementation for use by AddPrinterBaseFragment
    }

    @Override
    public Activity getActivity() {
        // Delegates to the host, so base-class code works with the host's activity.
        return host.getActivity();
    }

    @Override
    public void onDiscoveryCancelled(){
        //empty - implementation for use by AddPrinterBaseFragment
    }

    public boolean hasNoProviders() {
        // True when the last refresh found no providers.
        return noProviders;
    }

}
