/*
 * Binds message classes without an OSGi runtime.
 */
package support;

import org.eclipse.osgi.util.NLS;

/**
 * Initializes NLS message classes.
 */
public final class NlsUtil {

	private NlsUtil() {
	}

	/**
	 * Binds the static fields of the class to the messages of the bundle, which the class's own
	 * loader finds, so the plugin id is not needed to find it.
	 */
	public static void initializeMessages(String bundleName, Class<?> clazz, String pluginId) {
		NLS.initializeMessages(bundleName, clazz);
	}

}
