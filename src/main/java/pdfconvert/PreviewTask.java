/*
 * Renders pages of a PDF to numbered JPG files. doWork resolves the input Uri to a path and reads
 * the page count into totalPages, treating -1 as unreadable. It then starts an imaging job for
 * pages 1 through n with this object as the callback. onImage ignores continue results and passes
 * errors straight on. For a final result it parses the JSON status, checks the job format and
 * reports the output file list together with totalPages.
 */
package pdfconvert;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.capture.result.OperationResult;
import app.imaging2.FileHelper;
import app.logging2.FileLogger;

import com.dranotia.imaging.mobile.api.ImageCallback;
import com.dranotia.imaging.mobile.api.ImageResult;
import com.dranotia.imaging.mobile.api.ImagingJob;
import com.dranotia.imaging.mobile.api.PdfJobHandler;
import com.dranotia.imaging.mrc.Mrc;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renders the pages of a PDF file to JPG preview images
 */
public class PreviewTask implements Task, ImageCallback {
    /**
     * Static, so every instance shares this count of continue results; it only feeds the log.
     */
    static int continueCount = 1;
    private int pageCount = 1;
    private boolean showLoadingUi = false;
    /**
     * -1 until doWork sets it from the document's page count; onImage reports it as page_count.
     */
    private int totalPages = -1;
    private WeakReference<Context> contextRef;
    private PdfJobHandler imagingManager;
    private Task.TaskCallback callback;
    private Uri inputUri;
    private String outputName;
    private FileHelper fileHelper;

    public PreviewTask(Context context, Intent input,
                       PdfJobHandler jobManager, Task.TaskCallback callback) {
        this.contextRef = new WeakReference<>(context);
        this.imagingManager = jobManager;
        this.callback = callback;
        inputUri = (Uri) input.getParcelableExtra("INPUT_FILE");
        pageCount = input.getIntExtra("NUM_OF_PAGES", 1);
        outputName = input.getStringExtra("OUTPUT_NAME");
        showLoadingUi = input.getBooleanExtra("SHOW_LOADING_UI", false);
        if (fileHelper == null) {
            fileHelper = FileHelper.getInstance();
        }
    }

    /**
     * An error result is passed to the callback as it is, which requires ImageResult to be an
     * OperationResult. Otherwise statusStr must hold JSON whose jobSettings.format is jpg or pwg.
     * The output file list parsed from it must also be non-empty for success.
     */
    @Override
    public void onImage(ImageResult result) {
        FileLogger.logPlain("PreviewTask", "AdvancedImagingCallback finished");
        if (result.isError()) {
            callback.onResult(result);
        } else {
            if (result.isContinue()) {
                FileLogger.logPlain("PreviewTask", "result continue: " + continueCount++);
                return;
            }
            try {
                if (result.statusStr != null) {
                    FileLogger.logPlain("PreviewTask", "result " + result.statusStr);
                    FileLogger.logPlain("PreviewTask", "parsing result...");
                    // Invalid JSON or a missing jobSettings object throws JSONException, which the
                    // catch below turns into a failure result.
                    JSONObject json = new JSONObject(result.statusStr);
                    String format = json.getJSONObject("jobSettings").optString("format", "");
                    if (!format.equalsIgnoreCase("jpg") && !format.equalsIgnoreCase("pwg")) {
                        OperationResult failResult = new OperationResult();
                        failResult.setError("Operation not supported");
                        callback.onResult(failResult);
                    } else {
                        String[] files = FileHelper.getInstance().parseOutputFiles(json);
                        if (files.length > 0) {
                            OperationResult opResult = new OperationResult();
                            opResult.jsonResult.put("output_filenames", files);
                            opResult.jsonResult.put("page_count", totalPages);
                            callback.onResult(opResult);
                        } else {
                            OperationResult failResult = new OperationResult();
                            failResult.setError("Processing failed");
                            callback.onResult(failResult);
                        }
                    }
                } else {
                    OperationResult failResult = new OperationResult();
                    failResult.setError("Processing failed");
                    callback.onResult(failResult);
                }
            } catch (JSONException e) {
                OperationResult failResult = new OperationResult();
                failResult.setError("Processing failed");
                callback.onResult(failResult);
            }
        }
    }

    /**
     * The job renders the pages from createPageNums to JPG. It gets one numbered output name per
     * page, built from outputName or "preview" in the temp dir, and reports to onImage.
     */
    @Override
    public void doWork() {
        FileLogger.logPlain("PreviewTask", "start processPdf");
        if (inputUri == null) {
            //missing parameters
            OperationResult opResult = new OperationResult();
            opResult.setError("Missing parameters");
            callback.onResult(opResult);
            return;
        }
        FileLogger.logPlain("PreviewTask", "mrc version = " + Mrc.mrcVersion());
        String sourcePath = fileHelper.resolvePath(contextRef.get(), inputUri);
        String outputDir = fileHelper.getTempDir(contextRef.get());
        FileLogger.logPlain("PreviewTask", "pdf source" + sourcePath);
        totalPages = imagingManager.getPdfPageCount(sourcePath);
        FileLogger.logPlain("PreviewTask", "page count = " + totalPages);
        if (totalPages == -1) {
            OperationResult opResult = new OperationResult();
            opResult.setError("File cannot be opened");
            callback.onResult(opResult);
            return;
        }
        ImagingJob previewJob = imagingManager.createImagingJob();
        FileLogger.logPlain("PreviewTask", "pdf preview request");
        // With NUM_OF_PAGES absent, pageCount is 1 and only page 1 is rendered.
        int[] pages = createPageNums(sourcePath, pageCount);
        previewJob.setFormat("jpg");
        String name = outputName == null ? "preview" : outputName;
        String destPath = fileHelper.buildPath(outputDir, name, "jpg", false);
        previewJob.setPdfParseOutputFilenames(fileHelper.buildNumberedNames(destPath, ".jpg", pages.length));
        previewJob.setPdfParsePageNums(pages);
        previewJob.setPdfParsingEnabled(true);
        FileLogger.logPlain("PreviewTask", "processPdf: pdf dest" + destPath);
        // The finalize progress dialog is shown only when SHOW_LOADING_UI was true.
        previewJob.setDisableFinalizeProgressDialog(!showLoadingUi);
        previewJob.setPdfSrcFilename(sourcePath);
        previewJob.setCallback(this);
        imagingManager.startJob(previewJob);
        FileLogger.logPlain("PreviewTask", "end processPdf");
    }

    /**
     * Returns the 1-based page numbers 1 through count, so a 4-page result is [1, 2, 3, 4]. If the
     * page-count lookup returns -1, new int[-1] throws NegativeArraySizeException.
     */
    public int[] createPageNums(String sourcePath, int count) {
        // without a requested page count, preview every page of the document
        if (count <= 0) {
            count = imagingManager.getPdfPageCount(sourcePath);
        }
        FileLogger.logPlain("PreviewTask", "createPageNums: " + count);
        int[] pages = new int[count];
        for (int i = 0; i < count; i++) {
            pages[i] = i + 1;
        }
        return pages;
    }
}
