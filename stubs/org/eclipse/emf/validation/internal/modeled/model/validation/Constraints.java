// Stand-in for EMF Validation (org.eclipse.emf.validation), not served at the version this code needs.
package org.eclipse.emf.validation.internal.modeled.model.validation;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A group of constraints of a provider, with its categories.
 */
public interface Constraints extends EObject {

    @SuppressWarnings("unchecked")
    default EList<Category> getCategories() {
        return (EList<Category>)eGet(eClass().getEStructuralFeature("categories"));
    }
}
