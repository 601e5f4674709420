/*
 * Compile-time constants of this build, inlined into callers, so changing one means recompiling
 * them.
 */
package com.dranotia.mobile.print.mobileprintcore.core.config;

/**
 * Build flags of the app variant: this build is not offline-only and supports printers.
 */
public class Flags {
    public static class Mode {
        public static final boolean OFFLINE_ONLY = false;
    }

    public static class Features {
        public static final boolean PRINTER_SUPPORTED = true;
    }
}
