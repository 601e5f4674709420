/*
 * Builds a PrintSettings object by translating caller values into its codes: paper size names
 * become lowercase codes or inch dimensions, a colour flag becomes forcecolor or forcemono, and
 * orientation text becomes landscape or portrait. The constructor leaves the settings at their own
 * defaults. resetSettings swaps in a fresh object with colour, fit-inside-media scaling, letter
 * and portrait. Because reset replaces the object, a reference taken earlier from getSettings
 * stops seeing later changes. printToPdf stands apart and does not use the settings.
 */
package app.imaging3;

import java.util.List;

import app.imaging.FileFormat;
import app.imaging.PdfVersion;
import app.imaging.ScanOption;
import app.media.PaperSize;
import app.media.PaperSizeTable;
import app.settings.PrintSettings;
import scan.imaging.ProcessTask;
import elnezo.PageSet;
import elnezo.ScannedImage;

public class PrintSettingsHelper
{
    private PrintSettings settings;

    public PrintSettingsHelper()
    {
        this.settings = new PrintSettings();

    }

    private String paperSizeToCode(String code)
    {
        // Null is mapped to empty so the switch does not throw. Empty, unknown or lowercase names
        // such as "a4" all fall to "letter", since matching is case-sensitive.
        if(code == null)
        {
            code = "";
        }

        String paperSizeCode = "letter";
        switch(code)
        {
            case "LEDGER":
            case "QUARTO":
            case "TWELVEBYEIGHTEEN":
                // These three sizes are sent as inch dimensions rather than as a named code.
                paperSizeCode = formatPaperSize(code);
                break;
            case "A3":
                paperSizeCode = "a3";
                break;
            case "A4":
                paperSizeCode = "a4";
                break;
            case "A5":
                paperSizeCode = "a5";
                break;
            case "B5":
                paperSizeCode = "b5_envelope";
                break;
            case "C5":
                paperSizeCode = "c5_envelope";
                break;
            case "DL":
                paperSizeCode = "dl_envelope";
                break;
            case "COM9":
                paperSizeCode = "com9_envelope";
                break;
            case "COM10":
                paperSizeCode = "com10_envelope";
                break;
            case "FOLIO":
                paperSizeCode = "folio";
                break;
            case "JISB4":
                paperSizeCode = "jisb4";
                break;
            case "JISB5":
                paperSizeCode = "jisb5";
                break;
            case "LEGAL":
                paperSizeCode = "legal";
                break;
            case "OFICIO":
                paperSizeCode = "oficio";
                break;
            case "OTHERENVELOPE":
            case "CUSTOM":
                paperSizeCode = "fromtile";
                break;
            case "TABLOID":
                paperSizeCode = "tabloid";
                break;
            case "STATEMENT":
                paperSizeCode = "statement";
                break;
            case "EXECUTIVE":
                paperSizeCode = "executive";
                break;
            case "MONARCH":
                paperSizeCode = "monarch_envelope";
                break;
            case "LETTER":
                default:
                paperSizeCode = "letter";
                break;
        }
        return paperSizeCode;
    }

    // Size in inches as "width,height"
    private String formatPaperSize(String code)
    {
        PaperSizeTable ps = new PaperSizeTable();
        PaperSize paper = ps.getSize(ps.getSizeIndex(code));
        // Millimetres divided by 25.4 give inches, e.g. 215.9 mm is about 8.5. No rounding is
        // applied, so the text holds the full Double.toString output of each quotient.
        Double width = paper.getWidthMm() / 25.4;
        Double height = paper.getHeightMm() / 25.4;

        return width + "," + height;
    }

    public void setColorMode(boolean isColor)
    {
        if(isColor)
        {
            settings.setColorMode("forcecolor");
        }
        else
        {
            settings.setColorMode("forcemono");
        }
    }

    public void resetSettings()
    {
        settings = new PrintSettings();
        settings.setColorMode("forcecolor");
        settings.setScaling("fitinsidemedia");
        settings.setPaperSize("letter");
        settings.setOrientation("portrait");
    }

    public void setPaperSize(String size)
    {
        String paperSize = paperSizeToCode(size);
        settings.setPaperSize(paperSize);
    }

    public void setOrientation(String orient)
    {
        String orientation;
        // Any value other than "landscape", ignoring case, becomes portrait; a null argument
        // throws NullPointerException.
        if(orient.equalsIgnoreCase("landscape"))
        {
            orientation = "landscape";
        }
        else
        {
            orientation = "portrait";
        }
        settings.setOrientation(orientation);
    }

    public void printToPdf(List<ScannedImage> images, ProcessTask.ProcessListener listener)
    {
        // Output is always PDF 1.3 with the fixed title "title"; the images are wrapped in one
        // PageSet and passed with the listener to a new ProcessTask.
        FileFormat fileFormat = FileFormat.fromOption(ScanOption.FILE_FORMAT_PDF);
        PdfVersion pdfVersion = PdfVersion.V_1_3;
        String pdfTitle = "title";
        PageSet pageset = new PageSet(images);
        ProcessTask task = new ProcessTask(listener, pageset, pdfTitle, fileFormat, pdfVersion);
        task.execute();
    }

    public PrintSettings getSettings()
    {
        return this.settings;
    }


}
