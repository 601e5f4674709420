/*
 * Translates the user's print options into printer job settings in two forms. toPrintJob fills a
 * DocumentMetadata for an LspPrintTask, copying each option only when the printer's parsed
 * capabilities do not mark it unavailable. buildOptionList and buildOptionListFromTask both
 * delegate to buildOptionItems, which turns FullPrintOptions into an ordered list of PJL command
 * objects. The IPP variant then appends accounting and multi-page view commands to that list.
 */
package app.printer;

import android.content.Context;
import android.text.TextUtils;

import com.dranotia.mobile.print.mobileprintcore.model.options.PrintOptions;
import com.dranotia.mobile.print.mobileprintcore.model.options.BasicPrintOptions;
import com.dranotia.mobile.print.mobileprintcore.model.options.FullPrintOptions;
import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.IppPrintTask;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.LspPrintTask;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.PrintReleaseTask;

import print.settings2.DocumentMetadata;
import capability.ViewAction;
import helpers.ReleaseHelper;
import app.print.capabilities.PrinterCapabilities;

import pjl.BindingCommand;
import pjl.CopiesCommand;
import pjl.DuplexCommand;
import pjl.LColorModelCommand;
import pjl.LHolePunchModeCommand;
import pjl.LJobCredUsernameCommand;
import pjl.LMultiPageBorderCommand;
import pjl.LMultiPagePrintCommand;
import pjl.LMultiPageViewCommand;
import pjl.LPaperSourceCommand;
import pjl.LPunchCommand;
import pjl.LStapleCommand;
import pjl.ManualFeedCommand;
import pjl.OutBinCommand;
import pjl.PaperCommand;
import pjl.PjlCommand;
import pjl.QuantityCommand;

import java.util.ArrayList;
import java.util.List;

public class PrintOptionMapper {
    /**
     * Overwritten by every toPrintJob call and shared by all callers, so it holds the capabilities
     * from the most recent parse.
     */
    private static PrinterCapabilities printerInfo;

    public static DocumentMetadata toPrintJob(Context mContext, ServiceProvider serviceProvider, LspPrintTask mPrintTask) {
        DocumentMetadata docmetadata = new DocumentMetadata();
        String caps = null;
        PrintOptions options = new BasicPrintOptions(mContext,mPrintTask);
        // serviceProvider must be an LspsaasService: the cast happens outside the try below, so
        // any other type throws a ClassCastException to the caller.
        caps = ReleaseHelper.getCapabilitiesJson(mContext, (LspsaasService) serviceProvider);
        // If the capabilities fail to parse, the error is printed and the metadata is returned
        // with no options set.
        try {
            printerInfo = new PrinterCapabilities(caps);
        } catch (Exception e) {
            e.printStackTrace();
            return docmetadata;
        }

        // Each option is written only when its capability is not UNAVAILABLE; an unavailable
        // option is never set on the metadata here.
        if (!printerInfo.getCopies().equals(ViewAction.UNAVAILABLE)) {
            docmetadata.setCopies(options.getCopies());
        }
        if (!printerInfo.getDuplex().equals(ViewAction.UNAVAILABLE)) {
            // Maps the option's duplex names to the metadata's, so "two-sided-long-edge" gives
            // "long"; any other value, including an unrecognised one, becomes "Printer".
            if (options.getDuplex().equals("one-sided")) {
                docmetadata.setDuplex("off");
            } else if (options.getDuplex().equals("two-sided-short-edge")) {
                docmetadata.setDuplex("short");
            } else if (options.getDuplex().equals("two-sided-long-edge")) {
                docmetadata.setDuplex("long");
            } else {
                docmetadata.setDuplex("Printer");
            }
        }
        if (!printerInfo.getNup().equals(ViewAction.UNAVAILABLE)) {
            docmetadata.setNUp(options.getNUp());
        }

        if (!printerInfo.getColor().equals(ViewAction.UNAVAILABLE)) {
            docmetadata.setColor(options.getColor());
        }

return docmetadata;
    }
    /**
     * Extends the shared list with a job username when accounting is on and its id is non-empty.
     * It then adds a multi-page view of SHORTEDGE for a portrait task, matched ignoring case, and
     * LONGEDGE for any other orientation, so the task's orientation must be non-null.
     */
    public static List<PjlCommand> buildOptionList(Context context, IppPrintTask ippTask) {
        FullPrintOptions options = new FullPrintOptions(context, ippTask);
        List<PjlCommand> commands = buildOptionItems(options);

        //add parameters that only available for IppPrintTask
        if (options.getAccounting() && !TextUtils.isEmpty(options.getAccountingId())) {
            commands.add(new LJobCredUsernameCommand(options.getAccountingId()));
        }
        if (ippTask.getOrientation().equalsIgnoreCase("PORTRAIT")) {

            commands.add(new LMultiPageViewCommand("SHORTEDGE"));
        } else
            commands.add(new LMultiPageViewCommand("LONGEDGE"));

        return commands;
    }

