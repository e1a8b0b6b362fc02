// Stand-in for EMF Validation (org.eclipse.emf.validation), not served at the version this code needs.
package org.eclipse.emf.validation.service;

import org.eclipse.emf.common.notify.Notification;

/**
 * Validates the changes that notifications report.
 */
public interface ILiveValidator extends IValidator<Notification> {
}
