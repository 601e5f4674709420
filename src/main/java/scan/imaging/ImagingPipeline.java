/*
 * Drives the imaging session through three kinds of work: capturing a file into an ImageResult,
 * re-running an existing result with new edit or crop settings, and converting a list of results
 * into output files. Each operation builds CaptureOptions or an ImagingJob from the session held
 * by AppContext, attaches one of four callback fields and starts it. Capture, edit and conversion
 * then block on their own gate until the callback stores its outcome in a shared field. Conversion
 * runs either one multi-page job or one job per image, and gathers the written files for
 * getOutputFiles.
 */
package scan.imaging;

import android.net.Uri;

import com.dranotia.imaging.mobile.api.CaptureOptions;
import com.dranotia.imaging.mobile.api.ImageCallback;
import com.dranotia.imaging.mobile.api.ImageResult;
import com.dranotia.imaging.mobile.api.ImagingJob;
import com.dranotia.imaging.mobile.api.PdfJobHandler;
import com.dranotia.mobile.print.mobileprintcore.core.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.imaging.FileFormat;
import app.imaging.PdfVersion;
import app.settings.PrintSettings;
import util.FileNames;
import util.Logger;
import util.NetworkStatus;
import util.SignalGate;

/**
 * Wraps the imaging session's asynchronous capture, edit and convert calls as blocking calls. Each
 * public call except cropImage waits on a SignalGate until its callback fires, so it must run off the
 * UI thread. The result fields are shared per instance, so one instance handles one operation at a
 * time.
 */
public class ImagingPipeline {

	/**
	 * Receives the crop outcome later, because cropImage returns without waiting.
	 */
	public interface CropListener {
		void onCropped(boolean status);
	}
	
	// Synchronization objects for callback await
	private SignalGate captureWaiter = null;
	/**
	 * Each gate is signalled by one callback only, so a capture, edit and conversion signal never
	 * wakes a wait for another kind.
	 */
	private SignalGate conversionWaiter = null;
	private SignalGate editWaiter = null;
	
	// Callback specific members
	private ImageResult captureResult = null;
    /**
     * Written by editCallback before it signals; null means the edit did not complete.
     */
    private ImageResult editResult = null;
	private File outputDir = null;
	/**
	 * Replaced with a new list on each processImages call and null until the first one.
	 */
	private List<File> outputFiles = null;
	/**
	 * Written by conversionCallback before it signals; true only for a complete result.
	 */
	private boolean conversionSucceeded = false;
    /**
     * Holds the listener from the latest cropImage call; a second crop started before the first
     * callback replaces it.
     */
    private CropListener cropListener = null;


	/**
	 * Gates are per instance, so separate instances do not wait on each other.
	 */
	public ImagingPipeline() {
		captureWaiter = new SignalGate();
		conversionWaiter = new SignalGate();
        editWaiter = new SignalGate();
		}

	/**
	 * Is Clean enabled for the given image?
	 *
	 * @param result the image content
	 */
	public static boolean isCleanEnabled(final ImageResult result) {
        // Boolean.valueOf gives true only for "true" in any letter case; any other value,
        // including null, gives false.
        return Boolean.valueOf(result.getTuningValue("enableClean"));
    }


	/**
	 * Callback for image capture
	 */
	private final ImageCallback captureCallback = new ImageCallback() {
		@Override
		public void onImage(final ImageResult result) {
			// Only a complete result is kept; the error branch and any other state both store
			// null, so callers see null for every outcome that is not complete.
			if (result.isComplete()) {
				Logger.debug("File capture complete: " + result.getDocumentUriString());
				captureResult = result;
			} else if (result.isError()) {
				Logger.warn("File capture failed: " + result.getDocumentUriString());
				captureResult = null;
			} else {
				Logger.warn("File capture neither failed nor completed");
				captureResult = null;
			}
			// The result field is set before the signal so the waiting thread reads this
			// callback's outcome.
			captureWaiter.signal();
		}
	};

