/*
 * Constraint provider configured from an extension element. setInitializationData finds the
 * contributing bundle, reads category paths, looks up the EPackages for the inherited namespace
 * URIs, and then registers constraints for those categories. The ExtensionDelegate reads the
 * packages, plugin id and strings back from this provider, so all three must be set before
 * registration, which is why the bundle is resolved first.
 */
package net.dalvavo.emf.validation.java;

import support.ConstraintDelegate;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.validation.internal.EMFModelValidationPlugin;
import org.eclipse.emf.validation.model.Category;
import org.eclipse.emf.validation.model.CategoryManager;
import org.eclipse.emf.validation.service.ConstraintExistsException;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExtensionConstraintProvider extends ConstraintProviderBase {
    
    private static Logger logger = LoggerFactory.getLogger(ExtensionConstraintProvider.class);

    private static final String CATEGORY_ELEMENT = "category"; //$NON-NLS-1$
    private static final String PATH_ATTRIBUTE = "path"; //$NON-NLS-1$

    /**
     * A second delegate, separate from the constraintDelegate that registerCategoryConstraints uses.
     */
    final ConstraintDelegate delegate = createDelegate();

    /**
     * EPackages found in the global registry; unknown namespace URIs are skipped, so this list may
     * be shorter than the configured URIs or empty.
     */
    private final List<EPackage> packages = new ArrayList<EPackage>();
    /**
     * Contributing bundle; it is null until setInitializationData runs, and getPluginId and
     * getString both need it.
     */
    private Bundle bundle;

    @Override
    public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
        super.setInitializationData(config, propertyName, data);

        this.bundle = resolveBundle(config);

        // read categories
        Set<Category> initialCategories = readCategories(config);

        // read namespaces
        for (String nsuri : getNamespaceUris()) {
            // A URI the registry does not know yields null, which is logged as a warning and
            // skipped rather than failing initialization.
            EPackage epackage = EPackage.Registry.INSTANCE.getEPackage(nsuri);
            if (epackage != null) {
                packages.add(epackage);
            } else {
                logger.warn(NLS.bind(Messages.java_provider_package_not_exist, nsuri));
            }
        }

        try {
            registerCategoryConstraints(initialCategories, this);
        } catch (ConstraintExistsException e) {
            // A duplicate constraint surfaces as a CoreException with ERROR status, as the
            // method's signature allows.
            throw new CoreException(new Status(Status.ERROR, EMFModelValidationPlugin.getPluginId(), e.getMessage(), e));
        }
    }

    /**
     * Only category children with a non-empty path count. Paths map to categories through
     * CategoryManager, and the set drops repeats, so two elements with the same path give one
     * entry.
     */
    protected Set<Category> readCategories(IConfigurationElement config) {
        Set<Category> initialCategories = new HashSet<Category>();
        for (IConfigurationElement categoryElement : config.getChildren(CATEGORY_ELEMENT)) {
            String categoryPath = categoryElement.getAttribute(PATH_ATTRIBUTE);
            if (!Strings.isNullOrEmpty(categoryPath)) {
                Category category = CategoryManager.getInstance().getCategory(categoryPath);
                initialCategories.add(category);
            }
        }
        return initialCategories;
    }

    /**
     * Forwards each query to the enclosing provider, so values are read when the delegate asks,
     * not when it is created.
     */
    protected class ExtensionDelegate extends ConstraintDelegate {
        @Override
        protected List<EPackage> getPackages() {
            return ExtensionConstraintProvider.this.getPackages();
        }

        @Override
        protected String getPluginId() {
            return ExtensionConstraintProvider.this.getPluginId();
        }

        @Override
        protected String getString(String key) {
            return ExtensionConstraintProvider.this.getString(key);
        }
    }

    @Override
    protected ConstraintDelegate createDelegate() {
        return new ExtensionDelegate();
    }

    protected Bundle resolveBundle(IConfigurationElement config) {
        IContributor contributor = config.getContributor();
        if (contributor instanceof RegistryContributor) {
            // For a registry contributor, the actual id is parsed as a numeric bundle id and
            // looked up through this class's own bundle context; a non-numeric id throws
            // NumberFormatException.
            long id = Long.parseLong(((RegistryContributor) contributor).getActualId());
            return FrameworkUtil.getBundle(getClass()).getBundleContext().getBundle(id);
        } else {
            // plugin id
            return Platform.getBundle(contributor.getName());
        }
    }
    
    protected List<EPackage> getPackages() {
        return packages;
    }

    protected String getPluginId() {
        return bundle.getSymbolicName();
    }

    protected String getString(String key) {
        // Platform.getResourceString translates keys beginning with '%' from the bundle's
        // localization and returns other text unchanged.
        return Platform.getResourceString(bundle, key);
    }

}
