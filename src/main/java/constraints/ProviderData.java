/*
 * Presents an element of the DOM document that ConstraintProviderBase builds as the configuration
 * element of an extension. The namespace of the document's root element, which is the model's
 * plugin id, serves as the namespace identifier and names the contributor.
 */
package constraints;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtension;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Configuration data of a constraint provider, read from a DOM element.
 */
public class ProviderData implements IConfigurationElement {

	private final Element element;

	public ProviderData(Element element) {
		this.element = element;
	}

	@Override
	public String getName() {
		return element.getTagName();
	}

	@Override
	public String getAttribute(String name) {
		// An absent attribute is null, where the DOM would give an empty string.
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	@Override
	public IConfigurationElement[] getChildren(String name) {
		List<IConfigurationElement> result = new ArrayList<>();
		for (Node next = element.getFirstChild(); next != null; next = next.getNextSibling()) {
			if ((next instanceof Element) && ((name == null) || name.equals(next.getNodeName()))) {
				result.add(new ProviderData((Element)next));
			}
		}
		return result.toArray(new IConfigurationElement[result.size()]);
	}

	@Override
	public IConfigurationElement[] getChildren() {
		return getChildren(null);
	}

	@Override
	public String getValue() {
		return element.getTextContent();
	}

	@Override
	public Object getParent() {
		Node parent = element.getParentNode();
		return (parent instanceof Element) ? new ProviderData((Element)parent) : null;
	}

	@Override
	public String getNamespaceIdentifier() {
		return element.getOwnerDocument().getDocumentElement().getNamespaceURI();
	}

	@Override
	public String getNamespace() {
		return getNamespaceIdentifier();
	}

	@Override
	public IContributor getContributor() {
		// Not a RegistryContributor, whose actual id would have to be an OSGi bundle number.
		String name = getNamespaceIdentifier();
		return () -> name;
	}

	@Override
	public String getAttribute(String name, String locale) { return getAttribute(name); }

	@Override
	public String getAttributeAsIs(String name) { return getAttribute(name); }

	@Override
	public String[] getAttributeNames() { throw new UnsupportedOperationException(); }

	@Override
	public String getValue(String locale) { return getValue(); }

	@Override
	public String getValueAsIs() { return getValue(); }

	@Override
	public Object createExecutableExtension(String propertyName) { throw new UnsupportedOperationException(); }

	@Override
	public IExtension getDeclaringExtension() { throw new UnsupportedOperationException(); }

	@Override
	public boolean isValid() { return true; }

	@Override
	public int getHandleId() { return System.identityHashCode(element); }

}
