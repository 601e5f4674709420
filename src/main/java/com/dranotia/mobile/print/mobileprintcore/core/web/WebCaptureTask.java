/*
 * Captures a web page as a series of bitmap clips on a background thread and hands the assembled
 * WebPageCapture to a Callback. captureWebView zooms out and scrolls to the top, then loops: it
 * scrolls one view height further, grabs the drawing cache, crops the overlap and adds the clip,
 * until scrolling stops, the task is cancelled or a failure is recorded. WebView calls are posted
 * with runOnUiThread while the worker waits on the shared latch field. Each helper replaces that
 * latch, so helpers must run one at a time on the worker. setCallback must be called before
 * execute, since onPostExecute picks the callback from lastError and lastException.
 */
package com.dranotia.mobile.print.mobileprintcore.core.web;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

public class WebCaptureTask extends AsyncTask<Integer, Void, WebPageCapture> {
	
	private static final String TAG = WebCaptureTask.class.getName();

	/**
	 * When the task finishes without being cancelled, exactly one method is called: onFatal for an
	 * Error such as OutOfMemoryError, onError for an Exception, otherwise onSuccess.
	 */
	public interface Callback {
		public void onSuccess(WebPageCapture webPageCapture);
		public void onError(Exception e);
		public void onFatal(Error e);
	}
	
	private Callback callback;
	/**
	 * Set from the first execute argument; passed to WebPageCapture and used in the closing log
	 * check.
	 */
	private int pagesPerScreen = 0;
	private Exception lastException = null;
	private Error lastError = null;
	
	private WebView webView;
	/**
	 * Written by the UI runnable in getContentEnd and read by the worker after the latch wait.
	 */
	private int pendingCount;
	private CountDownLatch latch;
	private boolean canScroll = false;
	private Bitmap capturedBitmap = null;
	private Activity activity = null;
	private Point viewSize;
	
	private String currentHost = null;
	private ScrollState scrollState = new ScrollState();
	private WebPageCapture result = null;
	/**
	 * View bottom seen at the last check in canScrollFurther; if it has not changed, the previous
	 * scroll did not move the view.
	 */
	private int lastScrollPosition = 0;
	private String clipboardLabel = "Clipboard"; // Default label
	private int margin = 9;
	/**
	 * True until the first clip is captured; while it is set, scrollAndWait leaves the view in
	 * place, so the first clip starts at the top.
	 */
	private boolean capturing;
	
	public void setClipboardLabel(String clipboardLabel){
	    this.clipboardLabel = clipboardLabel;
	}
	
    public WebCaptureTask(Activity activity, WebView webView, Point viewSize) {
    	this.activity = activity;
    	this.webView = webView;
        this.viewSize = viewSize;
    }

    public WebCaptureTask(Activity activity, WebView webView, Point viewSize, int margin) {
    	this.activity = activity;
    	this.webView = webView;
        this.viewSize = viewSize;
        this.margin = margin;
    }

    public void setCallback(Callback callback) {
    	this.callback = callback;
    }

    @Override 
    protected void onPostExecute(WebPageCapture result) {
    	if (lastError != null) {
    		callback.onFatal(lastError);
    	} else if (lastException != null) {
    		callback.onError(lastException);
    	} else {
    		callback.onSuccess(this.result);
    	}
    }
    
    @Override
    protected WebPageCapture doInBackground(Integer... params) {
    	// The first argument must be present, otherwise an ArrayIndexOutOfBoundsException is
    	// thrown.
    	pagesPerScreen = params[0];
    	lastError = null;
    	lastException = null;
    	result = captureWebView();
        return result;
    }
    