	/**
	 * Capture an image from a file and its settings
	 *
	 * @param file file
	 * @param scanOptions scan options
	 */
	public ImageResult captureImage(final File file, final PrintSettings scanOptions) {
		try {
			Logger.logEntry();
			PdfJobHandler pdfJobHandler = AppContext.getInstance().getImagingSession();
			CaptureOptions captureOptions = pdfJobHandler.createCaptureOptions(Uri.fromFile(file).getPath());
            captureOptions.setCallback(captureCallback);
            captureOptions.setCropEnabled(false);
            captureOptions.setDisableProgressDialog(true);
            captureOptions.setCacheDir(NetworkStatus.getCacheDir().getAbsolutePath());
            captureOptions.setType("document");
            // A first capture always starts with cleaning off; the four PrintSettings values are
            // copied into tuning keys.
            captureOptions.setTuningKey2("enableClean", "false");
            captureOptions.setTuningKey2("forceColorDepth", scanOptions.getColorDepth());
            captureOptions.setTuningKey2("imagePhysicalSize", scanOptions.getPhysicalSize());
            captureOptions.setTuningKey2("pdfMediaSize", scanOptions.getMediaSize());
            captureOptions.setTuningKey2("pdfMediaOrientation", scanOptions.getMediaOrientation());
			pdfJobHandler.startCapture(captureOptions);
			Logger.debug("Waiting for capture to complete");
			// Blocks the calling thread until captureCallback signals.
			captureWaiter.awaitSignal();
			if (captureResult == null) {
				Logger.debug("Did not capture image");
				return null;
			}
			return captureResult;
		} catch (Exception e) {
			Logger.errorWithException("Failed to do image capture", e);
		}
		// Reached only after an exception, since both success paths return inside the try.
		Logger.logExitResult(false);
		return null;
	}

    /**
     * Capture an image from a file and its settings
     *
     * @param file file
     * @param scanOptions scan options
     */
    public ImageResult captureTiledImage(final File file, final List<Object> scanOptions) {
        try {
            Logger.logEntry();
            PdfJobHandler pdfJobHandler = AppContext.getInstance().getImagingSession();
            CaptureOptions captureOptions = pdfJobHandler.createCaptureOptions(Uri.fromFile(file).getPath());
            captureOptions.setCallback(captureCallback);
            captureOptions.setCropEnabled(false);
            captureOptions.setDisableProgressDialog(true);
            captureOptions.setCacheDir(NetworkStatus.getCacheDir().getAbsolutePath());
            captureOptions.setType("document");
            captureOptions.setTuningKey2("enableClean", "false");
            // The physical size is fixed to "fromtile" here instead of coming from PrintSettings.
            captureOptions.setTuningKey2("imagePhysicalSize", "fromtile");
            // The raw-list cast lets a List<Object> be read as ImageOptions; an element that is
            // not an ImageOption throws ClassCastException, which the catch turns into a null
            // result. Options run after the defaults above, so they can write "enableClean" again.
            for (ImageOption option : (List<ImageOption>) (List) scanOptions) {
                option.apply(captureOptions);
            }
            pdfJobHandler.startCapture(captureOptions);
            Logger.debug("Waiting for capture to complete");
            captureWaiter.awaitSignal();
            if (captureResult == null) {
                Logger.debug("Did not capture image");
                return null;
            }
            return captureResult;
        } catch (Exception e) {
            Logger.errorWithException("Failed to do image capture", e);
        }
        Logger.logExitResult(false);
        return null;
    }


    /**
     * Not tied to any gate: it reports straight to cropListener on the thread that delivers the
     * callback.
     */
    private final ImageCallback cropCallback = new ImageCallback() {

        @Override
        public void onImage(ImageResult result) {
            boolean success = false;
            if (result.isComplete()) {
                Logger.debug("Crop complete: " + result.statusStr);
                success = true;
            } else if (result.isError()) {
                Logger.warn("Crop failed: " + result.statusStr);
            } else {
                Logger.warn("Crop neither failed nor completed " + result.statusStr);
            }
            // Called for every outcome; only a complete result passes true.
            cropListener.onCropped(success);
        }
    };

    /**
     * Crop using the given job request
     * @param request ImageResult for a completed file
     * @param option crop mode option to apply
     */
    public void cropImage(final ImageResult request, final ImageOption.CropModeOption option, final CropListener listener) {
        // Unlike the other operations this does not wait, so the outcome arrives only through the
        // listener.
        PdfJobHandler pdfJobHandler = AppContext.getInstance().getImagingSession();
        CaptureOptions captureOptions = pdfJobHandler.createCaptureOptionsFromResult(request);
        // The listener is stored before startCapture so the callback can find it.
        cropListener = listener;
        captureOptions.setCropEnabled(true);
        captureOptions.setWhitebalanceEnabled(false);
        captureOptions.setDisableProgressDialog(true);
        captureOptions.setCallback(cropCallback);
        // The crop-mode option runs after the fixed settings above.
        option.apply(captureOptions);
        pdfJobHandler.startCapture(captureOptions);
    }


