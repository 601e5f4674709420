/*
 * Analytics event kinds; PrintAnalytics logs each constant's name as the event name.
 */
package app.analytics;

public enum AnalyticsEvent {
    print,
    submit,
}
