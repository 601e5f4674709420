/*
 * Holds a device's variables as a list of PrinterEntry items and answers lookups by name against
 * it. The list is either passed in or fetched once from the device at construction, by sending an
 * info-variables request over a PrinterSession. All lookups build a probe PrinterEntry from the
 * key and use the list's indexOf or contains, so matching follows PrinterEntry.equals. Missing
 * keys give empty results rather than null. The label helpers turn option names into name:::label
 * pairs using "L<name>NAME" entries.
 */
package app.device.config;

import reply.PrinterEntry;

import app.pjl.PjlVariablesCommand;

import builder.CommandBuilder;

import pjl.InfoVariablesCommand;

import request.PjlRequest;

import session.PrinterSession;

import net.melroro.ConnectionFactory;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import util.Logger;

public class InfoVariables
{
    public InfoVariables(List<PrinterEntry> attributes)
    {
        this.attributes = attributes;
    }

    public InfoVariables(URL url, int port) throws IOException
    {
        fetchAttributes(url, port);
    }

    public List<PrinterEntry> getAttributes()
    {
        return attributes;
    }

    public String getValue(String key)
    {
        String result = "";
        PrinterEntry entry = new PrinterEntry(key);
        int index = attributes.indexOf(entry);
        if (index != -1)
        {
            PrinterEntry attr = attributes.get(index);
            result = attr.getValue();
        }
        return result;
    }

    public List<String> getAcceptableValues(String key)
    {
        List<String> result = new ArrayList<>();
        PrinterEntry entry = new PrinterEntry(key);
        int index = attributes.indexOf(entry);
        if (index != -1)
        {
            PrinterEntry attr = attributes.get(index);
            result = attr.getOptions();
        }
        return result;
    }

    public String getAcceptableValuesText(String key) {
        String result = "";

        PrinterEntry entry = new PrinterEntry(key);
        int index = attributes.indexOf(entry);
        if (index == -1) return "";
        List<String> list = attributes.get(index).getOptions();

        // Options are joined from the list's standard toString, e.g. [LETTER, A4] becomes
        // "LETTER,A4"; spaces inside the values themselves are removed as well.
        result = list.toString();

        result = result.replace("[", "");
        result = result.replace(" ", "");
        result = result.replace("]", "");

        return result;
    }

    public boolean hasAttribute(String key)
    {
        PrinterEntry entry = new PrinterEntry(key);
        return attributes.contains(entry);
    }

    private String resolveLabel(String name)
    {
        String result = (name == null)?"":name;

        if (name != null)
        {
            // For "TRAY1" the key is "LTRAY1NAME", while "UPPER" maps to a fixed key instead; if
            // no such entry exists, the name itself is returned.
            String key = "L" + name + "NAME";
            if (name.equals("UPPER"))
            {
                key = "LSTANDARDOUTBINNAME";
            }
            if (hasAttribute(key))
            {
                result = getValue(key);
            }
        }

        return result;
    }

    public String resolveEach(String each)
    {
        String result = "";
        if (each == null)
        {
            return "";
        }
        // Example: "TRAY1,UPPER" gives "TRAY1:::<label1>,UPPER:::<label2>". split drops trailing
        // empty items, and an empty string gives one empty item, so the result is ":::" plus that
        // item's label.
        int count = each.split(",").length;
        String[] ar = each.split(",");
        for (int i = 0; i < count; i++)
        {
            result += ar[i].toString() + ":::" + resolveLabel(ar[i].toString());
            if (i < count - 1) // add a comma if this item is NOT the last item in the list
            {
                result += ",";
            }
        }
        return result;
    }

    public String getTraySizeName(String tray)
    {
        String key = "";

        // tray must not be null, since a switch on a null String throws NullPointerException;
        // unknown names return "" without any lookup.
        switch(tray)
        {
            case "TRAY1":
                key = "INTRAY1SIZE";
                break;
            case "TRAY2":
                key = "INTRAY2SIZE";
                break;
            case "TRAY3":
                key = "INTRAY3SIZE";
                break;
            case "TRAY4":
                key = "INTRAY4SIZE";
                break;
            case "TRAY5":
                key = "INTRAY5SIZE";
                break;
            case "MANUALENVELOPE":
                key = "LMANUALENVELOPESIZE";
                break;
            case "MPFEEDER":
                key = "LINMPFEEDERSIZE";
                break;
            case "MANUALPAPER":
                key = "LMANUALPAPERSIZE";
                break;
            default:
                return "";
        }

        return getValue(key);
    }

    private void fetchAttributes(URL url, int port) throws IOException
    {
        ConnectionFactory p = ConnectionFactory.getInstance();
        // Reads time out after five seconds, shorter than ConfigLoadTask's eight-second guard
        // timer.
        p.setReadTimeout(5 * 1000);

        PrinterSession t = p.open(url.getHost(), port);
        CommandBuilder cmdbui = new CommandBuilder();
        cmdbui.addCommand(new InfoVariablesCommand());

        // The reply is expected to be a PjlVariablesCommand; any other reply type throws
        // ClassCastException here.
        PjlVariablesCommand r = (PjlVariablesCommand)t.send(new PjlRequest(cmdbui.build(), true));
        this.attributes = r.getVariables();
    }

    public void logVariables() {
        int n = attributes.size();
        for (int i = 0; i < n; i++) {
            Logger.debug("InfoVariables name: " + attributes.get(i).getName());
            Logger.debug("InfoVariables Value: " + attributes.get(i).getValue());
            Logger.debug("InfoVariables Value type: " + attributes.get(i).getValueType());
            Logger.debug("InfoVariables Acceptable Values: " + attributes.get(i).getOptions().toString() + "\n\n.");
        }
    }

    /**
     * This null initializer runs before either constructor body, so the constructors' assignment
     * stands; fetchAttributes either sets the list or throws.
     */
    private List<PrinterEntry> attributes = null;
}
