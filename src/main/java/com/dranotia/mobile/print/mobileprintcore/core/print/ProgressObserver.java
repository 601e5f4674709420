/*
 * Forwards progress into a content provider row. Each time the observed ProgressObservable
 * notifies, its percent is written to the "progress" column of the given Uri with no selection, so
 * anything observing that Uri sees the new value.
 */
package com.dranotia.mobile.print.mobileprintcore.core.print;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import print.http.ProgressObservable;

import java.util.Observable;
import java.util.Observer;

public class ProgressObserver implements Observer {

    final Context context;
    final Uri uri;

    public ProgressObserver(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

	@Override
	public void update(Observable observable, Object data) {
        int progress = ((ProgressObservable) observable).getPercent();
        ContentValues values = new ContentValues();
        values.put("progress", progress);
        context.getContentResolver().update(uri, values, null, null);
	}

}
