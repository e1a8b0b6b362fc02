/*
 * Modeled constraint provider that keeps its constraints in a private ConstraintProviderBase
 * rather than in its own superclass state. setConstraintProviderModel checks the model's packages,
 * stores the model, collects its categories and has baseDelegate load and register the
 * constraints; live and batch queries are then answered by baseDelegate. The ModelDelegate reads
 * the packages and plugin id from the stored model, so the model must be set before registration.
 */
package net.dalvavo.emf.validation.java;

import support.ConstraintDelegate;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.util.InternalEList;
import org.eclipse.emf.validation.internal.modeled.ModeledConstraintProvider;
import org.eclipse.emf.validation.internal.modeled.model.validation.ConstraintProvider;
import org.eclipse.emf.validation.internal.modeled.model.validation.Constraints;
import org.eclipse.emf.validation.model.Category;
import org.eclipse.emf.validation.model.CategoryManager;
import org.eclipse.emf.validation.model.IModelConstraint;
import org.eclipse.emf.validation.service.ConstraintExistsException;
import org.eclipse.osgi.util.NLS;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ModelConstraintProvider extends ModeledConstraintProvider {
    
    private static Logger logger = LoggerFactory.getLogger(ModelConstraintProvider.class);

    /**
     * Constructing this anonymous base calls createDelegate at once, during this object's field
     * initialization, so an override of createDelegate runs before subclass fields are assigned.
     */
    private final ConstraintProviderBase baseDelegate = new ConstraintProviderBase() {
        @Override
        protected ConstraintDelegate createDelegate() {
            return ModelConstraintProvider.this.createDelegate();
        }
    };

    @Override
    public void setConstraintProviderModel(ConstraintProvider model) {
        // validate EPackage state
        validatePackages(model.getPackage());

        // The packages are checked before this call, so an unregistered package throws
        // IllegalArgumentException without the model being passed on; collectCategories and the
        // delegate then read the model through getModel.
        super.setConstraintProviderModel(model);

        Set<Category> initialCategories = collectCategories();
        try {
            baseDelegate.registerCategoryConstraints(initialCategories, this);
        } catch (ConstraintExistsException e) {
            // A duplicate constraint is only logged; the model stays set and the method returns
            // normally.
            logger.error(Messages.modeled_provider_initialization_error, e);
        }
    }

    @Override
    public Collection<IModelConstraint> getLiveConstraints(Notification notification,
            Collection<IModelConstraint> constraintsToCheck) {
        // Queries go to baseDelegate because that is where registerCategoryConstraints put the
        // constraints.
        return baseDelegate.getLiveConstraints(notification, constraintsToCheck);
    }

    @Override
    public Collection<IModelConstraint> getBatchConstraints(EObject target, Collection<IModelConstraint> constraintsToCheck) {
        return baseDelegate.getBatchConstraints(target, constraintsToCheck);
    }

    protected Set<Category> collectCategories() {
        Set<Category> initialCategories = new HashSet<Category>();
        CategoryManager manager = CategoryManager.getInstance();
        // Each group's category paths are resolved through CategoryManager, and the set keeps one
        // entry per category across groups.
        for (Constraints constraintGroup : getModel().getConstraints()) {
            constraintGroup.getCategories().forEach(category -> initialCategories.add(manager.getCategory(category.getPath())));
        }
        return initialCategories;
    }

    protected ConstraintDelegate createDelegate() {
        return new ModelDelegate();
    }
    
    protected List<EPackage> getPackages() {
        return getModel().getPackage();
    }

    protected String getPluginId() {
        return getModel().getPluginId();
    }

    protected abstract String getString(String key);

    protected class ModelDelegate extends ConstraintDelegate {
        @Override
        protected List<EPackage> getPackages() {
            return ModelConstraintProvider.this.getPackages();
        }

        @Override
        protected String getPluginId() {
            return ModelConstraintProvider.this.getPluginId();
        }

        @Override
        protected String getString(String key) {
            return ModelConstraintProvider.this.getString(key);
        }
    }

    private void validatePackages(EList<EPackage> packages) {
        // basicList iterates without resolving proxies, so unresolved packages are checked by
        // their proxy URI instead of being loaded.
        for (EPackage ePackage : ((InternalEList<EPackage>) packages).basicList()) {
            String nsUri = getPackageUri(ePackage);
            if (!EPackage.Registry.INSTANCE.containsKey(nsUri)) {
                throw new IllegalArgumentException(NLS.bind(Messages.java_provider_package_not_exist, nsUri));
            }
        }
    }

    String getPackageUri(EPackage ePackage) {
        // For a proxy the fragment is dropped, so a proxy URI of the form nsURI#/ yields nsURI; a
        // proxy without a URI gives null.
        if (ePackage.eIsProxy()) {
            URI proxyURI = EcoreUtil.getURI(ePackage);
            return proxyURI != null ? proxyURI.trimFragment().toString() : null;
        } else {
            return ePackage.getNsURI();
        }
    }


}
