/*
 * Turns a list of image files into a single PDF through a chain of callbacks. doWork checks the
 * input list and starts captureNext, which captures the file at pageIndex. pageCallback adds each
 * successful capture to imageList, moves pageIndex forward and calls captureNext again. When the
 * rotate extra is non-zero, rotateCallback first captures again with that rotation. After the last
 * file, convertImagesToPdf starts a PDF job, and pdfCallback reports the outcome to the
 * TaskCallback.
 */
package pdfconvert;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.capture.result.OperationResult;
import app.imaging2.CompletionCallback;
import app.imaging2.FileHelper;
import app.logging2.FileLogger;

import com.dranotia.imaging.mobile.api.CaptureOptions;
import com.dranotia.imaging.mobile.api.ImageCallback;
import com.dranotia.imaging.mobile.api.ImageDocument;
import com.dranotia.imaging.mobile.api.ImageResult;
import com.dranotia.imaging.mobile.api.ImagingJob;
import com.dranotia.imaging.mobile.api.PdfJobHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Converts image files to PDF using the Imaging Service
 */
public class ImageToPdfTask implements Task, CompletionCallback {
    private int pageCount = 1;
    private PdfJobHandler imagingManager;
    private boolean showLoadingUi = false;

    private Task.TaskCallback callback;
    private CompletionCallback self;
    private String outputName;
    private String outputDir;

    private WeakReference<Context> contextRef;
    private ArrayList<String> inputFiles;

    /**
     * Index of the input file currently being captured. Each task keeps its own.
     */
    private int pageIndex;
    /**
     * Holds the successful captures in input order; convertImagesToPdf turns them into one PDF.
     */
    private ImageDocument imageList;

    private FileHelper fileHelper;

    private Bundle tuningExtras;

    /**
     * Stays null until applyPdfOptions runs with non-null extras.
     */
    private Integer rotation;

    /**
     * Installed in place of pageCallback when the rotate extra is non-zero. A complete result is
     * captured a second time with that rotation and with pageCallback as its callback, so the
     * second pass does not come back here. An incomplete result goes straight to pageCallback.
     */
    private ImageCallback rotateCallback = new ImageCallback() {
        @Override
        public void onImage(ImageResult result) {
            if (result.isComplete() && rotation != null) {
                CaptureOptions options1 = imagingManager.createCaptureOptionsFromResult(result);
                options1.setRotate(rotation);
                options1.setCallback(pageCallback);
                imagingManager.startCapture(options1);
            } else {
                pageCallback.onImage(result);
            }
        }
    };

    /**
     * Ends one capture: a complete result is added to imageList, while a failed one is only logged
     * and skipped. pageIndex advances in both cases and captureNext continues, so one bad file
     * does not stop the run.
     */
    private ImageCallback pageCallback = new ImageCallback() {
        @Override
        public void onImage(ImageResult result) {
            String inputPath = inputFiles.get(pageIndex);
            if (result.isComplete()) {
                FileLogger.logPlain("PdfToPwgTask", "success : " + inputPath);
                imageList.addImage(result);
            } else {
                FileLogger.logPlain("PdfToPwgTask", "error : " + inputPath + " reason : " + result.statusStr);
            }
            pageIndex++;
            captureNext();
        }
    };
    /**
     * Reports the PDF job's outcome to the TaskCallback. Success needs a complete result with a
     * non-null document Uri, and any exception while filling jsonResult is turned into a failure
     * result.
     */
    private ImageCallback pdfCallback = new ImageCallback() {
        @Override
        public void onImage(ImageResult result) {
            if (result.isComplete()) {
                FileLogger.logPlain("PdfToPwgTask", "images to pdf conversion complete.");
                Uri pdfUri = result.getDocumentUri();
                if (pdfUri == null) {
                    FileLogger.logDebug("PdfToPwgTask", "error : pdf uri is NULL");
                    OperationResult failResult = new OperationResult();
                    failResult.setError("Processing failed");
                    callback.onResult(failResult);
                } else {
                    String[] files = { pdfUri.getPath()};
                    OperationResult opResult = new OperationResult();
                    try {
                        opResult.jsonResult.put("output_filenames", files);
                        // page_count is the number of input files, which also counts files whose
                        // capture failed.
                        opResult.jsonResult.put("page_count", inputFiles.size());
                        FileLogger.logPlain("PdfToPwgTask", " images to pdf conversion success");
                        callback.onResult(opResult);
                    } catch (Exception e) {
                        FileLogger.logDebug("PdfToPwgTask", "error : output filenames exception");
                        OperationResult failResult = new OperationResult();
                        failResult.setError("Processing failed");
                        callback.onResult(failResult);
                    }
                }
            } else {
                FileLogger.logDebug("PdfToPwgTask", "error : " + result.statusStr);
                OperationResult failResult = new OperationResult();
                failResult.setError("Processing failed");
                callback.onResult(failResult);
            }
            FileLogger.logPlain("PdfToPwgTask", "end of ImageToPdfTask");
        }
    };

