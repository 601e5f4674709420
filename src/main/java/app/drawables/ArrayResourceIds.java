/*
 * Holds int constants for array resources. The names point to the print core (printer blacklist,
 * document and image MIME types, supported cloud and direct types), device and job spinners, web
 * page sizes and selection lists.
 */
package app.drawables;

public final class ArrayResourceIds {
    /**
     * Values ascend in declaration order from 2130903040 to 2130903062 and none repeats, so each
     * name maps to a distinct key; code has to refer to the field rather than to its position in
     * this list.
     */
    public static final int CORE_black_list_printers = 2130903040;
    public static final int CORE_mime_types_documents = 2130903041;
    public static final int CORE_mime_types_images = 2130903042;
    public static final int CORE_supported_cloud_types = 2130903043;
    public static final int CORE_supported_direct_types = 2130903044;
    public static final int DevicePropertiesQueueJobActivity_duplex_spinner_items = 2130903045;
    public static final int DevicePropertiesQueueJobActivity_nup_spinner_items = 2130903046;
    public static final int DeviceSelectActivity_duplex_spinner_items_basic = 2130903048;
    public static final int DeviceSelectActivity_duplex_spinner_items_printer = 2130903049;
    public static final int DeviceSelectActivity_nup_spinner_items = 2130903050;
    public static final int DeviceSelectActivity_paper_tray_spinner_items = 2130903051;
    public static final int WebPagePrint_PageSize_Short_items = 2130903054;
    public static final int WebPagePrint_PageSize_items = 2130903055;
    public static final int filter_color = 2130903056;
    public static final int filter_device = 2130903057;
    public static final int loading_spinner = 2130903058;
    public static final int select_data_center = 2130903059;
    public static final int select_device = 2130903060;
    public static final int select_held_job = 2130903061;
    public static final int select_orientation = 2130903062;
}