    private void scrollAndWait() {
    	latch = new CountDownLatch(1);
    	// The next clip starts one pixel past the current view bottom; for example, scrollY 0 and
    	// height 800 give bottom 799 and start 800.
    	int scrollStartIndex = scrollState.getViewBottom() + 1;
    	int lastFit = scrollState.getLastFit();

    	if(  !capturing ) {

	    	// Near the end the view only scrolls to the last position that still fills it; for
	    	// example, content end 2099 and height 800 give lastFit 1300, so a start of 1600
	    	// scrolls to 1300.
	    	if( ( scrollStartIndex > lastFit ) ) {
	    		Log.d(TAG, "The new scollstartIndex ["+scrollStartIndex+"] is higher than the last fit ["+ lastFit +"]");
	    		scrollToOnUi(0, lastFit);
	    	}
	    	else {
	    		scrollToOnUi(0, scrollStartIndex);
	    	}
	    	// Keep the unclamped start so the overlap is cropped from the top
	    	scrollState.scrollStart = scrollStartIndex;
    	}

    	latch.countDown();
    	try {
    		latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }
    
    protected enum CropMode { FROM_TOP, FROM_BOTTOM, NO_CROPPING }
    
    private class CropParams
    {
		public CropParams() { 
			cropMode = CropMode.NO_CROPPING; 
			fromOffset = 0;
			toOffset = 0;
		}
		public CropMode cropMode;
		public int fromOffset;
		public int toOffset;
    }
    
    /**
     * Chooses how to trim the current clip by comparing the actual scrollY with the intended
     * scrollStart. If the scroll was clamped, the top is cut by the difference, the part already
     * in the previous clip; for example, scrollStart 1600 and scrollY 1300 cut 300 rows. An exact
     * scroll cuts the bottom only when the view extends past the content end.
     */
    private CropParams computeCropParams() {
    	int scrollY = scrollState.getScrollY();
    	int viewBottom = scrollState.getViewBottom();
    	int viewableContent = scrollState.getContentEnd();

    	CropParams cropParams = new CropParams();

    	cropParams.cropMode = CropMode.NO_CROPPING;
    	cropParams.fromOffset = scrollState.getScrollDelta();
    	// When the view bottom is past the content end, this is the overshoot; for example, bottom
    	// 2199 and content end 2099 cut 100 rows.
    	cropParams.toOffset = scrollState.getRemainingPages();

		if (scrollY < scrollState.scrollStart) {
			cropParams.cropMode = CropMode.FROM_TOP;
		} else if (scrollY == scrollState.scrollStart){
			if (viewBottom <= viewableContent) {
				cropParams.cropMode = CropMode.NO_CROPPING;
			} else if (viewBottom > viewableContent) {
				cropParams.cropMode = CropMode.FROM_BOTTOM;
			}
		} else if (scrollY > scrollState.scrollStart) {
			cropParams.cropMode = CropMode.NO_CROPPING;
		}
		
		return cropParams;
    }
    
    /**
     * Check if the web view can scroll further by comparing the last position and the new one.
     */
    private boolean canScrollFurther() {
    	// Scrolling continues only if the view bottom moved since the last check and more than 2
    	// pixels of content remain below it, with the content end clamped to 199999. For example,
    	// bottom 1599 and end 2099 leave 500, so the answer is yes; the same bottom seen again
    	// gives no.
    	latch = new CountDownLatch(1);
    	int viewableContent = scrollState.getContentEnd();
    	if(viewableContent > 199999) {
    		Log.d("###", "webPageEndIndex("+ viewableContent +") exceeds the max web page end index which is 199999");
    	}
    	viewableContent = viewableContent>=199999?199999 : viewableContent;
    	int newScrollingPosition = scrollState.getViewBottom();

    	if( ((lastScrollPosition != newScrollingPosition) && ((viewableContent - newScrollingPosition) > 2)) ) {


    		lastScrollPosition = newScrollingPosition;

    		if( lastScrollPosition >= viewableContent ){
    			Log.d(TAG, "canWeScroll: NO");

    			canScroll = false;
    		}
    		else{
    			Log.d(TAG, "canWeScroll: YES");

    			canScroll = true;
    		}
    	}
    	else {
    		canScroll = false;
    	}
    	latch.countDown();
    	try {
    		latch.await();
    	} catch (InterruptedException e) {
    		e.printStackTrace();
    		canScroll = false;
    	}
    	return canScroll;
    }
    
    private Bitmap padBitmap(Bitmap cropped, int pad) {
    	// Draws the clip at the top of a white bitmap of the given height and the same width; for
    	// example, a 500 px clip padded to 800 gets 300 white rows below it.
    	Bitmap newBitmap = Bitmap.createBitmap(cropped.getWidth(), pad, cropped.getConfig());
    	newBitmap.eraseColor(Color.WHITE);
    	Canvas canvas = new Canvas(newBitmap);
    	canvas.drawBitmap(cropped, 0, 0, null);
    	return newBitmap;
    }
    
    private Bitmap cropBitmap(Bitmap raw, int clipNumber) throws FileNotFoundException {
		Bitmap cropped = raw;
		CropParams cp = computeCropParams();
		Log.d(TAG, "DifferenceStart: " + cp.fromOffset);
		Log.d(TAG, "DifferenceEnd: " + cp.toOffset);
		if (cp.cropMode == CropMode.FROM_TOP) {
			if (cp.fromOffset != 0) {
				Log.d(TAG, "Crop from Top1: " + cp.fromOffset);
				Log.d(TAG, "bitmap h: " + raw.getHeight());
				Log.d(TAG, "bitmap w: " + raw.getWidth());
				// If the offset is not smaller than the bitmap height, nothing is cut and the raw
				// clip is padded.
				if( (raw.getHeight() - cp.fromOffset) > 0  ) {
					cropped = Bitmap.createBitmap(raw, 0, cp.fromOffset, raw.getWidth(), raw.getHeight() - cp.fromOffset);
				}
				cropped = padBitmap(cropped, webView.getMeasuredHeight());
			} else {
				Log.d(TAG, "Crop from Top2: " + cp.fromOffset);
			}
		} else if (cp.cropMode == CropMode.FROM_BOTTOM) {
			Log.d(TAG, "Crop from Bottom: " + cp.toOffset);

			// Keeps the top rows. A toOffset not less than the height makes createBitmap throw,
			// and the capture loop records that as lastException.
			cropped = Bitmap.createBitmap(raw, 0, 0, raw.getWidth(), raw.getHeight() - cp.toOffset);
		} else {
			Log.d(TAG, "No Cropping");
		}
		return cropped;
    }

    /**
     * Scroll geometry in screen pixels; scrollStart is the position the last scroll aimed for.
     * getContentEnd waits for the UI thread, while the other getters read the WebView on the
     * calling thread.
     */
    private class ScrollState {
    	
    	public int scrollStart = 0;
    	
    	public ScrollState() {
    	
    	}
    	
    	public void reset() {
    	}
    	
    	public int getRemainingPages() {
    		// Otherwise it is the gap between the intended bottom, scrollStart plus height minus
    		// one, and the actual view bottom.
    		return ( getViewBottom() >= getContentEnd() ?  Math.abs(getViewBottom() - getContentEnd()) : Math.abs( getScrollBottom() - getViewBottom() ));
    	}
    	
    	/**
    	 * 
    	 * @return the content end height in pixels which is about the maximum you can scroll
    	 */
    	public int getContentEnd() {
    		latch = new CountDownLatch(1);
			activity.runOnUiThread( 
	    			new Runnable() {
	    				@Override
	    				public void run() {
	    					// Content height is scaled to screen pixels with one subtracted first;
	    					// for example, height 1400 at scale 1.5 gives floor(2098.5) = 2098.
	    					pendingCount = (int) Math.floor((webView.getContentHeight() - 1) * webView.getScale());
	    					latch.countDown();
	    				}
	    			}
			);
			try {
				latch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	    	return pendingCount;
    	}
    	
    	/**
    	 * Gets the number of pixels between the scroll start and the current scroll position.
    	 */
    	public int getScrollDelta() {
    		return Math.abs(scrollStart - getScrollY());
    	}
    	
    	public int getViewHeight() {
    		return webView.getMeasuredHeight();
    	}
    	
    	public int getScrollBottom() {
	    	return (scrollState.scrollStart + getViewHeight()) - 1;
    	}
    	
    	/**
    	 * Returns the scroll position at which the view shows the end of the content
    	 */
    	public int getLastFit() {
    		// For example, content end 2099 and view height 800 give 1300, where the view bottom
    		// lands on 2099.
    		return getContentEnd() - getViewHeight() + 1;
    	}
    	
    	public int getViewBottom() {
    		// Last visible pixel row; for example, scrollY 800 and height 800 give 1599.
    		return webView.getScrollY() + webView.getMeasuredHeight() - 1;
    	}
    	
    	public int getScrollY() {
    		return webView.getScrollY();
    	}
    }

    private String currentHostName() {
    	// Also returns null when the URL has no host part.
    	if (webView != null && webView.getUrl() != null) {
	    	String host = Uri.parse(webView.getUrl()).getHost();
	    	// Rectify the host for display
	    	if (host != null && host.startsWith("www.")) {
	    		host  = host.substring(4); // Remove the prefix
	    	}
	    	return host;
    	}
    	
    	return null;
    }
    
    private Bitmap drawCache(){
    	// Runs on the UI thread. It destroys and rebuilds the drawing cache so that the bitmap
    	// shows the current scroll position.
    	webView.freeMemory();
    	webView.clearCache(false);
    	webView.destroyDrawingCache();
    	webView.buildDrawingCache(true);
    	return webView.getDrawingCache(false);
    }
    
    private WebPageCapture captureWebView() {
    	int pageCount = 0;
    	
    	if (webView == null) {
    		return null;
    	}
    	
    	try {
			Thread.sleep(2 * 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	WebPageCapture result = null;
		Log.d(getClass().getName(), "Attempting to capture WebView by drawing cache.");

		lastError = null;
		lastException = null;
		// Ten zoom-out steps, as far as the WebView allows; the loop repeats this before each
		// clip.
		zoomOutOnUi(10);
		scrollToOnUi(0, 0);
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.setVerticalScrollBarEnabled(false);
				webView.setHorizontalScrollBarEnabled(false);
			}
		});
		
    	// The label is fetched on the UI thread before capture starts.
    	result = new WebPageCapture(getHostLabel(), pagesPerScreen, viewSize.y, viewSize.x);

		result.setMargin(margin);
		result.cleanup(activity); // Clean up then capture
	    // Start capture
		
    	Log.d(TAG, "y = " + viewSize.y);
    	Log.d(TAG, "x = " + viewSize.x);
	    
	    capturing = true;
	    
	    do
	    {
	    	try {

	    		zoomOutOnUi(10);
    			scrollAndWait();

		   		Bitmap bitmap = getDrawingCacheOnUi();
		    	
		    	Log.d(TAG, "getWebViewDrawingCacheCapture-#: " + pageCount);
		   		if(bitmap!=null) {

	    			scrollState.reset();

	    			Bitmap cropped = cropBitmap(bitmap, pageCount);

		    		result.addWebClip(cropped, activity);
		   			cropped.recycle();
		    		
		   			this.capturing = false;

		   			pageCount++;

		   		}
		   			    			
				} catch (IOException ioe) {
	    		// Any failure throws away the partial result and its clips through cleanup, and
	    		// the loop condition then ends the capture.
	    		lastException = ioe;
	    		result.cleanup(activity);
	    		result = null;
	    		ioe.printStackTrace();
	    	} catch (Exception ex) {
	    		lastException = ex;
	    		result.cleanup(activity);
	    		result = null;
	    		ex.printStackTrace();
	    	} catch (OutOfMemoryError ome) {
	    		lastError = ome;
	    		result.cleanup(activity);
	    		result = null;
	    		ome.printStackTrace();
	    	}
	    } while (
	    			!isCancelled() && 
	    			canScrollFurther() &&
	    			lastError == null && 
	    			lastException == null
	    	  );
	    
	    // Only logs; for example, 7 clips at 3 per screen log B3.
	    if ( (pagesPerScreen != 0) && ((pageCount % pagesPerScreen) != 0) && ( pageCount > pagesPerScreen) ){
	    	Log.d(TAG, "Captured page B" + ((pageCount / pagesPerScreen) + 1) );
	    }

	    // The drawing cache is dropped and disabled, and the page is scrolled back to the top
	    // before the result is returned.
	    clearDrawingCache();
	    
	    scrollToOnUi(0, 0);

	    // Sleep for 1 second
	    try {
	    	Thread.sleep(1000);
	    } catch (InterruptedException e) {
	    	e.printStackTrace();
	    }
		return result;
    }
    
    /**
     * Retrieves the host label of the current page, or the clipboard label if there is none
     */
    private String getHostLabel() {
    	latch = new CountDownLatch(1);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				currentHost = currentHostName();
				if (currentHost == null) {
					currentHost = clipboardLabel; // Fall back to the clipboard label
				}
				latch.countDown();
			}
		});
		// If interrupted while waiting, the label becomes the empty string.
		try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
			currentHost = "";
		}
		return currentHost;    	
    }
    
    private void clearDrawingCache() {
    	latch = new CountDownLatch(1);
		activity.runOnUiThread(
  			new Runnable() {
  				public void run() {
  					if (webView != null) {
  						webView.destroyDrawingCache();
  						webView.setDrawingCacheEnabled(false);
  					}
  					latch.countDown();
  					} 
  					
  					} 
			);

		try {
			latch.await();	
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    	
    }

    /**
     * Returns null when the view is gone or the wait is interrupted; the capture loop then adds no
     * clip on that pass.
     */
    private Bitmap getDrawingCacheOnUi(){
    	latch = new CountDownLatch(1);
		activity.runOnUiThread(
  			new Runnable() {
  				public void run() {
  					if (webView != null) {
  						capturedBitmap = drawCache();
  					} else {
  						capturedBitmap = null;
  					}
  					latch.countDown();
  					} 
  					} 
			);

		try {
			latch.await();	
		} catch (InterruptedException e) {
			e.printStackTrace();
			capturedBitmap = null;
		}
		return capturedBitmap;
    }
    
    /**
     * Blocks the worker until scrollTo has run on the UI thread, so later scroll reads see the new
     * position.
     */
    private void scrollToOnUi(final int x, final int y){
    	latch = new CountDownLatch(1);
		activity.runOnUiThread(
  			new Runnable() {
  				public void run() {
  					if (webView != null) { webView.scrollTo(x, y); }
  					latch.countDown();
  					} 
  					} 
			);

		try {
			latch.await();	
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }
    
    private void zoomOutOnUi(final int repeat){
    	latch = new CountDownLatch(1);
		activity.runOnUiThread(
  			new Runnable() {
  				public void run() {
  					if (webView != null) {
  						for (int i = 0; i < repeat; i++) {
  							webView.zoomOut();
  						}
  					}
  					latch.countDown();
  					} 
  					} 
			);

		try {
			latch.await();	
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }
}
