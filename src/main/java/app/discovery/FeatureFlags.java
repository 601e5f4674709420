/*
 * Exposes the core library's AppConfig.Flags.enabled switch as a static call.
 */
package app.discovery;

import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;

public class FeatureFlags
{
	public static boolean isFlagEnabled()
	{
		return AppConfig.Flags.enabled;
	}
}
