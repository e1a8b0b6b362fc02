/*
 * Adapts a delegate IModelConstraintProvider, created by a subclass, to EMF's modeled-provider
 * mechanism. When the provider model is set, it builds a DOM document describing the provider. The
 * document holds the namespace URI, the in-scope packages and the constraint categories, and its
 * root element goes to the delegate as initialization data. Live and batch constraint queries are
 * then forwarded unchanged to the delegate.
 */
package net.dalvavo.emf.validation;

import constraints.ProviderData;

import com.google.common.base.Strings;

import java.util.Collection;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.validation.internal.modeled.ModeledConstraintProvider;
import org.eclipse.emf.validation.internal.modeled.model.validation.Category;
import org.eclipse.emf.validation.internal.modeled.model.validation.ConstraintProvider;
import org.eclipse.emf.validation.internal.modeled.model.validation.Constraints;
import org.eclipse.emf.validation.model.IModelConstraint;
import org.eclipse.emf.validation.service.IModelConstraintProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * I am a constraint provider backed by an implementation of <tt>IModelConstraintProvider</tt>,
 * created by my sub-classes, to which I delegate.
 *
 */
public abstract class ConstraintProviderBase<CP extends IModelConstraintProvider & IExecutableExtension> extends ModeledConstraintProvider {

	private static Logger logger = LoggerFactory.getLogger(ConstraintProviderBase.class);

	/**
	 * Created during construction, so createProvider runs before any subclass field initialisers
	 * and must not depend on them.
	 */
	protected final CP provider;

	//
	// Constructors
	//

	/**
	 * Initializes me.
	 */
	protected ConstraintProviderBase() {
		super();

		provider = createProvider();
	}


	//
	// Methods
	//

	@Override
	public void setConstraintProviderModel(ConstraintProvider model) {
		// Runs first so that getModel returns this model when buildDocument reads it.
		super.setConstraintProviderModel(model);

		// Set up the real provider
		ProviderData data = getInitializationData();
		try {
			// An initialization failure is logged and not rethrown, so the delegate stays in use
			// even if setup failed.
			provider.setInitializationData(data, "", null); //$NON-NLS-1$
		} catch (CoreException e) {
			// failed to initialize
			logger.error("Failed to initialize constraints", e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public Collection<IModelConstraint> getLiveConstraints(Notification notification, Collection<IModelConstraint> constraints) {
		return provider.getLiveConstraints(notification, constraints);
	}

	/** {@inheritDoc} */
	@Override
	public Collection<IModelConstraint> getBatchConstraints(EObject eObject, Collection<IModelConstraint> constraints) {
		return provider.getBatchConstraints(eObject, constraints);
	}

	/**
	 * Prepare the constraint-provider to use.
	 *
	 * @return the new constraint provider
	 */
	protected abstract CP createProvider();

	/**
	 * Obtains URI of the Ecore namespace declared by the provider (or <tt>null</tt>
	 * if none is declared).
	 */
	protected String getNamespaceUri() {
		// Returning null leaves the namespaceUri attribute off the root element.
		return null;
	}

	/**
	 * Obtains the EMF packages used by the provider, to which it therefore applies.
	 */
	protected Collection<EPackage> getPackages() {
		// The empty default adds no package elements.
		return Collections.emptySet();
	}

	/**
	 * Creates a document with an EMF <tt>ConstraintProvider</tt> definition
	 * embedded within it, for compatibility with code from the EMF validation
	 * framework that requires such.
	 */
	protected Document buildDocument() {
		ConstraintProvider model = getModel();
		// The plugin id becomes the namespace of the root element.
		String namespace = model.getPluginId();

		Document doc = createDocument();
		Element root = doc.createElementNS(namespace, "constraintProvider");
		doc.appendChild(root);

		// Set the constraint provider namespace URI declaration
		String nsUri = getNamespaceUri();
		// An empty string is treated like null, so the attribute is never written empty.
		if (!Strings.isNullOrEmpty(nsUri)) {
			root.setAttribute("namespaceUri", nsUri);
		}

		// Add the in-scope packages
		for (EPackage nextPackage : getPackages()) {
			Element pkg = doc.createElement("package");
			pkg.setAttribute("namespaceUri", nextPackage.getNsURI());
			root.appendChild(pkg);
		}

		// Add the constraint categories
		for (Constraints next : model.getConstraints()) {
			// Categories from every Constraints group are appended in order, and repeated paths
			// are not merged.
			for (Category nextCategory : next.getCategories()) {
				Element category = doc.createElement("category");
				category.setAttribute("path", nextCategory.getPath());
				root.appendChild(category);
			}
		}

		return doc;
	}

	protected Document createDocument() {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Namespace awareness is required for the root element that createElementNS creates.
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();

			return builder.newDocument();
		} catch (ParserConfigurationException e) {
			// A parser configuration failure is turned into an unchecked exception, since no
			// document can be built without it.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Obtains data appropriate to initialize a <tt>ConstraintProvider</tt>.
	 * This is actually just a wrapper around the document's root element.
	 *
	 * @return the initialization data
	 */
	protected ProviderData getInitializationData() {
		Document document = buildDocument();
		// A new document is built on each call, so it reflects the model and overrides at that
		// moment.
		return new ProviderData(document.getDocumentElement());
	}

}