    /**
     * Returns the shared list as built, without the accounting and multi-page view commands that
     * buildOptionList adds for IPP tasks.
     */
    public static List<PjlCommand> buildOptionListFromTask(Context context, PrintReleaseTask printReleaseTask) {
        FullPrintOptions options = new FullPrintOptions(context, printReleaseTask);
        List<PjlCommand> commands = buildOptionItems(options);

        return commands;
    }

    /**
     * Appends commands in a fixed order: staple, hole punch, output bin, paper source, quantity
     * and copies, duplex and binding, n-up, border, colour, paper size. getStaple, getHolePunch,
     * getOutputBin, getPaperSource and getDuplex must not return null, since each result is
     * dereferenced with equals.
     */
    private static List<PjlCommand> buildOptionItems(FullPrintOptions options) {
        List<PjlCommand> commands = new ArrayList<>();
        // Each listed staple value is passed through unchanged; a value outside the list adds no
        // staple command.
        if (options.getStaple().equals("OFF")) {
            commands.add(new LStapleCommand("OFF"));
        } else if (options.getStaple().equals("ON")) {
            commands.add(new LStapleCommand("ON"));
        } else if (options.getStaple().equals("LEFT")) {
            commands.add(new LStapleCommand("LEFT"));
        } else if (options.getStaple().equals("LEFTDUAL")) {
            commands.add(new LStapleCommand("LEFTDUAL"));
        } else if (options.getStaple().equals("TOP")) {
            commands.add(new LStapleCommand("TOP"));
        } else if (options.getStaple().equals("TOPDUAL")) {
            commands.add(new LStapleCommand("TOPDUAL"));
        } else if (options.getStaple().equals("BOTTOM")) {
            commands.add(new LStapleCommand("BOTTOM"));
        } else if (options.getStaple().equals("BOTTOMDUAL")) {
            commands.add(new LStapleCommand("BOTTOMDUAL"));
        } else if (options.getStaple().equals("RIGHT")) {
            commands.add(new LStapleCommand("RIGHT"));
        } else if (options.getStaple().equals("RIGHTDUAL")) {
            commands.add(new LStapleCommand("RIGHTDUAL"));
        } else if (options.getStaple().equals("AUTO")) {
            commands.add(new LStapleCommand("AUTO"));
        } else if (options.getStaple().equals("FRONT")) {
            commands.add(new LStapleCommand("FRONT"));
        } else if (options.getStaple().equals("BACK")) {
            commands.add(new LStapleCommand("BACK"));
        } else if (options.getStaple().equals("DUAL")) {
            commands.add(new LStapleCommand("DUAL"));
        } else if (options.getStaple().equals("DOUBLEDUAL")) {
            commands.add(new LStapleCommand("DOUBLEDUAL"));
        }

        // "OFF" sends only a punch-off command, while each hole count sends punch ON followed by
        // the mode, so "3HOLE" gives ON then 3HOLE; unlisted values add nothing.
        if (options.getHolePunch().equals("OFF")) {
            commands.add(new LPunchCommand("OFF"));
        } else if (options.getHolePunch().equals("2HOLE")) {
            commands.add(new LPunchCommand("ON"));
            commands.add(new LHolePunchModeCommand("2HOLE"));
        } else if (options.getHolePunch().equals("3HOLE")) {
            commands.add(new LPunchCommand("ON"));
            commands.add(new LHolePunchModeCommand("3HOLE"));
        } else if (options.getHolePunch().equals("4HOLE")) {
            commands.add(new LPunchCommand("ON"));
            commands.add(new LHolePunchModeCommand("4HOLE"));
        }

        // Bins outside the list add no output-bin command.
        if (options.getOutputBin().equals("UPPER")) {
            commands.add(new OutBinCommand("UPPER"));
        } else if (options.getOutputBin().equals("OPTIONALOUTBIN1")) {
            commands.add(new OutBinCommand("OPTIONALOUTBIN1"));
        } else if (options.getOutputBin().equals("OPTIONALOUTBIN2")) {
            commands.add(new OutBinCommand("OPTIONALOUTBIN2"));
        } else if (options.getOutputBin().equals("OPTIONALOUTBIN3")) {
            commands.add(new OutBinCommand("OPTIONALOUTBIN3"));
        } else if (options.getOutputBin().equals("OPTIONALOUTBIN4")) {
            commands.add(new OutBinCommand("OPTIONALOUTBIN4"));
        } else if (options.getOutputBin().equals("OPTIONALOUTBIN5")) {
            commands.add(new OutBinCommand("OPTIONALOUTBIN5"));
        } else if (options.getOutputBin().equals("OPTIONALOUTBIN6")) {
            commands.add(new OutBinCommand("OPTIONALOUTBIN6"));
        } else if (options.getOutputBin().equals("OPTIONALOUTBIN7")) {
            commands.add(new OutBinCommand("OPTIONALOUTBIN7"));
        } else if (options.getOutputBin().equals("OPTIONALOUTBIN8")) {
            commands.add(new OutBinCommand("OPTIONALOUTBIN8"));
        } else if (options.getOutputBin().equals("OPTIONALOUTBIN9")) {
            commands.add(new OutBinCommand("OPTIONALOUTBIN9"));
        }

        if (options.getPaperSource().equals("MANUALPAPER")) {
            commands.add(new LPaperSourceCommand("MANUALPAPER"));
        } else if (options.getPaperSource().equals("MPFEEDER")) {
            commands.add(new ManualFeedCommand("ON"));
            commands.add(new LPaperSourceCommand("MPFEEDER"));
        } else if (options.getPaperSource().equals("TRAY1")) {
            commands.add(new LPaperSourceCommand("TRAY1"));
        } else if (options.getPaperSource().equals("TRAY2")) {
            commands.add(new LPaperSourceCommand("TRAY2"));
        } else if (options.getPaperSource().equals("TRAY3")) {
            commands.add(new LPaperSourceCommand("TRAY3"));
        } else if (options.getPaperSource().equals("TRAY4")) {
            commands.add(new LPaperSourceCommand("TRAY4"));
        } else if (options.getPaperSource().equals("TRAY5")) {
            commands.add(new LPaperSourceCommand("TRAY5"));
        }
        // The copy count is sent twice with the same value, once as a quantity command and once as
        // a copies command.
        commands.add(new QuantityCommand(options.getCopies()));
        commands.add(new CopiesCommand(options.getCopies()));

        if (options.getDuplex().equals("one-sided")) {
            commands.add(new DuplexCommand("OFF"));
        } else if (options.getDuplex().equals("two-sided-short-edge")) {
            commands.add(new DuplexCommand("ON"));
            commands.add(new BindingCommand("SHORTEDGE"));
        } else if (options.getDuplex().equals("two-sided-long-edge")) {
            commands.add(new DuplexCommand("ON"));
            commands.add(new BindingCommand("LONGEDGE"));
        } else {
            commands.add(new DuplexCommand("ON"));
            commands.add(new BindingCommand("PRINTER"));
        }

        // Counts with no case of their own, such as 5 or 8, fall to default together with 1 and
        // turn multi-page printing off; 6 gives "6UP".
        switch (options.getNUp()) {
            case 1:
            default:
                commands.add(new LMultiPagePrintCommand("OFF"));
                break;
            case 2:
                commands.add(new LMultiPagePrintCommand("2UP"));
                break;
            case 3:
                commands.add(new LMultiPagePrintCommand("3UP"));
                break;
            case 4:
                commands.add(new LMultiPagePrintCommand("4UP"));
                break;
            case 6:
                commands.add(new LMultiPagePrintCommand("6UP"));
                break;
            case 9:
                commands.add(new LMultiPagePrintCommand("9UP"));
                break;
            case 12:
                commands.add(new LMultiPagePrintCommand("12UP"));
                break;
            case 16:
                commands.add(new LMultiPagePrintCommand("16UP"));
                break;
        }
        // A border of NONE is always sent, whatever the n-up value.
        commands.add(new LMultiPageBorderCommand("NONE"));


        // true selects CMYK and false selects BLACK.
        commands.add(new LColorModelCommand(options.getColor()? "CMYK" : "BLACK"));

        String paperSize = options.getPaperSize();
        // The paper command is added only for a non-null, non-empty size; otherwise no paper
        // command is added.
        if(paperSize != null && !paperSize.isEmpty()){
            commands.add(new PaperCommand(paperSize));
        }

        return commands;
    }

}
