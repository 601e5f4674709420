package scan.imaging;

import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.imaging.FileFormat;
import app.imaging.PdfVersion;
import app.printer.FileUtils;
import com.dranotia.imaging.mobile.api.ImageResult;
import util.NetworkStatus;
import elnezo.PageSet;
import elnezo.ScannedImage;

/**
 * Non-blocking task to process output files
 */
public class ProcessTask  extends AsyncTask<Void, Void, ProcessTask.ProcessResult> {

    public interface ProcessListener {
        void onProcessed(boolean result, List<File> files);
    };

    private ProcessListener pipeline;
    private PageSet elneZo;
    private String jobName;
    private FileFormat outputFormat;
    private PdfVersion imageOptions;


    /**
     * Create a new process task to create output files
     * @param listener callback listener to execute
     * @param elneZo the pages to process
     * @param jobName the job name to give the results
     * @param outputFormat the format of the output
     * @param imageOptions PDF version for the output
     */
    public ProcessTask(
            final ProcessListener listener,
            final PageSet elneZo,
            final String jobName,
            final FileFormat outputFormat,
            final PdfVersion imageOptions) {
        pipeline = listener;
        this.elneZo = elneZo;
        this.jobName = jobName;
        this.outputFormat = outputFormat;
        this.imageOptions = imageOptions;
    }

    /**
     * Blocks on conversion in the background. Everything in the output dir is deleted first, so
     * only this run's files remain there.
     */
    @Override
    protected ProcessTask.ProcessResult doInBackground(Void... params) {
        List<ImageResult> pages = new ArrayList<>();
        for (ScannedImage page : elneZo.getPages()) {
          // Page order from the set is the order of the output pages.
          pages.add(page.getOptions());
        }
        File outputDir = NetworkStatus.getDocDir();
        FileUtils.deleteContents(outputDir);
        ImagingPipeline proxyPipeline = new ImagingPipeline();
        boolean status = proxyPipeline.processImages(pages, outputDir, outputFormat, imageOptions, jobName);
        // Files are returned even on failure and may then be partial.
        return new ProcessTask.ProcessResult(status, proxyPipeline.getOutputFiles());
    }

    @Override
    protected void onPostExecute(final ProcessTask.ProcessResult result) {
        pipeline.onProcessed(result.isSuccess(), result.getFiles());
    }

    /**
     * Wrapper class to hold the results of processing
     */
    class ProcessResult {
        boolean success;
        List<File> files;

        public ProcessResult(boolean success, List<File> files) {
            this.success = success;
            this.files = files;
        }

        public List<File> getFiles() {
            return files;
        }

        public boolean isSuccess() {
            return success;
        }
    }
}
