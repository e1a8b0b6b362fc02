/*
 * The helper of a plugin that is made by hand rather than started by OSGi. It takes the bundle that
 * holds the plugin's class, and where there is none, as outside OSGi, it logs through SLF4J.
 */
package constraints;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.emf.common.EMFPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plugin helper that does without an OSGi runtime.
 */
public class PluginHelper extends EMFPlugin.InternalHelper {

	private static final Logger logger = LoggerFactory.getLogger(PluginHelper.class);

	/** Null outside OSGi. */
	private final Bundle bundle;

	public PluginHelper(Plugin plugin, Class<?> pluginClass) {
		super(plugin);

		bundle = FrameworkUtil.getBundle(pluginClass);
	}

	@Override
	protected Bundle getBundle() {
		return bundle;
	}

	@Override
	public void log(Object logEntry) {
		if (bundle != null) {
			super.log(logEntry);
		} else if (logEntry instanceof IStatus) {
			IStatus status = (IStatus)logEntry;
			logger.error("{} ({})", status.getMessage(), status.getPlugin(), status.getException());
		} else if (logEntry instanceof Throwable) {
			logger.error(((Throwable)logEntry).getMessage(), (Throwable)logEntry);
		} else {
			logger.error(String.valueOf(logEntry));
		}
	}

}
