/*
 * Forwards the config service's processing-started and processing-done broadcasts to one optional
 * listener. The whole intent is passed on so the listener can read the error extras, and other
 * actions are ignored.
 */
package com.dranotia.mobile.print.mobileprintcore.core.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConfigResponseReceiver extends BroadcastReceiver {
	
    private Listener listener;
    
    public interface Listener {
        void onProcessingDone(Intent state);
        void onProcessingStarted(Intent state);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A switch on a null String throws NullPointerException, so an intent with no action fails
        // here.
        switch (action) {
        case "com.dranotia.mobile.print.intent.ACTION_PROCESSING_STARTED":
        	if (listener != null)
        		listener.onProcessingStarted(intent);
        	break;
        case "com.dranotia.mobile.print.intent.ACTION_PROCESSING_DONE":
        	if (listener != null)
        		listener.onProcessingDone(intent);
        	break;
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
