/*
 * Runs one pdf-to-pwg conversion. startConversion resolves the input file, chooses the output and
 * temp locations, stores them in the params and hands the work to convert, which wraps a
 * PdfToPwgTask in a background ConversionTask. The boolean result comes back through a callback
 * and becomes onSuccess with the output path, or onError with a fixed message. The converter field
 * points at this object, so getVersion, createSession and convert all run the implementations
 * below.
 */
package app.imaging2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.capture.result.ActivityLauncher;
import app.logging2.FileLogger;

import com.dranotia.imaging.mobile.api.PdfJobHandler;
import com.dranotia.imaging.mrc.Mrc;

import java.io.File;

import pdfconvert.PdfToPwgTask;

public class ImagingClient implements PdfConverter, ActivityLauncher {
    private PdfConverter converter = this;
    private ConversionListener listener;
    private FileHelper fileHelper = FileHelper.getInstance();

    public interface ConversionListener {
        void onSuccess(String filepath);
        void onError(String errorMessage);
    }

    /**
     * Resolves the input file path, then converts the pdf to pwg format in the background.
     */
    public void startConversion(Context parent, final ConversionParams params, final ConversionListener listener) {
        this.listener = listener;
        FileLogger.logDebug("ImagingClient", "mrcversion=" + converter.getVersion());

        String inputPath = fileHelper.resolvePath(parent, params.getInputUri());
        final String tempDir = fileHelper.getTempDir(parent);
        // With appendExt false the extension is added by hand, e.g. temp dir ".../files/mitemp"
        // and name "scan" give ".../files/mitemp/scan.pwg".
        final String outputPath = fileHelper.buildPath(tempDir, params.getName(), "pwg", false) + ".pwg";

        File extDir = externalFilesDir(parent);
        // getExternalFilesDir returns null when shared storage is unavailable, and in that case
        // the params keep a null temp dir.
        if (extDir != null) {
            params.setTempDir(extDir.getPath());
        }

        params.setInputPath(inputPath);
        params.setOutputPath(outputPath);

        converter.convert(parent, converter.createSession(), params, new ConversionTask.ResultCallback() {
            @Override
            public void onResult(boolean result) {
                // This reads the listener field rather than the parameter, so a later
                // startConversion call replaces the listener that receives this result.
                if (result) {
                    ImagingClient.this.listener.onSuccess(outputPath);

                } else {
                    ImagingClient.this.listener.onError("Error: file conversion failure.");
                }
            }
        });
    }

    private File externalFilesDir(Context parent) {
        final Context appCtx = parent.getApplicationContext();
        return appCtx.getExternalFilesDir(null);
    }

    @Override
    public Activity getActivity() {
        // Returns no Activity, and startActivityForResult below only logs.
        return null;
    }

    @Override
    public PdfJobHandler createSession() {
        return new PdfJobHandler(this);
    }

    @Override
    public void convert(final Context parent, PdfJobHandler session, ConversionParams params, ConversionTask.ResultCallback callback) {
        PdfToPwgTask converter = new PdfToPwgTask(parent, session, params);
        ConversionTask task = new ConversionTask(converter, callback);
        task.execute();
    }

    @Override
    public String getVersion() {
        return Mrc.mrcVersion();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Log.d("ImagingClient", "startActivityForResult");
    }


}
