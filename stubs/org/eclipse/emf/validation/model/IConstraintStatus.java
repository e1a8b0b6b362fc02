// Stand-in for EMF Validation (org.eclipse.emf.validation), not served at the version this code needs.
package org.eclipse.emf.validation.model;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.ecore.EObject;

/**
 * The result of evaluating one constraint on one element.
 */
public interface IConstraintStatus extends IStatus {

    EObject getTarget();

    IModelConstraint getConstraint();
}
