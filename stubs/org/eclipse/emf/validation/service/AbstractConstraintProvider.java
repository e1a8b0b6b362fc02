// Stand-in for EMF Validation (org.eclipse.emf.validation), not served at the version this code needs.
package org.eclipse.emf.validation.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.validation.model.IModelConstraint;

/**
 * A provider configured from an extension element, which serves its own list of constraints.
 */
public abstract class AbstractConstraintProvider implements IModelConstraintProvider, IExecutableExtension {

    /** The ids of the constraints that all providers registered. */
    private static final Set<String> REGISTERED_IDS = ConcurrentHashMap.newKeySet();

    private final List<String> namespaceUris = new ArrayList<>();
    private final List<IModelConstraint> constraints = new ArrayList<>();

    @Override
    public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
        addNamespaceUri(config.getAttribute("namespaceUri"));
        for (IConfigurationElement next : config.getChildren("package")) {
            addNamespaceUri(next.getAttribute("namespaceUri"));
        }
    }

    private void addNamespaceUri(String nsUri) {
        if (nsUri != null) {
            namespaceUris.add(nsUri);
        }
    }

    protected List<String> getNamespaceUris() {
        return namespaceUris;
    }

    protected List<IModelConstraint> getConstraints() {
        return constraints;
    }

    /**
     * In this stub, registering only records each descriptor id in one static set shared by all
     * providers and throws on the first repeated id, where EMF Validation registers the
     * descriptors with its constraint registry; ids added before the repeat stay recorded.
     */
    protected void registerConstraints(Collection<? extends IModelConstraint> toRegister) throws ConstraintExistsException {
        for (IModelConstraint next : toRegister) {
            String id = next.getDescriptor().getId();
            if (!REGISTERED_IDS.add(id)) {
                throw new ConstraintExistsException(id);
            }
        }
    }

    @Override
    public Collection<IModelConstraint> getBatchConstraints(EObject eObject, Collection<IModelConstraint> result) {
        return select(descriptor -> descriptor.isBatch() && descriptor.targetsTypeOf(eObject), result);
    }

    @Override
    public Collection<IModelConstraint> getLiveConstraints(Notification notification, Collection<IModelConstraint> result) {
        return select(descriptor -> descriptor.isLive() && descriptor.targetsEvent(notification), result);
    }

    private Collection<IModelConstraint> select(Predicate<IConstraintDescriptor> test, Collection<IModelConstraint> result) {
        for (IModelConstraint next : constraints) {
            if (test.test(next.getDescriptor())) {
                result.add(next);
            }
        }
        return result;
    }
}
