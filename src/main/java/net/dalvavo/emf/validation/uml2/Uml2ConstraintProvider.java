/*
 * Supplies a new UmlModelConstraintProvider whenever the generic base calls createProvider;
 * subclasses change that instance by overriding createUmlProvider.
 */
package net.dalvavo.emf.validation.uml2;

import support.UmlModelConstraintProvider;

import net.dalvavo.emf.validation.ConstraintProviderBase;

public abstract class Uml2ConstraintProvider extends ConstraintProviderBase<UmlModelConstraintProvider> {
    
    protected UmlModelConstraintProvider createUmlProvider() {
        return new UmlModelConstraintProvider();
    }
    
    @Override
    protected UmlModelConstraintProvider createProvider() {
        return createUmlProvider();
    }
    
}
