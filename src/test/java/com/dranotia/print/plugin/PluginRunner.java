/*
 * A Robolectric runner that takes its build properties from a test_config.properties resource
 * beside this class, so tests using it load the plug-in's manifest, package and resources.
 */
package com.dranotia.print.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/** Runs a test in Robolectric as the print plug-in app: its manifest, package and resources (see its test_config.properties). */
public class PluginRunner extends RobolectricTestRunner {
    public PluginRunner(Class<?> test) throws InitializationError {
        super(test);
    }

    @Override
    protected Properties getBuildSystemApiProperties() {
        Properties p = new Properties();
        // The name resolves relative to this class's package; a missing file gives a null stream,
        // which load rejects.
        try (InputStream in = PluginRunner.class.getResourceAsStream("test_config.properties")) {
            p.load(in);
        } catch (IOException e) {
            // Wrapped unchecked because the overridden method cannot throw IOException.
            throw new UncheckedIOException(e);
        }
        return p;
    }
}
