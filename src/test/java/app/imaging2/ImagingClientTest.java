/*
 * Builds a two-page PDF with Ghostscript's gs command and converts it with ImagingClient while
 * pumping the main looper. It then checks that the output file starts with the RaS2 sync word and
 * holds one PwgRaster page header per PDF page.
 */
package app.imaging2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PDF → PWG raster, as the print screen and the plug-in ask for it. */
@RunWith(RobolectricTestRunner.class)
public class ImagingClientTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pdfBecomesPwgRasterWithOnePagePerPdfPage() throws Exception {
        File pdf = tmp.newFile("in.pdf");
        // The two showpage operators produce two empty pages; the test needs gs on the path and
        // requires exit code 0.
        assertEquals(0, new ProcessBuilder("gs", "-q", "-dNOPAUSE", "-dBATCH", "-sDEVICE=pdfwrite", "-o", pdf.getPath(),
                "-c", "showpage showpage").start().waitFor());
        ConversionParams params = new ConversionParams.ParamsBuilder(Uri.fromFile(pdf), "job").setPageRange("A4").build();
        String[] out = new String[1];
        new ImagingClient().startConversion(RuntimeEnvironment.getApplication(), params, new ImagingClient.ConversionListener() {
            public void onSuccess(String filepath) { out[0] = filepath; }
            public void onError(String errorMessage) { out[0] = errorMessage; }
        });
        // Waits up to 600 rounds of 50 ms. onError also fills out[0], so an error message would be
        // opened as a file path below and fail there.
        for (int i = 0; i < 600 && out[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // ISO-8859-1 maps each byte to one char, so the binary raster can be searched for header
        // text without decoding errors.
        String pwg = new String(Files.readAllBytes(new File(out[0]).toPath()), "ISO-8859-1");
        assertEquals("RaS2", pwg.substring(0, 4));
        // split yields one more piece than there are separators, hence the minus one when counting
        // the two page headers.
        assertEquals(2, pwg.split("PwgRaster\0").length - 1);
    }
}
