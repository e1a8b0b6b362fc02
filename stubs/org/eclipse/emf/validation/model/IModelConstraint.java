// Stand-in for EMF Validation (org.eclipse.emf.validation), not served at the version this code needs.
package org.eclipse.emf.validation.model;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.validation.IValidationContext;
import org.eclipse.emf.validation.service.IConstraintDescriptor;

/**
 * A constraint that the validation service evaluates.
 */
public interface IModelConstraint {

    IStatus validate(IValidationContext context);

    IConstraintDescriptor getDescriptor();
}
