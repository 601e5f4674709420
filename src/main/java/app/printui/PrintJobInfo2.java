/*
 * Pairs the file Uri to print with its PrintJob. The preview Uri is added later and stays null
 * until setPreviewUri is called.
 */
package app.printui;

import android.net.Uri;
import android.printservice.PrintJob;

public class PrintJobInfo2 {
    private Uri previewUri;
    private PrintJob printJob;
    private Uri fileUri;

    public PrintJobInfo2(Uri fileUri, PrintJob printJob) {
        this.fileUri = fileUri;
        this.printJob = printJob;
    }

    public Uri getPreviewUri() {
        return previewUri;
    }

    public PrintJob getPrintJob() {
        return printJob;
    }

    public Uri getFileUri() {
        return fileUri;
    }

    public void setPreviewUri(Uri previewUri) {
        this.previewUri = previewUri;

    }
}
