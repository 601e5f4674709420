package app.imaging2;

import android.content.Context;

import com.dranotia.imaging.mobile.api.PdfJobHandler;

/**
 * Interface to be implemented by code that converts pdf to pwg items.
 */
public interface PdfConverter {

    /**
     * Create a session for the current conversion.
     */
    PdfJobHandler createSession();

    String getVersion();

    /**
     * Implementations report completion through the callback rather than a return value.
     */
    void convert(Context parent, PdfJobHandler session, ConversionParams params, ConversionTask.ResultCallback callback);
}
