package util;

import java.util.ArrayList;
import java.util.List;

import app.imaging.PrinterFamily;
import app.imaging.ScanOption;
import app.imaging.SettingKey;
import elnezo.ItemGroup;
import elnezo.ListItem;

/**
 * This class provides a set of static methods that create ItemGroups holding lists of
 * ListItems for a setting
 */
public class OptionBuilder {


    /**
     * Builds an ItemGroup with one item per string.
     *
     * @param values from a list of strings, the string to process
     */
    public static ItemGroup createJobFromStrings(List<String> values,
                                                 SettingKey settingType,
                                                 PrinterFamily printerFamily) {
        // One ListItem per string, in list order. An empty list gives a group with no items.
        List<ListItem> listItems = new ArrayList<>();
        for (String value: values) {
            ListItem listItem = new ListItem(value);
            listItems.add(listItem);
        }

        // Make an ItemGroup called keyValue and add a list of ListItems to it
        String keyValue = settingType.getValue(printerFamily);
        ItemGroup group = new ItemGroup(keyValue, settingType);
        group.setItems(listItems);

        // Set the subtitle to the name of this option
        group.setSubtitle(settingType.getName());
        return group;
    }

    /**
     * Builds an ItemGroup with one item per scan option of the setting.
     *
     * @param key Option key for which to build class
     */
    public static ItemGroup createJobFromSource(SettingKey key, PrinterFamily printerFamily) {
        List<ListItem> listItems = new ArrayList<>();
        // Items appear in the order optionsFor returns them. Each item shows that option's
        // family-specific value, not its name.
        for (ScanOption entry : ScanOption.optionsFor(printerFamily, key)) {
            String keyValue = entry.getValue(printerFamily);
            ListItem listItem = new ListItem(keyValue);
            listItems.add(listItem);
        }

        // Make an ItemGroup called keyValue and add a list of ListItems to it
        String keyValue = key.getValue(printerFamily);
        ItemGroup group = new ItemGroup(keyValue, key);
        group.setItems(listItems);

        // Set the subtitle to the name of this option
        group.setSubtitle(key.getName());
        return group;
    }

    /**
     * Builds an ItemGroup holding a single item.
     *
     * @param value CharSequence: The value to assign to the single entry itemGroup
     */
    public static ItemGroup createSingleItemJob(CharSequence value,
                                                SettingKey settingType,
                                                PrinterFamily printerFamily) {
        List<ListItem> listItems = new ArrayList<>();

        ListItem listItem = new ListItem(value);
        listItems.add(listItem);

        // Make an ItemGroup called keyValue and add a list of ListItems to it
        String keyValue = settingType.getValue(printerFamily);
        ItemGroup group = new ItemGroup(keyValue, settingType);
        // Only the single-item builder sets an index. Groups from the list builders keep whatever
        // index ItemGroup starts with.
        group.setIndex(0);
        group.setItems(listItems);

        // Set the subtitle to the name of this option
        group.setSubtitle(settingType.getName());
        return group;
    }

    /**
     * Builds a single item ItemGroup from the value of a scan option.
     *
     * @param entry map entry
     */
    public static ItemGroup createJobFromEntry(ScanOption entry,
                                               SettingKey settingType,
                                               PrinterFamily printerFamily) {
        // Uses the option's family-specific value as the one item.
        return createSingleItemJob(entry.getValue(printerFamily), settingType, printerFamily);
    }

}
