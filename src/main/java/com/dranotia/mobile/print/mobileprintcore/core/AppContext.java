/*
 * Keeps the application object in a static field once it is created, so static helpers such as
 * getTextResource only work after onCreate. It also initialises Prefs, holds the imaging session
 * bound to one activity, and turns the data-collection choice into a PrintAnalytics setting. A few
 * static flags hold process-wide state.
 */
package com.dranotia.mobile.print.mobileprintcore.core;

import android.app.Activity;
import android.content.Intent;

import com.dranotia.imaging.mobile.api.PdfJobHandler;
import com.dranotia.mobile.imaginglib.ImagingApp;
import com.dranotia.mobile.print.mobileprintcore.analytics.AnalyticsManager;

import app.analytics.PrintAnalytics;
import app.capture.result.ActivityLauncher;
import loginui.LoginTask;
import prefs.Prefs;

/**
 * The Application: the process-wide context, the imaging session and the data-collection switch.
 */
public class AppContext extends ImagingApp implements AnalyticsManager {
    private static AppContext instance;

    /** The running login task, kept so that it outlives the screen that started it. */
    public static LoginTask loginTask;

    private static boolean showDialogOnResume;
    private static boolean debugFlag;

    private PdfJobHandler imagingSession;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only here, so getInstance returns null before onCreate has run.
        instance = this;
        Prefs.init(this);
    }

    public static AppContext getInstance() {
        return instance;
    }

    public static CharSequence getTextResource(int id) {
        // Called before onCreate, instance is still null and this throws a NullPointerException.
        return instance.getText(id);
    }

    @Override
    public void setOptOut(boolean collectionAccepted) {
        // A new PrintAnalytics is built on every call; true enables collection and false disables
        // it.
        new PrintAnalytics(this).setCollectionEnabled(collectionAccepted);
    }

    public void setEulaAccepted(boolean accepted) {
        // Accepting or declining the EULA also sets the data-collection choice.
        setOptOut(accepted);
    }

    /** Binds the imaging session to the activity, which then receives its results. */
    public void initImagingSession(final Activity activity) {
        // Each call replaces the stored session with whatever createController returns for this
        // activity.
        imagingSession = createController(new ActivityLauncher() {
            public Activity getActivity() {
                return activity;
            }

            public void startActivityForResult(Intent intent, int requestCode) {
                // Results only reach the session if the activity passes its onActivityResult on to
                // getImagingSession().
                activity.startActivityForResult(intent, requestCode);
            }
        });
    }

    public PdfJobHandler getImagingSession() {
        return imagingSession;
    }

    public static boolean isShowDialogOnResume() {
        return showDialogOnResume;
    }

    public static void setShowDialogOnResume(boolean show) {
        showDialogOnResume = show;
    }

    public static void setDebugFlag(boolean debug) {
        debugFlag = debug;
    }

    /** Holds the job list adapter of the server screen. */
    public static class ConfigHolder {
        private static Object config;

        public static void setConfig(Object adapter) {
            config = adapter;
        }
    }
}
