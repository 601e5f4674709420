package com.dranotia.mobile.print.mobileprintcore.analytics;

/**
 * The application's analytics switch. No analytics SDK is bundled: only the user's data-collection
 * choice is kept.
 */
public interface AnalyticsManager {
    /**
     * Callers pass true when data collection is accepted.
     */
    void setOptOut(boolean collectionAccepted);
}
