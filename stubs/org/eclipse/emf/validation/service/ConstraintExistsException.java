// Stand-in for EMF Validation (org.eclipse.emf.validation), not served at the version this code needs.
package org.eclipse.emf.validation.service;

/**
 * Thrown when a constraint id is registered a second time.
 */
public class ConstraintExistsException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConstraintExistsException(String constraintId) {
        super("A constraint with the id " + constraintId + " is already registered");
    }
}
