package app.drawables;

/**
 * The resource ids of the other id classes under R's names.
 */
public final class R {
    public static final class id {
        public static final int frag_content_container = ViewIds.frag_content_container;
        public static final int ivIconStart = ViewIds.ivIconStart;
        public static final int ivStartIcon = ViewIds.ivStartIcon;
        public static final int rlEndContainer = ViewIds.rlEndContainer;
        public static final int rlStartContainer = ViewIds.rlStartContainer;
    }

    public static final class string {
        public static final int header_add_a_device = StringIds.header_add_a_device;
        public static final int header_manage_device = StringIds.header_manage_device;
        public static final int header_network_address = StringIds.header_network_address;
        public static final int header_next = StringIds.header_next;
        public static final int header_printer = StringIds.header_printer;
        public static final int header_search_network = StringIds.header_search_network;
        public static final int header_server = StringIds.header_server;
        public static final int header_unknown = StringIds.header_unknown;
        public static final int scan_qr_code_title = StringIds.scan_qr_code_title;
    }

    public static final class drawable {
        public static final int ic_keyboard_arrow_left_white_36dp = DrawableIds.ic_keyboard_arrow_left_white_36dp;
        public static final int ic_transparent = DrawableIds.ic_transparent;
        public static final int icon_delete = DrawableIds.icon_delete;
    }

    public static final class integer {
        public static final int max_characters = IntegerResourceIds.max_characters;
    }
}
