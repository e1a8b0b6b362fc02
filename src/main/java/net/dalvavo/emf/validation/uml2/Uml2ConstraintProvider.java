package net.dalvavo.emf.validation.uml2;

import support.UmlModelConstraintProvider;

import net.dalvavo.emf.validation.DelegatingConstraintProvider;

import org.eclipse.emf.validation.service.IModelConstraintProvider;

/**
 * Delegates to a UmlModelConstraintProvider; override createUmlProvider to supply a subclass.
 */
public abstract class Uml2ConstraintProvider extends DelegatingConstraintProvider {
    
    protected UmlModelConstraintProvider createUmlProvider() {
        return new UmlModelConstraintProvider();
    }
    
    @Override
    protected IModelConstraintProvider createConstraintProvider() {
        return createUmlProvider();
    }
    
}
