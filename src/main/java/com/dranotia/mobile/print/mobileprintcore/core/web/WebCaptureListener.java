/*
 * Callbacks for the lifecycle of a web page capture: start, error, exception, completed result,
 * finish.
 */
package com.dranotia.mobile.print.mobileprintcore.core.web;

public interface WebCaptureListener
{
	public void onCaptureStarted();

	public void onError(Error e);

	public void onException(Exception e);

	public void onComplete(WebPageCapture capture);

	public void onFinish();
}
