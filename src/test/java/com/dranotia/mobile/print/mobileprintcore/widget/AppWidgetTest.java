/*
 * Checks the home-screen AppWidget under Robolectric. A saved, connected IPP printer is made the
 * default, a widget is created from its layout, and its TextViews are read back after each
 * broadcast. The click action is then followed through the activity it starts, and through
 * forwardIntent, to the device screen with its widget bundle.
 */
package com.dranotia.mobile.print.mobileprintcore.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.TextView;

import com.dranotia.mobile.print.mobileprintcore.R;
import com.dranotia.mobile.print.mobileprintcore.activity.InitActivity;
import com.dranotia.mobile.print.mobileprintcore.activity.device.ManageDeviceActivity;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import app.printer.DefaultPrinters;
import app.printer.PrintServiceHelper;
import app.widget.WidgetIntentHandler;

/** The widget shows the default printer and the pending-job count; a click goes through InitActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppWidgetTest {

    @Test
    public void showsDefaultPrinterAndJobCountAndRoutesClicks() {
        Application app = RuntimeEnvironment.getApplication();
        // The service must be saved and connected before setDefaultPrinter, which is given the
        // current service.
        PrintServiceHelper.saveService("127.0.0.1", ServiceProvider.ProviderType.TYPE_IPP_DIRECT, "Office");
        PrintServiceHelper.connectCurrentService(app);
        DefaultPrinters.setDefaultPrinter(app, PrintServiceHelper.getCurrentService(), true);

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget runs the provider's update for the new id, so the printer name is already
        // in the view.
        int id = widgets.createWidget(AppWidget.class, R.layout.app_widget);
        assertEquals("Office", ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_printer)).getText().toString());

        AppWidget provider = (AppWidget) widgets.getAppWidgetProviderFor(id);
        // The action and extra key are literals, so they must match exactly what the widget reads.
        provider.onReceive(app, new Intent(app, AppWidget.class)
                .setAction("com.dranotia.mobile.print.mobileprintcore.widget.WidgetMgr.UPDATE_JOB_COUNT")
                .putExtra("EXTRA_JOB_COUNT", 3));
        assertEquals("3 pending jobs", ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_job_count)).getText().toString());

        provider.onReceive(app, new Intent(app, AppWidget.class).setAction(WidgetIntentHandler.CLICK));
        Intent init = shadowOf(app).getNextStartedActivity();
        assertEquals(InitActivity.class.getName(), init.getComponent().getClassName());
        // forwardIntent is handed the same Intent that started InitActivity and must start
        // ManageDeviceActivity with an EXTRA_WIDGET bundle.
        AppWidget.forwardIntent(app, init);
        Intent manage = shadowOf(app).getNextStartedActivity();
        assertEquals(ManageDeviceActivity.class.getName(), manage.getComponent().getClassName());
        assertNotNull(manage.getBundleExtra("EXTRA_WIDGET"));
    }
}
