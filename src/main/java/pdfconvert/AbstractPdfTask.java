/*
 * Converts a PDF into another format in one synchronous run. execute asks the job handler for the
 * input's page count and stops early if there are no pages. Otherwise it builds one
 * PdfToPDLAdvancedParams from the ConversionParams and hands it to apply, which a subclass
 * supplies. checkResult, also from the subclass, turns the integer that apply returns into a
 * boolean. pageParamMap is the state shared inside createParams: buildPageParams fills it, and
 * applyPageIds reads it later in the same call.
 */
package pdfconvert;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import app.imaging2.CompletionCallback;
import app.imaging2.ConversionParams;
import app.imaging2.PaperSize;
import app.imaging2.PdfOptionsHandler;
import app.logging2.FileLogger;

import com.dranotia.imaging.mobile.api.PdfJobHandler;
import com.dranotia.imaging.mrc.PdfPageInfo;
import com.dranotia.imaging.mrc.PdfResources;
import com.dranotia.imaging.mrc.PdfToPDLAdvancedParams;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractPdfTask implements Executable, CompletionCallback, PdfOptionsHandler {
    private WeakReference<Context> contextRef;
    private PdfJobHandler imagingManager;
    private ConversionParams request;
    /**
     * self and jobRunner both hold this instance, set in the constructor; execute calls onComplete
     * and apply through them rather than directly.
     */
    private CompletionCallback self;
    private PdfOptionsHandler jobRunner;
    private int pageCount = 0;
    /**
     * Maps the 1-based position within the page selection to the source page number.
     * buildPageParams fills it and applyPageIds reads it.
     */
    private HashMap<Integer, Integer> pageParamMap = new HashMap<Integer, Integer>();

    private boolean hasPages;
    private boolean logPageInfo;
    /**
     * Running maxima of page width and height over the pages that logPageInfos has seen.
     */
    private double maxWidth, maxHeight;

    public AbstractPdfTask(Context context, PdfJobHandler jobManager,
                   ConversionParams request) {
        this.contextRef = new WeakReference<>(context);
        this.imagingManager = jobManager;
        this.request = request;
        self = this;
        jobRunner = this;
        hasPages = false;
        logPageInfo = false;
        maxWidth = 0.0;
        maxHeight = 0.0;
    }

    /**
     * Parses the string from getJobId as a comma-separated list of single pages and inclusive
     * ranges. For "1,3,5-7" the map becomes {1:1, 2:3, 3:5, 4:6, 5:7} and the params are sized for
     * 5 pages. With an empty or null string the params are sized for the document's pageCount and
     * the map is untouched.
     */
    private PdfToPDLAdvancedParams buildPageParams(int pageCount,
                                           ConversionParams request) {
        PdfToPDLAdvancedParams params = null;
        int count = 0;
        if (!TextUtils.isEmpty(request.getJobId())) {
            String[] pagesString = request.getJobId().split(",");
            for (String pageStr : pagesString) {
                if (pageStr.contains("-")) {
                    String[] pagesRange = pageStr.split("-");
                    // A range whose start exceeds its end adds nothing. A non-numeric part makes
                    // Integer.valueOf throw NumberFormatException, and a part like "3-" splits
                    // into one element, so pagesRange[1] throws ArrayIndexOutOfBoundsException.
                    int start = Integer.valueOf(pagesRange[0]);
                    int end = Integer.valueOf(pagesRange[1]);
                    for (int i = start; i <= end; i++) {
                        count++;
                        pageParamMap.put(count, i);
                    }
                } else {
                    count++;
                    int page = Integer.valueOf(pageStr);
                    pageParamMap.put(count, page);
                }
            }
            params = new PdfToPDLAdvancedParams(count);
        } else {
            params = new PdfToPDLAdvancedParams(pageCount);
        }
        return params;
    }

    /**
     * Returns null when request is null. Otherwise the steps run in a fixed order:
     * applyOrientation reads the sizes that setMediaSize wrote, and applyPageIds needs the map
     * that buildPageParams built.
     */
    private PdfToPDLAdvancedParams createParams(int pageCount,
                                        WeakReference<Context> ctxInfo,
                                        ConversionParams request) {
        PdfToPDLAdvancedParams params = null;
        if (request != null) {
            params = buildPageParams(pageCount, request);
            setupResources2(ctxInfo, request, params);
            params.srcFile = request.getInputPath();
            params.outFile = request.getOutputPath();

            params.forceMono = !request.isAutoRotate();
            params.duplexMode = request.getRotation();
            params.inputtray = request.getPageSize();
            params.jpgFlateCompression = true;
            params.resolution = 300;
            setMediaSize(params, request);
            applyOrientation(params, request);
            // if pages are selected then
            applyPageIds(params);
        }
        return params;
    }

    private void logPageInfos() {
        PdfPageInfo[] pageInfos = null;
        // An empty array is taken to mean the PDF could not be parsed or opened, and hasPages is
        // cleared.
        pageInfos = imagingManager.getPdfPageInfos(request.getInputPath(), null);
        if (pageInfos.length == 0) {
            FileLogger.logDebug("PdfToAnyTask", "PdfGetPageInfos: PDF could not be parsed or opened");
            hasPages = false;
        } else {
            hasPages = true;
            StringBuilder builder = new StringBuilder();
            builder.append("Pdf Page Info summary\n");
            for (int i = 0; i < pageInfos.length; i++) {
                if (maxWidth < pageInfos[i].width)
                    maxWidth = pageInfos[i].width;
                if (maxHeight < pageInfos[i].height)
                    maxHeight = pageInfos[i].height;
                builder.append("Page:" + i + " dim=" + pageInfos[i].width
                        + "x" + pageInfos[i].height + " r="
                        + pageInfos[i].rotate + "\n");

            }
            FileLogger.logDebug("PdfToAnyTask", builder.toString());
        }
    }

    /**
     * A paper size found by the name from getPageRange wins. Otherwise a custom size is used only
     * when both custom dimensions are positive and getPassword is non-null. In every other case
     * mediaWidth and mediaHeight keep whatever the params already hold.
     */
    private void setMediaSize(PdfToPDLAdvancedParams params,
                              ConversionParams request) {
        String mediaSize = request.getPageRange();
        PaperSize paperSize = PaperSize.fromName(mediaSize);
        if (paperSize != null) {
            params.mediaWidth = paperSize.getWidth();
            params.mediaHeight = paperSize.getHeight();
        } else if (request.getCustomWidth() > 0
                && request.getCustomHeight() > 0) {
            if (request.getPassword() != null) {
                paperSize = PaperSize.custom(request.getCustomWidth(),
                        request.getCustomHeight(), request.getPassword());
                params.mediaWidth = paperSize.getWidth();
                params.mediaHeight = paperSize.getHeight();
            }
        }
    }

    /**
     * PORTRAIT puts the longer edge on the height and LANDSCAPE puts it on the width, and both set
     * rotate to 0. For media 842 wide by 595 high, PORTRAIT gives width 595 and height 842. Any
     * other value leaves the size as it is and sets rotate to -1. getOrientation must not return
     * null, or equalsIgnoreCase throws.
     */
    private void applyOrientation(PdfToPDLAdvancedParams params,
                                  ConversionParams request) {
        double shortEdge = Math.min(params.mediaHeight, params.mediaWidth);
        double longEdge = Math.max(params.mediaHeight, params.mediaWidth);
        String orientation = request.getOrientation();
        // force portrait or landscape
        if (orientation.equalsIgnoreCase("PORTRAIT")) {
            params.mediaHeight = longEdge;
            params.mediaWidth = shortEdge;
            params.rotate = 0;
        } else if (orientation.equalsIgnoreCase("LANDSCAPE")) {
            params.mediaHeight = shortEdge;
            params.mediaWidth = longEdge;
            params.rotate = 0;
        } else {
            params.rotate = -1; // auto
        }
    }

    /**
     * Calls setPageId(position, sourcePage) for each map entry; with no page selection the map is
     * empty and nothing is set.
     */
    private void applyPageIds(PdfToPDLAdvancedParams params) {
        // Now if page id's are broken into pieces, like 1,3,79-82,199, then
        // setPageId will be called for each index according the id.
        for (Map.Entry<Integer, Integer> entry : pageParamMap.entrySet()) {
            params.pageParams.setPageId(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Sets up resources under the request's temp dir and copies the returned temp and resource
     * paths into params. The context must still be alive: if the weak reference was cleared, get()
     * returns null and getAssets throws NullPointerException.
     */
    private void setupResources2(WeakReference<Context> ctxInfo,
                                 ConversionParams request, PdfToPDLAdvancedParams params) {
        File cacheDir = new File(request.getTempDir());
        AssetManager assetMgr = ctxInfo.get().getAssets();
        PdfResources.Resource resource = new PdfResources(cacheDir, assetMgr).setupResources(null);
        params.tmpdir = resource.tmp_dir;
        params.resourcePath = resource.xpdf_res;
    }

    /**
     * A page count of 0 or less skips all work and leaves result at -1, which still goes to
     * checkResult. Otherwise onComplete runs first, page details are logged only when logPageInfo
     * is set, and the built params go to apply.
     */
    @Override
    public boolean execute() {
        int result = -1;
        pageCount = imagingManager.getPdfPageCount(request.getInputPath());
        FileLogger.logDebug("PdfToAnyTask", "page count : " + pageCount);
        if (pageCount > 0) {
            self.onComplete();
            if (logPageInfo)
                logPageInfos();
            PdfToPDLAdvancedParams params = createParams(pageCount, contextRef, request);
            result = jobRunner.apply(params);
        }
        return checkResult(result);
    }

    /**
     * Calls Mrc.mrcVersion and discards both its result and any exception it throws.
     */
    @Override
    public void onComplete() {
        try {
            com.dranotia.imaging.mrc.Mrc.mrcVersion();
        } catch (Exception e) {
        }
    }

    /**
     * Maps the value returned by apply, or -1 when the document had no pages, to success or
     * failure.
     */
    public abstract boolean checkResult(int result);

}
