/*
 * Groups three key arrays, named for the zxing camera preview, finder and view, with index
 * constants into them; for example,
 * zxing_camera_preview[zxing_camera_preview_zxing_use_texture_view] reads element 3, 2130969794.
 */
package app.res.zxing;

public final class ZxingResourceIds {
    public static final int zxing_camera_preview_zxing_framing_rect_height = 0;
    public static final int zxing_camera_preview_zxing_framing_rect_width = 1;
    public static final int zxing_camera_preview_zxing_preview_scaling_strategy = 2;
    public static final int zxing_camera_preview_zxing_use_texture_view = 3;
    public static final int zxing_finder_zxing_possible_result_points = 0;
    public static final int zxing_finder_zxing_result_view = 1;
    public static final int zxing_finder_zxing_viewfinder_laser = 2;
    public static final int zxing_finder_zxing_viewfinder_mask = 3;
    public static final int zxing_view_zxing_scanner_layout = 0;

    /**
     * Each index constant counts from 0 within its own array, so indices for different arrays
     * overlap and must be used with the matching array.
     */
    public static final int[] zxing_camera_preview = {2130969788, 2130969789, 2130969791, 2130969794};
    public static final int[] zxing_finder = {2130969790, 2130969792, 2130969795, 2130969796};
    public static final int[] zxing_view = {2130969793};
}
