// Stand-in for EMF Validation (org.eclipse.emf.validation), not served at the version this code needs.
package org.eclipse.emf.validation.model;

import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EObject;

/**
 * A status of a constraint on its target, reported under the constraint's plugin id.
 */
public class ConstraintStatus extends Status implements IConstraintStatus {

    private final IModelConstraint constraint;
    private final EObject target;

    public ConstraintStatus(IModelConstraint constraint, EObject target, int severity, int code, String message, Throwable exception) {
        super(severity, constraint.getDescriptor().getPluginId(), code, message, exception);
        this.constraint = constraint;
        this.target = target;
    }

    @Override
    public EObject getTarget() {
        return target;
    }

    @Override
    public IModelConstraint getConstraint() {
        return constraint;
    }
}
