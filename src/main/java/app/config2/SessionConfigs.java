/*
 * Immutable value holder for five nullable session and cache settings, with equals, hashCode and
 * toString covering all five fields in declaration order. Null is accepted for every field and is
 * handled explicitly in each of those three methods.
 */
package app.config2;

import kotlin.jvm.internal.Intrinsics;

public final class SessionConfigs {
    private final Boolean sessionEnabled;
    private final Double sessionSamplingRate;
    private final Integer sessionRestartTimeout;
    private final Integer cacheDuration;
    private final Long cacheUpdatedTime;

    /**
     * Stores the values as given, with no range or null checks.
     */
    public SessionConfigs(Boolean sessionEnabled, Double sessionSamplingRate, Integer sessionRestartTimeout, Integer cacheDuration, Long cacheUpdatedTime) {
        this.sessionEnabled = sessionEnabled;
        this.sessionSamplingRate = sessionSamplingRate;
        this.sessionRestartTimeout = sessionRestartTimeout;
        this.cacheDuration = cacheDuration;
        this.cacheUpdatedTime = cacheUpdatedTime;
    }

    public final Integer getCacheDuration() {
        return this.cacheDuration;
    }

    public final Long getCacheUpdatedTime() {
        return this.cacheUpdatedTime;
    }

    public final Boolean getSessionEnabled() {
        return this.sessionEnabled;
    }

    public final Integer getSessionRestartTimeout() {
        return this.sessionRestartTimeout;
    }

    public final Double getSessionSamplingRate() {
        return this.sessionSamplingRate;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof SessionConfigs)) {
            return false;
        } else {
            SessionConfigs configs = (SessionConfigs) other;
            // Intrinsics.areEqual is null-safe equals: two nulls match, a null and a value do not,
            // otherwise the boxed equals decides, so a NaN rate equals NaN while 0.0 and -0.0
            // differ.
            if (!Intrinsics.areEqual(this.sessionEnabled, configs.sessionEnabled)) {
                return false;
            } else if (!Intrinsics.areEqual(this.sessionSamplingRate, configs.sessionSamplingRate)) {
                return false;
            } else if (!Intrinsics.areEqual(this.sessionRestartTimeout, configs.sessionRestartTimeout)) {
                return false;
            } else if (!Intrinsics.areEqual(this.cacheDuration, configs.cacheDuration)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.cacheUpdatedTime, configs.cacheUpdatedTime);
            }
        }
    }

    @Override
    public int hashCode() {
        Boolean enabled = this.sessionEnabled;
        // Folds the five hashes with multiplier 31, counting null as 0. With only sessionEnabled
        // set to true (hash 1231) and the rest null, the result is 1231 times 31 to the fourth
        // power, 1,136,854,351; all fields null give 0.
        int result = (enabled == null ? 0 : enabled.hashCode()) * 31;
        Double samplingRate = this.sessionSamplingRate;
        result = (result + (samplingRate == null ? 0 : samplingRate.hashCode())) * 31;
        Integer restartTimeout = this.sessionRestartTimeout;
        result = (result + (restartTimeout == null ? 0 : restartTimeout.hashCode())) * 31;
        Integer duration = this.cacheDuration;
        result = (result + (duration == null ? 0 : duration.hashCode())) * 31;
        Long updatedTime = this.cacheUpdatedTime;
        return result + (updatedTime != null ? updatedTime.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Null fields print as the text null through string concatenation.
        return "SessionConfigs(sessionEnabled=" + this.sessionEnabled + ", sessionSamplingRate=" + this.sessionSamplingRate
                + ", sessionRestartTimeout=" + this.sessionRestartTimeout + ", cacheDuration=" + this.cacheDuration
                + ", cacheUpdatedTime=" + this.cacheUpdatedTime + ")";
    }
}
