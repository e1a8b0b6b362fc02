// Stand-in for EMF Validation (org.eclipse.emf.validation), not served at the version this code needs.
package org.eclipse.emf.validation.internal.modeled.model.validation;

import org.eclipse.emf.ecore.EObject;

/**
 * A constraint category, named by its path.
 */
public interface Category extends EObject {

    default String getPath() {
        return (String)eGet(eClass().getEStructuralFeature("path"));
    }
}
