// Stand-in for EMF Validation (org.eclipse.emf.validation), not served at the version this code needs.
package org.eclipse.emf.validation.model;

import org.eclipse.core.runtime.IStatus;

/**
 * The severity of a constraint's failure.
 */
public enum ConstraintSeverity {
    INFO(IStatus.INFO), WARNING(IStatus.WARNING), ERROR(IStatus.ERROR), CANCEL(IStatus.CANCEL), NULL(IStatus.OK);

    private final int statusSeverity;

    ConstraintSeverity(int statusSeverity) {
        this.statusSeverity = statusSeverity;
    }

    public int toIStatusSeverity() {
        return statusSeverity;
    }
}