    /**
     * Callback for image edit
     */
    private final ImageCallback editCallback = new ImageCallback() {
        @Override
        public void onImage(ImageResult result) {
            // Shared by editImage and editImageWith, which both wait on editWaiter.
            if (result.isComplete()) {
                editResult = result;
                Logger.debug("Edit complete: " + result.statusStr);
            } else if (result.isError()) {
                editResult = null;
                Logger.warn("Edit failed: " + result.statusStr);
            } else {
                editResult = null;
                Logger.warn("Edit neither failed nor completed " + result.statusStr);
            }
            editWaiter.signal();
        }
    };


    /**
     * @param request the job request to edit from (image request already set)
     * @param scanOptions scan options
     * @return pdfHandle ImageResult for the edited image
     */
    public ImageResult editImage(final ImageResult request, final PrintSettings scanOptions) {
        PdfJobHandler pdfJobHandler = AppContext.getInstance().getImagingSession();
        CaptureOptions captureOptions = pdfJobHandler.createCaptureOptionsFromResult(request);
        // Cleared before starting so only this edit's callback can set a result.
        editResult = null;
        captureOptions.setCropEnabled(false);
        captureOptions.setWhitebalanceEnabled(false);
        captureOptions.setDisableProgressDialog(true);
        captureOptions.setCallback(editCallback);
        captureOptions.setTuningKey2("forceColorDepth", scanOptions.getColorDepth());
        captureOptions.setTuningKey2("imagePhysicalSize", scanOptions.getPhysicalSize());
        captureOptions.setTuningKey2("pdfMediaSize", scanOptions.getMediaSize());
        captureOptions.setTuningKey2("pdfMediaOrientation", scanOptions.getMediaOrientation());
        pdfJobHandler.startCapture(captureOptions);
        editWaiter.awaitSignal();
        if (editResult == null) {
            Logger.debug("Imaging edit did not succeed");
            return null;
        }
        return editResult;
    }


    /**
     * Run the given edit option against the given image result
     * @param request the existing job request
     * @param option the edit option to apply to the request
     * @return new job request with the edit applied
     */
    public ImageResult editImageWith(final ImageResult request, final ImageOption.AdjustOption option) {
        PdfJobHandler pdfJobHandler = AppContext.getInstance().getImagingSession();
        CaptureOptions captureOptions = pdfJobHandler.createCaptureOptionsFromResult(request);
        editResult = null;
        captureOptions.setCropEnabled(false);
        captureOptions.setWhitebalanceEnabled(false);
        captureOptions.setDisableProgressDialog(true);
        captureOptions.setCallback(editCallback);
        // The single AdjustOption supplies the change; no PrintSettings values are applied on this
        // path.
        option.apply(captureOptions);
        pdfJobHandler.startCapture(captureOptions);
        editWaiter.awaitSignal();
        if (editResult == null) {
            Logger.debug("Imaging edit did not succeed");
            return null;
        }
        return editResult;
    }


	/**
	 * Callback for image conversion
	 */
	private final ImageCallback conversionCallback = new ImageCallback() {
		@Override
		public void onImage(final ImageResult result) {
			if (result.isComplete()) {
				Logger.debug("Conversion complete: " + result.getDocumentUriString());
				conversionSucceeded = true;
			} else if (result.isError()) {
				Logger.warn("Conversion failed: " + result.getDocumentUriString());
				conversionSucceeded = false;
			} else {
				Logger.warn("Conversion neither failed nor completed");
				conversionSucceeded = false;
			}
			conversionWaiter.signal();
		}
	};

