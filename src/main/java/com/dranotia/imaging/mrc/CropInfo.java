/*
 * Holds the results that the native crop routines write when Crop's getCropInfo-style getCorners
 * overloads pass this object in. The check and passport flags decide which fields mean anything.
 * The accessors return a fixed fallback when a flag is unset: -1, 0 or 1 depending on the method.
 * The byte-array overload calls reset() before the native call.
 */
package com.dranotia.imaging.mrc;

public class CropInfo
{
    public boolean check_set;
    public boolean passport_set;
    public float[] quadX = new float[4];
    public float[] quadY = new float[4];
    public float[] dbgQuadX = new float[4];
    public float[] dbgQuadY = new float[4];
    public int check_sum;
    public int reco_param;
    public int test_quad_param;
    public int detect_quality_param;
    public float dist_symbol1_2;
    public float dist_symbol2_edge;
    public float ar;
    public float sharpness;
    public float glare;
    public boolean glare_tested;
    public int sharp_mode;
    public float quad_quality;
    public float detect_quality;
    public float reco_quality;
    public float cntry_corr;
    public boolean passport_reco_set;
    public float name_corr;
    public String doc_type;
    public String issu_cntry;
    public String exp_date;
    public String given_names;
    public String surname;
    public String birth_date;
    public String sex;
    public String doc_number;
    public String nationality;
    public boolean back_of_check;
    /**
     * The -1 fallback separates "not a check" from any real quality value.
     */
    public float micrQuality() {
        return check_set ? detect_quality : -1f;
    }
    /**
     * Needs both check_set and back_of_check; otherwise it gives 0 rather than -1.
     */
    public float signatureRatio() {
        return check_set && back_of_check? detect_quality: 0f;
    }
    public float transitRatio() {
        float val = 1.0f; //1.0f is a dummy || don't have enough data
        if (check_set || passport_set){
            // Requires a positive edge distance; for example 30 / 10 gives 3.0. A zero or negative
            // distance, or neither flag set, leaves the 1.0 fallback.
            if ((dist_symbol2_edge > 0.0f)) {
                val = dist_symbol1_2 / dist_symbol2_edge;
            }
        }
        return val;
    }
    /**
     * Valid only for a passport with reco_param above zero.
     */
    public float recoQuality() {
        return passport_set && reco_param > 0 ? reco_quality :-1f;
    }
    public float nameQuality() {
        return passport_set && passport_reco_set ? name_corr :-1f;
    }
    public float aspectRatio(){
        return ar;
    }
    public float quadQuality(){
        return quad_quality;
    }

    public CropInfo() { reset(); }
    /**
     * Clears only these four fields, so check_set, back_of_check, the quad arrays and the string
     * fields keep any values from an earlier native call.
     */
    public void reset(){
        passport_set = false;
        reco_param = 0;
        test_quad_param = 0;
        detect_quality_param = 0;
    }

    @Override
    public String toString() {
        StringBuilder crop_result_str=new StringBuilder();
        crop_result_str.append("aspect_ratio="+ar + " quad_quality="+quad_quality);
        crop_result_str.append("\nsharpness="+sharpness+ " glare="+glare);
        if(passport_set) {
            crop_result_str.append("\n" + "passport quality: " + detect_quality);
            if(reco_param > 0) {
                crop_result_str.append("; exp_date corr: " + reco_quality + "; exp_date checksum: " + check_sum + "; distance ratio: " +
                        transitRatio());
                if(passport_reco_set){
                    crop_result_str.append('\n' + "passport reco result summary\n");
                    crop_result_str.append("doc_type: " + doc_type + "; birth_date: " + birth_date + "; exp_date: " + exp_date);
                }

            }
        }
        if(check_set) {
            // Check details print only when reco_param is exactly 1.
            if (1 == reco_param) {
                // Unlike transitRatio, a zero edge distance gives -1 here, and a negative distance
                // still divides.
                float transit_edge_ratio = -1.0f; // don't get divide by zero
                if (0.0f != dist_symbol2_edge) {
                    transit_edge_ratio = dist_symbol1_2 / dist_symbol2_edge;
                }
                crop_result_str.append("\nmicr_quality=" + detect_quality + " avCorr=" + reco_quality + " chksum=" + check_sum + "\n");
                crop_result_str.append(" d_transit12=" + dist_symbol1_2 + " d_transit2edge=" + dist_symbol2_edge + " transit_edge_ratio=" + transit_edge_ratio);
            }
        }
        return crop_result_str.toString();
    }
}
