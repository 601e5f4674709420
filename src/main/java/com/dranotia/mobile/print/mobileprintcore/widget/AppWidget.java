/*
 * Receives home-screen widget broadcasts and hands them to one WidgetIntentHandler kept in a
 * static field, so every receiver instance and forwardIntent share it. The handler is created
 * lazily under a lock on first use and discarded when the last widget is removed. Click actions
 * open an activity; all other broadcasts go to the handler and then to the standard
 * AppWidgetProvider dispatch.
 */
package com.dranotia.mobile.print.mobileprintcore.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import app.printer.PrintIntents;

import app.widget.WidgetIntentHandler;

/**
 * App Widget.
 * <p>
 * Forwards widget events to a shared {@link WidgetIntentHandler}.
 *
 */
public class AppWidget extends AppWidgetProvider {



    /**
     * Shared by all entry points; it is null until the first event and again after onDisabled.
     */
    private static WidgetIntentHandler widgetManager;

    /**
     * lock.
     */
    private static final Object lock = new Object();

    /**
     * forward intent.
     *
     * @param context context
     * @param intent  intent
     */
    public static void forwardIntent( final Context context, final Intent intent) {

        // The lock covers only creation, so two threads cannot build separate handlers; the call
        // below runs outside it.
        synchronized (lock) {
            if (widgetManager == null) {
                widgetManager = new WidgetIntentHandler();
            }
        }
        widgetManager.handleClickIntent(context, intent);
    }

    /**
     * {@link AppWidgetProvider#onDisabled(Context)}.
     *
     * @param context context
     */
    @Override
    public void onDisabled( final Context context) {
        // The handler is notified first, then cleared so that a later event builds a fresh one.
        widgetManager.handleWidgetDisabled(context);
        synchronized (lock) {
            widgetManager = null;
        }
    }

    /**
     * {@link AppWidgetProvider#onReceive(Context, Intent)}.
     *
     * @param context context
     * @param intent  intent
     */
    @Override
    public void onReceive( final Context context, final Intent intent) {

        synchronized (lock) {
            if (widgetManager == null) {
                widgetManager = new WidgetIntentHandler();
            }
        }

        if (widgetManager.isClickAction(intent)) {
            // start the activity for the click action
            Intent i = PrintIntents.widgetInitIntent(context, intent);
            context.startActivity(i);
        } else {
            widgetManager.handleWidgetIntent(context, intent);
            // After the handler runs, super dispatches update and disabled broadcasts to onUpdate
            // and onDisabled.
            super.onReceive(context, intent);
        }
    }

    /**
     * {@link AppWidgetProvider#onUpdate(Context, AppWidgetManager, int[])}.
     *
     * @param context          context
     * @param appWidgetManager app widget mgr
     * @param appWidgetIds     appWidgetIds
     */
    @Override
    public void onUpdate( final Context context,
                          final AppWidgetManager appWidgetManager,
                          final int[] appWidgetIds) {

        synchronized (lock) {
            if (widgetManager == null) {
                widgetManager = new WidgetIntentHandler();
            }
        }

        widgetManager.updateWidgets(context, appWidgetManager, appWidgetIds);

    }

}
