/*
 * Routes analytics events and listener registrations from named origins to one shared
 * MeasurementApi. getInstance lazily builds that single connector and, for the default app,
 * forwards data-collection change events to the measurement object. logEvent and registerListener
 * both return early when b_2.d rejects the origin, and the listeners map holds at most one object
 * per origin.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.w2_2;
import com.google.firebase.analytics.connector.internal.b_2;
import com.google.firebase.analytics.connector.internal.d_2;
import com.google.firebase.analytics.connector.internal.f_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import core.CoreApp;
import core.DataCollectionChange;

import events.EventSubscriber;

import measurement.MeasurementApi;

public class AnalyticsConnectorImpl implements AnalyticsConnector {
    private static volatile AnalyticsConnector instance;
    final MeasurementApi appMeasurement;
    final Map listeners;

    AnalyticsConnectorImpl(MeasurementApi appMeasurement) {
        Preconditions.checkNotNull(appMeasurement);
        this.appMeasurement = appMeasurement;
        this.listeners = new ConcurrentHashMap();
    }

    public static AnalyticsConnector getInstance(CoreApp firebaseApp, Context context, EventSubscriber subscriber) {
        Preconditions.checkNotNull(firebaseApp);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(context.getApplicationContext());
        // Double-checked locking: only the first call builds the connector, so the arguments
        // matter only then. Later calls return the same object whatever app they pass, though the
        // null checks above still run every time.
        if (instance == null) {
            synchronized (AnalyticsConnectorImpl.class) {
                if (instance == null) {
                    Bundle bundle = new Bundle(1);
                    if (firebaseApp.isDefaultApp()) {
                        // Runnable::run delivers each event on the publishing thread. The handler
                        // takes the same class lock as creation, so a change published from
                        // another thread while the connector is being built waits until instance
                        // is assigned.
                        subscriber.subscribe(DataCollectionChange.class, Runnable::run, event -> {
                            boolean enabled = ((DataCollectionChange) event.getPayload()).enabled;
                            synchronized (AnalyticsConnectorImpl.class) {
                                ((AnalyticsConnectorImpl) Preconditions.checkNotNull(instance)).appMeasurement
                                        .setDataCollectionEnabled(enabled);
                            }
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.isDataCollectionDefaultEnabled());
                    }
                    instance = new AnalyticsConnectorImpl(w2_2.s(context, null, null, null, bundle).p());
                }
            }
        }
        return instance;
    }

    @Override
    public void logEvent(String origin, String name, Bundle params) {
        // A null params becomes an empty Bundle so the b_2 calls never see null. A non-null Bundle
        // is changed in place: for origin "clx" with name "_ae" the long "_r" is set to 1 before
        // forwarding.
        if (params == null) {
            params = new Bundle();
        }
        if (!b_2.d(origin)) {
            return;
        }
        if (!b_2.b(name, params)) {
            return;
        }
        if (b_2.a(origin, name, params)) {
            if ("clx".equals(origin) && "_ae".equals(name)) {
                params.putLong("_r", 1L);
            }
            this.appMeasurement.logEvent(origin, name, params);
        }
    }

    @Override
    public AnalyticsConnector.Registration registerListener(String origin, AnalyticsConnector.Listener listener) {
        Object registered;
        Preconditions.checkNotNull(listener);
        if (!b_2.d(origin)) {
            return null;
        }
        if (hasListener(origin)) {
            return null;
        }
        MeasurementApi appMeasurement = this.appMeasurement;
        if ("fiam".equals(origin)) {
            registered = new d_2(appMeasurement, listener);
        } else if ("clx".equals(origin)) {
            registered = new f_2(appMeasurement, listener);
        } else {
            registered = null;
        }
        // Null is returned, and nothing stored, when the origin already has a listener object or
        // is neither "fiam" nor "clx". On success the returned Registration is an empty anonymous
        // object.
        if (registered != null) {
            this.listeners.put(origin, registered);
            return new AnalyticsConnector.Registration() {};
        }
        return null;
    }

    private final boolean hasListener(String origin) {
        // isEmpty runs before the map lookups, so an empty origin reports no listener without
        // touching the map.
        return !origin.isEmpty() && this.listeners.containsKey(origin) && this.listeners.get(origin) != null;
    }
}
