// Stand-in for EMF Validation (org.eclipse.emf.validation), not served at the version this code needs.
package org.eclipse.emf.validation.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.emf.common.EMFPlugin;
import org.eclipse.emf.common.util.Logger;
import org.eclipse.emf.common.util.ResourceLocator;

/**
 * The plugin of the validation framework; its resource locator and logger is the installed
 * Implementation.
 */
public final class EMFModelValidationPlugin extends EMFPlugin {

    public static final EMFModelValidationPlugin INSTANCE = new EMFModelValidationPlugin();

    private static Implementation plugin;

    private EMFModelValidationPlugin() {
        super(new ResourceLocator[0]);
    }

    @Override
    public ResourceLocator getPluginResourceLocator() {
        return plugin;
    }

    @Override
    public Logger getPluginLogger() {
        return plugin;
    }

    public static Implementation getPlugin() {
        return plugin;
    }

    public static String getPluginId() {
        return "org.eclipse.emf.validation";
    }

    /**
     * The plugin instance; constructing it installs it.
     */
    public static class Implementation extends EclipsePlugin {

        public Implementation() {
            super();
            plugin = this;
        }
    }

    /**
     * Traces to standard output the options that are on while the plugin is debugging.
     */
    public static class Tracing {

        private static Map<String, Boolean> cachedOptions = new ConcurrentHashMap<>();

        public static boolean shouldTrace(String option) {
            return (plugin != null) && plugin.isDebugging() && Boolean.TRUE.equals(cachedOptions.get(option));
        }

        public static void trace(String message) {
            System.out.println("[" + getPluginId() + "] " + message);
        }
    }
}
