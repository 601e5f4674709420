/*
 * Routes imaging commands through one command handler and sends the final result to a single
 * callback. startCapture and startJob each record their request as the only pending one and pass
 * the handler's first result to deliver. onActivityResult feeds later results from the activity
 * chain into deliver. deliver waits while a result says to continue; otherwise it clears the
 * pending state and calls at most one callback, so a result that arrives with nothing pending
 * calls nothing. The DisklessSaver side keeps the last JPEG passed to save, and the PDF helpers
 * pass straight through to PdfUtils.
 */
package com.dranotia.imaging.mobile.api;

import android.content.Intent;

import com.dranotia.imaging.mobile.activities.ImagingCommandHandler;
import com.dranotia.imaging.mrc.PdfPageInfo;
import com.dranotia.imaging.mrc.PdfToPDLAdvancedParams;
import com.dranotia.imaging.mrc.PdfUtils;

import app.capture.result.ActivityLauncher;
import app.capture.result.OperationResult;
import captureui.DisklessSaver;

/**
 * The imaging controller: runs capture and convert commands through {@link ImagingCommandHandler}
 * and hands the result, once the activity chain has finished, to the callback of the request.
 */
public class PdfJobHandler implements DisklessSaver {
    private final ImagingCommandHandler handler;
    /**
     * At most one of pendingCapture and pendingJob is set: each start method nulls the other, and
     * deliver clears both once a result is final.
     */
    private CaptureOptions pendingCapture;
    private ImagingJob pendingJob;
    private byte[] transaction;
    /**
     * Attached only to results for a capture's data callback; deliver does not clear it, so it
     * stays until it is set again.
     */
    private byte[] documentBytes;

    public PdfJobHandler(ActivityLauncher launcher) {
        handler = new ImagingCommandHandler(launcher);
    }

    public void setListener(ActivityLauncher launcher) {
        // Rebinds the existing command handler instead of building a new one, so a pending request
        // stays in place.
        handler.setActivityHost(launcher);
    }

    /** A capture from the image file at the given path. */
    public CaptureOptions createCaptureOptions(String path) {
        CaptureOptions options = new CaptureOptions();
        options.setUriSource(path);
        return options;
    }

    /** A new pass over an image that an earlier capture returned. */
    public CaptureOptions createCaptureOptionsFromResult(ImageResult image) {
        CaptureOptions options = new CaptureOptions();
        options.setHandleSource(image);
        return options;
    }

    public ImagingJob createImagingJob() {
        return new ImagingJob();
    }

    public void startCapture(CaptureOptions options) {
        pendingCapture = options;
        pendingJob = null;
        // The handler may finish at once or report that it continues; in that case the callback
        // fires later, from onActivityResult.
        deliver(handler.execute2("capture", options.getArgs2()));
    }

    public void startJob(ImagingJob job) {
        pendingJob = job;
        pendingCapture = null;
        deliver(handler.execute2("convert", job.getJob2()));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        deliver(handler.onActivityResult(requestCode, resultCode, data));
    }

    private void deliver(OperationResult result) {
        // A continuing result means the activity chain is still running, so the pending request
        // must stay for the later result.
        if (result.isContinue())
            return;
        CaptureOptions capture = pendingCapture;
        ImagingJob job = pendingJob;
        // Cleared before any callback runs, so a callback that starts a new request keeps its own
        // pending state instead of having it wiped afterwards.
        pendingCapture = null;
        pendingJob = null;
        // Precedence: the capture's document callback, then its data callback, then its image
        // callback, then the job's callback; only the first one set is called.
        if (capture != null && capture.getDocumentCallback() != null) {
            ImageDocument document = new ImageDocument();
            // At least one image is added even when imageCount is 0; an imageCount of 3 gives
            // images 0, 1 and 2.
            for (int i = 0; i < Math.max(1, result.imageCount); i++)
                document.addImage(new ImageResult(result, i));
            capture.getDocumentCallback().onDocument(document);
        } else if (capture != null && capture.getDataCallback() != null) {
            ImageDataResult dataResult = new ImageDataResult(result, 0);
            dataResult.setData(documentBytes);
            capture.getDataCallback().onImageData(dataResult);
        } else if (capture != null && capture.getCallback() != null) {
            capture.getCallback().onImage(new ImageResult(result, 0));
        } else if (job != null && job.getCallback() != null) {
            job.getCallback().onImage(new ImageResult(result, 0));
        }
    }

    /** Keeps the JPEG of a diskless capture for the background processing. */
    @Override
    public void save(byte[] jpeg) {
        transaction = jpeg;
    }

    public byte[] getTransaction() {
        return transaction;
    }

    public void setDocumentBytes(byte[] bytes) {
        documentBytes = bytes;
    }

    public static int convertToPwg(PdfToPDLAdvancedParams params) {
        return PdfUtils.convertToPwgAdvancedJob(params);
    }

    public int getPdfPageCount(String path) {
        return PdfUtils.getPdfPageCount(path, null);
    }

    public PdfPageInfo[] getPdfPageInfos(String path, String ownerPassword) {
        return PdfUtils.getPdfPageInfos(path, ownerPassword);
    }
}
