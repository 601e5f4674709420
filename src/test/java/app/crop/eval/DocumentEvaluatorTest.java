/*
 * Checks how DocumentEvaluator grades a page outline by the share of the frame it fills. Each case
 * builds a rectangle, passes it through updateCropInfo and evaluate, then reads back the outline
 * state.
 */
package app.crop.eval;

import static org.junit.Assert.assertEquals;

import com.dranotia.imaging.mrc.CropInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DocumentEvaluatorTest {
    private static CropEvaluator.OutlineState evaluate(float top, float bottom) {
        CropInfo info = new CropInfo();
        info.ar = 1.41f;
        info.quad_quality = 0.8f;
        info.quadX = new float[] {0.1f, 0.1f, 0.9f, 0.9f};
        // Corners run down the left edge, then back up the right edge. The width stays 0.8, so
        // only the height (bottom minus top) changes.
        info.quadY = new float[] {top, bottom, bottom, top};
        DocumentEvaluator evaluator = new DocumentEvaluator();
        evaluator.updateCropInfo(info);
        evaluator.evaluate();
        return evaluator.getOutlineState();
    }

    @Test
    public void pageTooSmallInTheFrameGuidesWithYellowThenRed() {
        // The three heights are 0.8, 0.5 and 0.2. They must give capture, yellow and red in that
        // order.
        assertEquals(CropEvaluator.OutlineState.CAPTURE_IMAGE, evaluate(0.1f, 0.9f));
        assertEquals(CropEvaluator.OutlineState.OUTLINE_YELLOW, evaluate(0.2f, 0.7f));
        assertEquals(CropEvaluator.OutlineState.OUTLINE_RED, evaluate(0.4f, 0.6f));
    }
}
