/*
 * Checks that PrintOptionMapper.buildOptionList turns an IppPrintTask's options into an ordered
 * list of PJL SET commands. It also checks that PrintSettingsHelper gives the twelve-by-eighteen
 * paper name its own media size in inches.
 */
package app.printer;

import static org.junit.Assert.assertEquals;

import com.dranotia.mobile.print.mobileprintcore.model.tasks.IppPrintTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.imaging3.PrintSettingsHelper;
import pjl.PjlCommand;

@RunWith(RobolectricTestRunner.class)
public class PrintOptionMapperTest {

    @Test
    public void mapsTaskOptionsToPjlInOrder() {
        IppPrintTask task = new IppPrintTask();
        task.setCopies(2);
        task.setCollation(0);
        task.setColor(0);
        task.setNup(2);
        task.setDuplex("two-sided-short-edge");
        task.setAccountingOn(0);
        task.setPaperSource("MPFEEDER");
        task.setPaperSize("A4");
        task.setStaple("OFF");
        task.setHolePunch("3HOLE");
        task.setOutputBin("UPPER");
        task.setOrientation("LANDSCAPE");

        StringBuilder pjl = new StringBuilder();
        // Each command's text is one line ending in a newline, so joining them gives the whole
        // header.
        for (PjlCommand command : PrintOptionMapper.buildOptionList(RuntimeEnvironment.getApplication(), task)) {
            pjl.append(command);
        }
        // The expected text fixes both order and values. Hole punch gives LPUNCH=ON plus the mode,
        // and the multi-purpose feeder adds MANUALFEED=ON before the source. Copies 2 gives both
        // QTY and COPIES, and short-edge duplex gives DUPLEX=ON with BINDING=SHORTEDGE. Colour 0
        // becomes BLACK, and collation 0 and accounting 0 add no line.
        assertEquals("@PJL SET LSTAPLE=OFF\n@PJL SET LPUNCH=ON\n@PJL SET LHOLEPUNCHMODE=3HOLE\n@PJL SET OUTBIN=UPPER\n"
                + "@PJL SET MANUALFEED=ON\n@PJL SET LPAPERSOURCE=MPFEEDER\n@PJL SET QTY=2\n@PJL SET COPIES=2\n"
                + "@PJL SET DUPLEX=ON\n@PJL SET BINDING=SHORTEDGE\n@PJL SET LMULTIPAGEPRINT=2UP\n@PJL SET LMULTIPAGEBORDER=NONE\n"
                + "@PJL SET LCOLORMODEL=BLACK\n@PJL SET PAPER=A4\n@PJL SET LMULTIPAGEVIEW=LONGEDGE\n", pjl.toString());
    }

    @Test
    public void twelveByEighteenPaperIsGivenItsOwnSize() {
        PrintSettingsHelper settings = new PrintSettingsHelper();
        settings.setPaperSize("TWELVEBYEIGHTEEN");

        // getMediaSize gives width and height in inches, separated by a comma.
        String[] inches = settings.getSettings().getMediaSize().split(",");
        assertEquals(12.0, Double.parseDouble(inches[0]), 0.01);
        assertEquals(18.0, Double.parseDouble(inches[1]), 0.01);
    }
}
