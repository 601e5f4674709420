/*
 * A Robolectric test that reads the analytics setting through PrintAnalytics before and after a
 * click on the data-collection checkbox of a real EulaActivity.
 */
package app.analytics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranotia.mobile.print.mobileprintcore.activity.licenses.EulaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.drawables.ViewIds;

/** Analytics collection stays off until the user's data-collection box on the EULA turns it on, and the choice is kept. */
@RunWith(RobolectricTestRunner.class)
public class PrintAnalyticsTest {

    @Test
    public void collectionFollowsTheEulaDataCollectionBox() {
        assertFalse(new PrintAnalytics(RuntimeEnvironment.getApplication()).isCollectionEnabled());
        EulaActivity eula = Robolectric.buildActivity(EulaActivity.class).setup().get();
        eula.findViewById(ViewIds.cbDataCollection).performClick();
        // A new PrintAnalytics is built after the click, so the assertion sees the stored choice
        // and not state held by the first instance.
        assertTrue(new PrintAnalytics(RuntimeEnvironment.getApplication()).isCollectionEnabled());
    }
}
