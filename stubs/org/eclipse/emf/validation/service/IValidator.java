// Stand-in for EMF Validation (org.eclipse.emf.validation), not served at the version this code needs.
package org.eclipse.emf.validation.service;

import java.util.Collection;

import org.eclipse.core.runtime.IStatus;

/**
 * Validates objects of one kind: elements in batch mode, notifications in live mode.
 */
public interface IValidator<T> {

    IStatus validate(T object);

    IStatus validate(Collection<? extends T> objects);
}
