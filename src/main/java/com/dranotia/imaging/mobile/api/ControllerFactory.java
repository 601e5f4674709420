package com.dranotia.imaging.mobile.api;

import app.capture.result.ActivityLauncher;

/**
 * Factory to create controller instances.
 */
public interface ControllerFactory {
	/**
	 * Create a controller instance for a specific Activity
	 * @param activity the activity which the controller initially is related to
	 * @return the controller
	 */
    PdfJobHandler createController(ActivityLauncher activity);
}
