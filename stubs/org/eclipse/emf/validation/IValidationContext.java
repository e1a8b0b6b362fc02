// Stand-in for EMF Validation (org.eclipse.emf.validation), not served at the version this code needs.
package org.eclipse.emf.validation;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * What a constraint sees of one evaluation: its target, the change (in live mode) and the status
 * factories.
 */
public interface IValidationContext {

    EObject getTarget();

    EMFEventType getEventType();

    EStructuralFeature getFeature();

    IStatus createSuccessStatus();

    IStatus createFailureStatus(Object... messageArguments);
}
