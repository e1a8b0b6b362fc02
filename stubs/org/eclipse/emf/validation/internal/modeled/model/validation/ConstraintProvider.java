// Stand-in for EMF Validation (org.eclipse.emf.validation), not served at the version this code needs.
package org.eclipse.emf.validation.internal.modeled.model.validation;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;

/**
 * A provider of a constraint bundle: the class that implements it, its plugin, the packages that
 * it applies to and its constraint groups.
 */
public interface ConstraintProvider extends EObject {

    default String getClassName() {
        return (String)eGet(eClass().getEStructuralFeature("className"));
    }

    default String getPluginId() {
        return (String)eGet(eClass().getEStructuralFeature("pluginId"));
    }

    @SuppressWarnings("unchecked")
    default EList<EPackage> getPackage() {
        return (EList<EPackage>)eGet(eClass().getEStructuralFeature("package"));
    }

    @SuppressWarnings("unchecked")
    default EList<Constraints> getConstraints() {
        return (EList<Constraints>)eGet(eClass().getEStructuralFeature("constraints"));
    }
}
