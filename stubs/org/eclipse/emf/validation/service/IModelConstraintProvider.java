// Stand-in for EMF Validation (org.eclipse.emf.validation), not served at the version this code needs.
package org.eclipse.emf.validation.service;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.validation.model.IModelConstraint;

/**
 * Provides the constraints that apply to an element (batch) or to a change (live).
 */
public interface IModelConstraintProvider {

    Collection<IModelConstraint> getBatchConstraints(EObject eObject, Collection<IModelConstraint> constraints);

    Collection<IModelConstraint> getLiveConstraints(Notification notification, Collection<IModelConstraint> constraints);
}
