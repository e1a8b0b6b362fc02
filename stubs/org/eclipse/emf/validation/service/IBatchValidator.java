// Stand-in for EMF Validation (org.eclipse.emf.validation), not served at the version this code needs.
package org.eclipse.emf.validation.service;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.ecore.EObject;

/**
 * Validates elements and all their contents.
 */
public interface IBatchValidator extends IValidator<EObject> {

    IStatus validate(Collection<? extends EObject> objects, IProgressMonitor monitor);
}
