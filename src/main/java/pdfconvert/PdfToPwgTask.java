/*
 * Concrete PDF task that sends the built params to PdfJobHandler.convertToPwg and counts any
 * return of 1 or more as success.
 */
package pdfconvert;

import android.content.Context;

import app.imaging2.ConversionParams;
import app.logging2.FileLogger;

import com.dranotia.imaging.mobile.api.PdfJobHandler;
import com.dranotia.imaging.mrc.PdfToPDLAdvancedParams;

public  class PdfToPwgTask extends AbstractPdfTask {

    @Override
    public int apply(PdfToPDLAdvancedParams params) {
        FileLogger.logDebug("PdfToPwgTask", "doPdfToPwgAdvancedJob");
        return PdfJobHandler.convertToPwg(params);
    }

    public PdfToPwgTask(Context context, PdfJobHandler jobManager,
                          ConversionParams request) {
        super(context, jobManager, request);
    }

    @Override
    public boolean checkResult(int result) {
        // 0 or below fails, including the -1 that execute keeps when there are no pages.
        return (result >= 1);
    }

}
