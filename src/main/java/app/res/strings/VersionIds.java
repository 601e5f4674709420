/*
 * Aliases one integer resource id from IntegerResourceIds under the strings package.
 */
package app.res.strings;

import app.drawables.IntegerResourceIds;

/**
 * The version integer resources.
 */
public final class VersionIds {
    public static final int mobileimaging_version_code = IntegerResourceIds.mobileimaging_version_code;
}
