/*
 * Serves as the EMF validation plugin instance in an application that runs without an OSGi
 * runtime. Constructing it installs the plugin, and it places its own Preferences object into
 * Plugin's private field through reflection. For debugging it finds EMF validation's cached
 * tracing options map by reflection and rewrites it in place. Each option is switched on or off
 * according to the level of an SLF4J logger named after the option. isDebugging loads these
 * options once and reports whether any of them is enabled.
 */
package net.dalvavo.emf.validation;

import constraints.PluginHelper;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.function.Predicate;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.validation.internal.EMFModelValidationDebugOptions;
import org.eclipse.emf.validation.internal.EMFModelValidationPlugin;
import org.eclipse.emf.validation.internal.modeled.model.validation.ValidationPackage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configures the OSGi plugin interface for EMF Validation in a standalone application.
 */
public class ValidationPlugin extends EMFModelValidationPlugin.Implementation {

	private static Logger logger = LoggerFactory.getLogger(ValidationPlugin.class);

	/**
	 * Null until the first isDebugging call. An empty map, which is also what a failed load gives,
	 * means debugging is off.
	 */
	private Map<String, Boolean> debugOptions;

	/**
	 * This object becomes Plugin's preference store through installPreferences.
	 */
	private final Preferences preferences = new Preferences();

	//
	// Constructors
	//

	/**
	 * Initializes me.
	 */
	ValidationPlugin() {
		super();

		helper = new PluginHelper(this, EMFModelValidationPlugin.class);
		installPreferences();
	}

	/**
	 * Coerces me to install if not yet done.
	 */
	public static void ensureInitialized() {
		// Calls made after a plugin instance is registered do nothing, so calling this more than
		// once is harmless.
		if (EMFModelValidationPlugin.getPlugin() == null) {
			// simply instantiate me, which installs the plugin instance
			new ValidationPlugin();
		}
	}

	/**
	 * Ensures that the constraint descriptor meta-model package is registered, if not already.
	 */
	public static void registerPackage() {
		// this is the top-level package "Validation" within the EMF Validation meta-model
		String nsUri = "http://www.eclipse.org/emf/2009/Validation";

		// An EPackage already registered under that URI is left in place.
		if (!EPackage.Registry.INSTANCE.containsKey(nsUri)) {
			EPackage.Registry.INSTANCE.put(nsUri, ValidationPackage.eINSTANCE);
		}
	}

	//
	// Methods
	//

	/** {@inheritDoc} */
	@Override
	public boolean isDebugging() {
		if (debugOptions == null) {
			debugOptions = loadDebugOptions();
		}

		// Options are read once and cached; later changes to logger levels are not seen.
		return !debugOptions.isEmpty();
	}

	private void installPreferences() {
		// Install my preferences
		try {
			// Reflection on Plugin's private field; on any failure the error is logged and
			// construction still completes.
			Field preferencesField = Plugin.class.getDeclaredField("preferences");
			preferencesField.setAccessible(true);
			preferencesField.set(this, preferences);
		} catch (Exception e) {
			logger.error("Failed to intialize EMFModelValidationPlugin");
		}
	}

	/**
	 * Returns the Tracing class's own map, changed in place, so EMF's tracing sees the updated
	 * flags.
	 */
	private synchronized Map<String, Boolean> loadDebugOptions() {
		Map<String, Boolean> options = readCachedOptions();
		if (options == null) {
			return Collections.emptyMap();
		}

		// Enable each option according to the level of its logger
		setDebugOption(options, EMFModelValidationDebugOptions.DEBUG, Logger::isDebugEnabled);
		setDebugOption(options, EMFModelValidationDebugOptions.EXCEPTIONS_CATCHING, Logger::isInfoEnabled);
		setDebugOption(options, EMFModelValidationDebugOptions.EXCEPTIONS_THROWING, Logger::isInfoEnabled);
		setDebugOption(options, EMFModelValidationDebugOptions.METHODS_ENTERING, Logger::isTraceEnabled);
		setDebugOption(options, EMFModelValidationDebugOptions.METHODS_EXITING, Logger::isTraceEnabled);
		setDebugOption(options, EMFModelValidationDebugOptions.CACHE, Logger::isDebugEnabled);
		setDebugOption(options, EMFModelValidationDebugOptions.CONSTRAINTS, Logger::isDebugEnabled);
		setDebugOption(options, EMFModelValidationDebugOptions.CONSTRAINTS_EVALUATION, Logger::isDebugEnabled);
		setDebugOption(options, EMFModelValidationDebugOptions.CONSTRAINTS_DISABLED, Logger::isInfoEnabled);
		setDebugOption(options, EMFModelValidationDebugOptions.PARSERS, Logger::isInfoEnabled);
		setDebugOption(options, EMFModelValidationDebugOptions.PROVIDERS, Logger::isInfoEnabled);
		setDebugOption(options, EMFModelValidationDebugOptions.LISTENERS, Logger::isInfoEnabled);
		setDebugOption(options, EMFModelValidationDebugOptions.XML, Logger::isInfoEnabled);

		return options;
	}

	private Map<String, Boolean> readCachedOptions() {
		try {
			// A static field, so it is read with a null instance. A null result here or on failure
			// makes isDebugging report false.
			Field cachedOptionsField = EMFModelValidationPlugin.Tracing.class.getDeclaredField("cachedOptions");
			cachedOptionsField.setAccessible(true);
			@SuppressWarnings("unchecked")
			Map<String, Boolean> options = (Map<String, Boolean>)cachedOptionsField.get(null);
			return options;
		} catch (Exception e) {
			logger.warn("Failed to intialize EMF Validation Tracing", e);
			return null;
		}
	}

	private void setDebugOption(Map<String, Boolean> options, String key, Predicate<Logger> logLevelTest) {
		if (logLevelTest.test(LoggerFactory.getLogger(key.replace('/', '.')))) {
			// A disabled option is removed rather than set to false, so isDebugging's emptiness
			// test counts only enabled options.
			options.put(key, true);
		} else {
			options.remove(key);
		}
	}

}