    /**
     * Reads optional settings from the tuning extras; with null extras nothing changes and
     * rotation stays null. setIfNotEmpty skips empty strings, so only keys that were supplied
     * reach the options.
     */
    private void applyPdfOptions(CaptureOptions options, Bundle extras) {
        if (extras == null) {
            return;
        }
        String mediaSize = extras.getString("pdfMediaSize", "");
        String mediaBorder = extras.getString("pdfMediaBorder", "");
        String mediaOrientation = extras.getString("pdfMediaOrientation", "");
        String mediaOrigin = extras.getString("pdfMediaOrigin", "");
        String colorDepth = extras.getString("forceColorDepth", "");
        String pdfVersion = extras.getString("pdfVersion", "");
        String pdfTitle = extras.getString("pdfTitle", "");

        rotation = extras.getInt("rotate", 0);
        // Must run after captureNext has set pageCallback, because this replaces it for rotated
        // captures.
        if (rotation != 0) {
            options.setCallback(rotateCallback);
        }
        setIfNotEmpty(options, "pdfMediaSize", mediaSize);
        setIfNotEmpty(options, "pdfMediaBorder", mediaBorder);
        setIfNotEmpty(options, "pdfMediaOrientation", mediaOrientation);
        setIfNotEmpty(options, "pdfMediaOrigin", mediaOrigin);
        setIfNotEmpty(options, "forceColorDepth", colorDepth);
        setIfNotEmpty(options, "pdfVersion", pdfVersion);
        setIfNotEmpty(options, "pdfTitle", pdfTitle);

        // Defaults to the value captureNext already set, so an absent key leaves that setting as
        // it is and a supplied one overrides it.
        String physicalSize = extras.getString("imagePhysicalSize", "fromtile");
        setIfNotEmpty(options, "imagePhysicalSize", physicalSize);

    }

    /**
     * With no successful captures the task fails without starting a job. Otherwise the PDF is
     * written into the temp dir under outputName, and pdfCallback receives the result.
     */
    private void convertImagesToPdf() {
        if(imageList.getImageCount() > 0) {
            ImagingJob pdfJob = imagingManager.createImagingJob();
            pdfJob.setFormat("pdf");
            String cacheDir = fileHelper.getTempDir(contextRef.get());
            pdfJob.setAbsoluteOutputPath(fileHelper.buildPath(cacheDir,outputName, "pdf", true));
            pdfJob.setDisableFinalizeProgressDialog(true);
            pdfJob.addDocument(imageList);
            pdfJob.setCallback(pdfCallback);

            FileLogger.logPlain("PdfToPwgTask", "converting to pdf...");
            imagingManager.startJob(pdfJob);
        } else {
            OperationResult opResult = new OperationResult();
            opResult.setError("Processing failed");
            callback.onResult(opResult);
        }
    }

    /**
     * Captures the file at pageIndex; once pageIndex reaches the list size it moves on to PDF
     * conversion. With 3 inputs, captures run for indices 0, 1 and 2, and the fourth call
     * converts.
     */
    private void captureNext() {
        if(pageIndex < inputFiles.size()){
            String inputPath = inputFiles.get(pageIndex);
            CaptureOptions options = imagingManager.createCaptureOptions(inputPath);
            options.setCropEnabled(false);
            // Capture output goes to the cache dir, while the final PDF is written to the temp
            // dir.
            options.setCacheDir(outputDir);

            options.setType("photo");
            options.setTuningKey2("enableClean", "false");
            options.setTuningKey2("imagePhysicalSize", "fromtile");

            options.setCallback(pageCallback);
            applyPdfOptions(options, tuningExtras);

            FileLogger.logPlain("PdfToPwgTask", "capture index : " + pageIndex);
            imagingManager.startCapture(options);
        } else {
            FileLogger.logPlain("PdfToPwgTask", "capture is done.");
            convertImagesToPdf();
        }
    }

    /**
     * A missing INPUT_FILES extra leaves inputFiles null, which doWork reports as missing
     * parameters.
     */
    public ImageToPdfTask(Context context, Intent input,
                          PdfJobHandler jobManager, Task.TaskCallback callback) {
        this.contextRef = new WeakReference<>(context);
        this.imagingManager = jobManager;
        this.callback = callback;
        self = this;
        imageList = new ImageDocument();
        // Resets the index for this run.
        pageIndex = 0;
        inputFiles = input.getStringArrayListExtra("INPUT_FILES");
        pageCount = input.getIntExtra("NUM_OF_PAGES", 1);
        outputName = input.getStringExtra("OUTPUT_NAME");
        showLoadingUi = input.getBooleanExtra("SHOW_LOADING_UI", false);

        tuningExtras = input.getBundleExtra("EXTRA_TUNING_KEYS");

        if (fileHelper == null) {
            fileHelper = FileHelper.getInstance();
        }
        outputDir = fileHelper.getCacheDir(contextRef.get());
    }


    /**
     * value must be non-null; every caller passes Bundle.getString with a non-null default, which
     * returns that default for a missing or null entry.
     */
    private void setIfNotEmpty(CaptureOptions options, String key, String value) {
        if (!value.isEmpty()) {
            options.setTuningKey2(key, value);
        }
    }

    /**
     * A null list and an empty list fail with different messages. Otherwise onComplete runs and
     * the first capture starts the chain.
     */
    @Override
    public void doWork() {
        FileLogger.logPlain("PdfToPwgTask", "start ImageToPdfTask doWork()");
        if (inputFiles == null) {
            //missing parameters
            OperationResult opResult = new OperationResult();
            opResult.setError("Missing parameters");
            callback.onResult(opResult);
            return;
        } else if (inputFiles.isEmpty()) {
            //no input files
            OperationResult opResult = new OperationResult();
            opResult.setError("File cannot be opened");
            callback.onResult(opResult);
            return;
        }

        self.onComplete();
        captureNext();
    }

    /**
     * Calls Mrc.mrcVersion and discards both its result and any exception.
     */
    @Override
    public void onComplete() {
        try {
            com.dranotia.imaging.mrc.Mrc.mrcVersion();
        } catch (Exception e) {
        }
    }
}
