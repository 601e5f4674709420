/*
 * Returns a BasicDuplexSpinner when the service provider's type is TYPE_LSP_PREMISE, and a
 * PrinterDuplexSpinner for every other provider type.
 */
package com.dranotia.print.plugin.activity;

import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;

import app.printui.BasicDuplexSpinner;
import app.printui.DuplexSpinner;
import app.printui.PrinterDuplexSpinner;

class PluginServiceFactory
{
	public static DuplexSpinner create(ServiceProvider serviceProvider)
	{
		if (serviceProvider.getType() == ServiceProvider.ProviderType.TYPE_LSP_PREMISE)
		{
			return new BasicDuplexSpinner();
		}
		else
		{
			return new PrinterDuplexSpinner();
		}
	}
}
