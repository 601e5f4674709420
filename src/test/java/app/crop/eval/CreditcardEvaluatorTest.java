/*
 * Feeds CreditcardEvaluator one CropInfo with a fixed quadrilateral and a chosen aspect ratio,
 * quad quality and sharpness, then reads the outline state the evaluator settles on.
 */
package app.crop.eval;

import static org.junit.Assert.assertEquals;

import com.dranotia.imaging.mrc.CropInfo;

import org.junit.Test;

public class CreditcardEvaluatorTest {
    /**
     * The quad corners and sharp_mode are fixed, so only the three arguments differ between cases.
     */
    private static CropEvaluator.OutlineState evaluate(float aspectRatio, float quality, float sharpness) {
        CropInfo info = new CropInfo();
        info.ar = aspectRatio;
        info.quad_quality = quality;
        info.sharpness = sharpness;
        info.sharp_mode = 1;
        info.quadX = new float[] {0.1f, 0.1f, 0.9f, 0.9f};
        info.quadY = new float[] {0.2f, 0.7f, 0.7f, 0.2f};
        CreditcardEvaluator evaluator = new CreditcardEvaluator();
        evaluator.updateCropInfo(info);
        evaluator.evaluate();
        return evaluator.getOutlineState();
    }

    @Test
    public void sharpGoodCardInPortraitIsCaptured() {
        // 1/1.58, about 0.633, is the portrait ratio the test name refers to; with quality and
        // sharpness at 0.8 it yields CAPTURE_IMAGE.
        assertEquals(CropEvaluator.OutlineState.CAPTURE_IMAGE, evaluate(1f / 1.58f, 0.8f, 0.8f));
    }

    @Test
    public void wrongShapeOfGoodQualityIsOnlyYellow() {
        // Quality and sharpness are unchanged, but at ratio 1.2 the shape alone holds the state at
        // OUTLINE_YELLOW.
        assertEquals(CropEvaluator.OutlineState.OUTLINE_YELLOW, evaluate(1.2f, 0.8f, 0.8f));
    }
}
