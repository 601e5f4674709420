/*
 * Fragment for a web-based login screen that hands its logic to LoginController. onCreate records
 * the self reference, and onViewCreated builds a new controller, registers this fragment as its
 * listener and sets up the WebView. loginCallback passes URL status results to the controller's
 * loadUrlIfOk. onResume clears the session and onDestroy destroys the WebView, and both skip when
 * no controller exists yet.
 */
package app.screens;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.base.BaseFragment;
import app.base.EventHandler;
import app.drawables.LayoutRes;
import app.printer.UrlStatusChecker;

import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;

import events.ActionEvent;

public class LoginFragment2 extends BaseFragment {

    public final static String TAG=LoginFragment2.class.getName();

    /**
     * Stays null until onCreate, so loginCallback drops any result that arrives earlier.
     */
    private LoginFragment2 self = null;
    public LspsaasService service;
    public String userName;
    private LoginController presenter;
    protected ProgressDialog progressDialog;
    public WebView webView=null;
    public boolean started =false;
    public boolean paused =false;
    /**
     * A result is dropped unless the fragment has been created and its view has built a
     * controller.
     */
    public UrlStatusChecker.ResultCallback loginCallback = new UrlStatusChecker.ResultCallback() {
        @Override
        public void onResult(String url, int HttpStatus) {
            if (self == null || self.presenter == null) {
                return;
            }
            self.presenter.loadUrlIfOk(url,HttpStatus);
        }
    };
    public EventHandler parentListener;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self= this;


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.frag_login_screen, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new controller is made each time a view is created, so it always works on the current
        // view.
        this.presenter=new LoginController(this);
        this.presenter.setListener(this);
        this.presenter.setupWebView(view);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.presenter != null) {
            this.presenter.destroyWebView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;

    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.presenter != null) {
            // Clears the session each time the screen returns to the foreground.
            this.presenter.clearSession();
        }
    }



    @Override
    public void handleEvent(String tag, ActionEvent event) {

    }

    /**
     * The host supplies the parent listener and the service through these setters.
     */
    public void setParentListener(EventHandler parentListener) {
        this.parentListener = parentListener;
    }

    public void setService(LspsaasService service){
        this.service=service;

    }

}
