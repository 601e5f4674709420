package app.analytics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Analytics collection stays off until the user's switch turns it on, and the switch is kept. */
@RunWith(RobolectricTestRunner.class)
public class PrintAnalyticsTest {

    @Test
    public void collectionFollowsTheStoredSwitch() {
        assertFalse(new PrintAnalytics(RuntimeEnvironment.getApplication()).isCollectionEnabled());
        new PrintAnalytics(RuntimeEnvironment.getApplication()).setCollectionEnabled(true);
        assertTrue(new PrintAnalytics(RuntimeEnvironment.getApplication()).isCollectionEnabled());
    }
}
