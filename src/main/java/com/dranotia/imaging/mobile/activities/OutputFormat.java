/*
 * Maps file extensions to output formats. Each constant's toString returns its extension, and a
 * static table keyed by those extensions, plus the "tif" and "jpg" aliases, serves lookups.
 */
package com.dranotia.imaging.mobile.activities;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This enum class represents the available output image file formats.
 */
public enum OutputFormat {
    ePDF("pdf"), //$NON-NLS-1$
    eTIFF("tiff"), //$NON-NLS-1$
    eJPEG("jpeg"), //$NON-NLS-1$
    ePNG("png"), //$NON-NLS-1$
    ePS("ps"), //$NON-NLS-1$
    ePWG("pwg"), //$NON-NLS-1$
    ePCLM("pclm"), //$NON-NLS-1$
    ePREVIEW("preview"); //$NON-NLS-1$

    private static final Map<String, OutputFormat> formatsByName = new HashMap<String, OutputFormat>();

    static {
        for (OutputFormat type : EnumSet.allOf(OutputFormat.class)) {
            // Keys come from toString, so the lookup matches "pdf", not "ePDF".
            formatsByName.put(type.toString(), type);
        }

        // Aliases
        formatsByName.put("tif", OutputFormat.eTIFF); //$NON-NLS-1$
        formatsByName.put("jpg", OutputFormat.eJPEG); //$NON-NLS-1$
    }

    public static OutputFormat fromExtension(final String str) {
        // Lowercasing with the English locale makes "JPG" find eJPEG whatever the device locale.
        // An unknown extension returns null, and a null argument throws.
        return formatsByName.get(str.toLowerCase(Locale.ENGLISH));
    }

    private String extension;

    private OutputFormat(final String extension) {
        this.extension = extension;
    }

    @Override
    public String toString() {
        return extension;
    }
}
