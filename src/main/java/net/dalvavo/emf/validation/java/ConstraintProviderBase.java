/*
 * Base for providers that load constraints through a ConstraintDelegate built once per instance by
 * createDelegate; registerCategoryConstraints lets the delegate fill the inherited constraint list
 * and then registers that list.
 */
package net.dalvavo.emf.validation.java;

import support.ConstraintDelegate;

import java.util.List;
import java.util.Set;

import org.eclipse.emf.validation.model.Category;
import org.eclipse.emf.validation.model.IModelConstraint;
import org.eclipse.emf.validation.service.AbstractConstraintProvider;
import org.eclipse.emf.validation.service.ConstraintExistsException;

abstract class ConstraintProviderBase extends AbstractConstraintProvider {
    
    /**
     * Runs during construction, before any subclass field is assigned, so createDelegate must not
     * depend on subclass state.
     */
    protected final ConstraintDelegate constraintDelegate = createDelegate();
    
    protected abstract ConstraintDelegate createDelegate();
    
    protected void registerCategoryConstraints(Set<Category> initialCategories, Object descriptor)
            throws ConstraintExistsException {
        final List<IModelConstraint> constraints = getConstraints();
        this.constraintDelegate.loadConstraints(constraints, initialCategories, descriptor);
        registerConstraints(constraints);
    }
    
}
