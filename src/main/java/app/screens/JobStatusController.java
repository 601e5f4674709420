/*
 * Backs the pending-jobs screen of JobStatusFragment2 and shares its fields. bindViews wires the
 * list and its empty view. loadJobs queries TaskManager for up to 11 tasks in seven statuses and
 * shows them through a CysaZaAdapter that reports back to this controller. When a task needs
 * authentication, the provider is stored on the fragment and a login dialog is launched. The
 * dialog's events come back through handleEvent: type 1 dismisses it and type 2 starts a
 * LoginTask, whose result goes to the fragment's onResult.
 */
package app.screens;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.base.BaseFragment;
import app.base.FragmentKeyboardHelper;
import app.cysaza.CysaZaAdapter;
import app.printer.ActivityLauncher;
import app.drawables.StringIds;
import app.drawables.ViewIds;

import com.dranotia.mobile.print.mobileprintcore.core.AppContext;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.TaskManager;

import app.host.HostFragment;
import loginui.LoginTask;
import prefs.Prefs;
import events.ActionEvent;

public class JobStatusController extends FragmentKeyboardHelper implements CysaZaAdapter.CysaZaListener {
    /**
     * Each placeholder pairs with one entry of selectionArgs by position, so the two must stay the
     * same length, seven here.
     */
    private final String selectionClause =
            "status = ? OR status = ? OR status = ? OR status = ? OR status = ? OR status = ? OR status = ? ";

    private final String[] selectionArgs = new String[]{
            Integer.toString(1),
            Integer.toString(6),
            Integer.toString(4),
            Integer.toString(3),
            Integer.toString(7),
            Integer.toString(9),
            Integer.toString(2)};

    /**
     * The limit rides on the sort-order text, which ends the SQL, so the query returns at most 11
     * rows with the lowest _id first.
     */
    private final String sortOrder = "_id ASC LIMIT 11";


    private JobStatusFragment2 fragment15;

    public JobStatusController(BaseFragment fragment) {
        super(fragment);
        fragment15=(JobStatusFragment2)fragment;
    }

    @Override
    public void onAuthenticationRequired(ServiceProvider serviceProvider, String errorText)
    {
        // Stored before launching because loginAndConnect and the fragment's onResult later read
        // this provider.
        fragment15.serviceProvider = serviceProvider;
        ActivityLauncher.launch(fragment15.currentFragment, serviceProvider, fragment15);
    }

    @Override
    public void handleEvent(String sender, ActionEvent event) {
        Integer eventType= event.getEventType();
        // Only events from HostFragment.EVENT_TARGET with type 1 or 2 are handled; all others are
        // ignored.
        if(sender.equals(HostFragment.EVENT_TARGET)){
            switch (eventType){
                case 1:
                    // The reference is cleared only when the dialog was actually showing;
                    // otherwise it is kept.
                    if(fragment15.currentFragment != null && fragment15.currentFragment.isAdded() && fragment15.currentFragment.isVisible()){
                        fragment15.currentFragment.dismiss();
                        fragment15.currentFragment = null;
                    }
                    break;
                case 2:
                    String username= event.getUsername();
                    String password= event.getPassword();
                    loginAndConnect(username,password);
                    break;
            }
        }
    }


    private void loginAndConnect(String username,String password){
        Bundle args = new Bundle();
        args.putParcelable("KEY_SERVICE_PROVIDER", fragment15.serviceProvider);

        // For domain-aware providers, the text after the first '@' becomes the default domain, for
        // example "ann@sales" gives "sales". Any exception is printed and the login still goes
        // ahead.
        if (fragment15.serviceProvider.getDomainSupport())
        {
            try{

                String domain = "";
                if(username.contains("@")) {
                    domain = username.substring(username.indexOf("@") + 1);
                    fragment15.serviceProvider.getEditor().setDomainDefault(domain);
                    fragment15.serviceProvider.getBinder().update2(fragment15.getContext());
                }

            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        Prefs.getInstance();
        // The username is saved as the last user before the login result is known.
        Prefs.putString("LAST_USER_ID_KEY", username);
        args.putString("KEY_USERNAME_STRING", username);
        args.putString("KEY_PASSWORD_STRING",  password);
        // The args always ask for the credentials to be stored.
        args.putBoolean("KEY_STORE_CREDENTIALS", true);



        // The task is kept in AppContext.loginTask and reports back to the fragment's onResult.
        AppContext.loginTask = new LoginTask(
                fragment15.getActivity(),
                fragment15.getResources().getString(StringIds.DeviceLoginActivity_string_progress_title),
                String.format(fragment15.getResources().getString(StringIds.DeviceLoginActivity_string_progress_message), fragment15.serviceProvider.getName()),
                fragment15.getResources().getString(StringIds.CORE_cancel));

        // The fragment receives the outcome through its LoginTask.ResultCallback.
        AppContext.loginTask.setCallback(fragment15);
        AppContext.loginTask.execute(args);
    }

    public void loadJobs() {

        Cursor cursor = TaskManager.getInstance().queryTasksCursor(fragment15.getActivity(),
                this.selectionClause, this.selectionArgs, this.sortOrder);
        // The activity takes over the cursor's lifecycle. Each call, made on every resume, opens a
        // new cursor and builds a new adapter.
        fragment15.getActivity().startManagingCursor(cursor);

       CysaZaAdapter mAdapter = new CysaZaAdapter(fragment15.getActivity(), cursor, true, this);

        // Attach the adapter to this list
        fragment15.pendingJobsList.setAdapter(mAdapter);

        // Adjust the height of the list view
        JobStatusPresenter.fitListViewHeight(fragment15.pendingJobsList, 100, true);
    }

    public void bindViews(View view) {
        fragment15.pendingJobsList = (ListView)view
                .findViewById(ViewIds.lv_pending_jobs);

        fragment15.emptyMessageLayout = (LinearLayout)view
                .findViewById(ViewIds.ll_empty_message);
        // The empty-message layout is shown in place of the list whenever the adapter has no rows.
        fragment15.pendingJobsList.setEmptyView(fragment15.emptyMessageLayout);
    }

    @Override
    public void onJobUpdated() {
        JobStatusPresenter.fitListViewHeight(fragment15.pendingJobsList, 10, false);
    }


}