	/**
	 * Puts all handles into one job that writes one file, with the PDF version and title set, and
	 * adds that file to outputFiles only when the callback reports success.
	 */
	private boolean convertMultiPage(PdfJobHandler pdfJobHandler,
			final List<ImageResult> pdfHandles,
			final FileFormat format,
			final PdfVersion pdfVersion,
			final String title) {
		try {
			Logger.debug("Doing multi-page operation");
			// If createBaseName returned "scan1" and the dot extension is ".pdf", the file is
			// scan1.pdf inside outputDir.
			final String documentPath = FileNames.createBaseName() + format.getDotExtension();
			final File outputFile = new File(outputDir, documentPath);

			Logger.debug("Creating job");
			final ImagingJob job = pdfJobHandler.createImagingJob();
            job.setDisableFinalizeProgressDialog(true);
			job.setAbsoluteOutputPath(outputFile.getAbsolutePath());
			job.setCallback(conversionCallback);
			for (ImageResult pdfHandle : pdfHandles) {
				job.addImage(pdfHandle);
			}

			job.setFormat(format.getExtension());
			job.setPdfVersion(pdfVersion.getVersion());
			job.setPdfTitle(title);
			pdfJobHandler.startJob(job);
			 Logger.debug("Waiting for conversion to complete: " + outputFile.getAbsolutePath());
			conversionWaiter.awaitSignal();
			// processImages cleared this flag before calling here, so only this job's callback can
			// set it true.
			if (conversionSucceeded) {
				outputFiles.add(outputFile);
			} else {
				Logger.debug("Job did not succeed for multi-page");
				return false;
			}
			return true;
		} catch (Exception e) {
			Logger.errorWithException("Failed to do multi-page image operations", e);
			return false;
		}
	}

	/* Helper method to process single page capture requests */
	private boolean convertSinglePage(PdfJobHandler pdfJobHandler,
			final List<ImageResult> pdfHandles,
			final FileFormat format) {
		try {
			Logger.debug("Creating job for each output file");
			// One job and one output file per image; the size is read once, and an empty list
			// returns true with no files.
			for (int i = 0, imageCount = pdfHandles.size(); i < imageCount; i++) {
                // Cleared for each image; the callback sets it again before signalling.
                conversionSucceeded = false;
				final String documentPath = FileNames.createBaseName() + format.getDotExtension();
				final File outputFile = new File(outputDir, documentPath);

				final ImagingJob job = pdfJobHandler.createImagingJob();
                job.setDisableFinalizeProgressDialog(true);
				job.addImage(pdfHandles.get(i));
				job.setAbsoluteOutputPath(outputFile.getAbsolutePath());
				job.setCallback(conversionCallback);
				job.setFormat(format.getExtension());
				pdfJobHandler.startJob(job);
				Logger.debug("Waiting for conversion to complete: " + outputFile.getAbsolutePath());
				conversionWaiter.awaitSignal();
                if (conversionSucceeded) {
                	outputFiles.add(outputFile);
                } else {
                    Logger.debug("Job did not succeed for single-page");
                    // Stops at the first failed image: files for earlier images stay in
                    // outputFiles and later images are not converted.
                    return false;
                }
			}
			return true;
		} catch (Exception e) {
			Logger.errorWithException("Failed to do single-page iamge operations", e);
			return false;
		}
	}
	
	/**
	 * Resets the shared output state, then sends PDF to one multi-page job and any other format to
	 * one file per image; three handles give one PDF file, or three files in another format.
	 */
	public boolean processImages(final List<ImageResult> pdfHandles,
			final File outputDir,
			final FileFormat format,
			final PdfVersion pdfVersion,
			final String title) {
		try {
			Logger.logEntry();
            // A new list each call, so getOutputFiles returns only this call's files and lists
            // handed out earlier are not changed.
            outputFiles = new ArrayList<>();
            conversionSucceeded = false;
			// Stored in a field because both conversion helpers read it.
			this.outputDir = outputDir;
			PdfJobHandler pdfJobHandler = AppContext.getInstance().getImagingSession();
			if (format == FileFormat.PDF) {
				boolean success = convertMultiPage(pdfJobHandler, pdfHandles, format, pdfVersion, title);
				Logger.logExitResult(success);
				return success;
			} else {
				boolean success = convertSinglePage(pdfJobHandler, pdfHandles, format);
				Logger.logExitResult(success);
				return success;
			}
		} catch (Exception e) {
			// The helpers catch their own exceptions, so this covers work outside them, such as
			// getting the imaging session.
			Logger.errorWithException("Failed to do image operations", e);
		}
		Logger.logExitResult(false);
		return false;
	}

    /**
     * Return files from the previous processImages call
     *
     * @return list of output file paths
     */
    public List<File> getOutputFiles() {
        // Returns the live list, including files from a run that failed part way; null before any
        // processImages call.
        return outputFiles;
    }
}
