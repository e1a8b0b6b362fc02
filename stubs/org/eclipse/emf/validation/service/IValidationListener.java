// Stand-in for EMF Validation (org.eclipse.emf.validation), not served at the version this code needs.
package org.eclipse.emf.validation.service;

/**
 * Notified of each validation run of the ModelValidationService.
 */
public interface IValidationListener {

    void validationOccurred(ValidationEvent event);
}
