/*
 * The provider to which a Uml2ConstraintProvider delegates, set up from the ProviderData of its
 * modeled provider. Outside OSGi no bundle resolves for that data, so the plugin id is the
 * configuration's namespace identifier, which is the model's plugin id.
 */
package support;

import net.dalvavo.emf.validation.java.ExtensionConstraintProvider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * An extension constraint provider whose subclasses hold the @Constraint methods.
 */
public class UmlModelConstraintProvider extends ExtensionConstraintProvider {

	private String pluginId;

	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
		// Set first, since the constraints read it while they load.
		pluginId = config.getNamespaceIdentifier();

		super.setInitializationData(config, propertyName, data);
	}

	@Override
	protected String getPluginId() {
		return pluginId;
	}

}
