/*
 * Loads modeled constraint bundles into one resource set that the loader owns. Each URI is loaded
 * at most once. URLs are turned into EMF URIs from their string form and take the same path.
 * Loading the class first makes sure the validation plugin is installed.
 */
package net.dalvavo.emf.validation;

import java.net.URL;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.eclipse.emf.validation.internal.EMFModelValidationPlugin;
import org.eclipse.emf.validation.service.ModeledConstraintsLoader;

/**
 * I load constraint providers and their constraints on demand.
 *
 */
public class ConstraintLoader {

	static {
		// Runs before any loader exists, so a plugin instance is in place before a bundle is
		// loaded.
		ValidationPlugin.ensureInitialized();
	}

	private final ResourceSet resourceSet = new ResourceSetImpl();

	//
	// Constructors
	//

	/**
	 * Initializes me.
	 */
	public ConstraintLoader() {
		super();

		// The "*" key makes every file extension load as XMI.
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl());
	}

	//
	// Methods
	//

	public void loadUrls(URL... urls) {
		for (URL next : urls) {
			loadUrl(next);
		}
	}

	public void loadUris(URI... uris) {
		for (URI next : uris) {
			loadIfAbsent(next);
		}
	}

	public void loadUrl(URL url) {
		URI uri = URI.createURI(url.toString());
		loadIfAbsent(uri);
	}

	public void loadIfAbsent(URI uri) {
		// A URI is loaded only when it is absent from the set; getResource is called with loading
		// turned off.
		if (resourceSet.getResource(uri, false) == null) {
			loadBundle(uri);
		}
	}

	protected void loadBundle(URI uri) {
		// No progress monitor is passed, so the load reports no progress.
		ModeledConstraintsLoader.getInstance().loadConstraintBundles(resourceSet, uri, /* progress */ null, EMFModelValidationPlugin.INSTANCE);
	}

	protected ResourceSet getResourceSet() {
		return resourceSet;
	}

}
