// Stand-in for EMF Validation (org.eclipse.emf.validation), not served at the version this code needs.
package org.eclipse.emf.validation.service;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.validation.model.EvaluationMode;
import org.eclipse.emf.validation.model.IConstraintStatus;

/**
 * Tells the listeners what one validation run validated and what it found.
 */
public class ValidationEvent {

    private final EvaluationMode<?> mode;
    private final Collection<?> targets;
    private final List<IConstraintStatus> results;

    public ValidationEvent(EvaluationMode<?> mode, Collection<?> targets, List<IConstraintStatus> results) {
        this.mode = mode;
        this.targets = targets;
        this.results = results;
    }

    public EvaluationMode<?> getEvaluationMode() {
        return mode;
    }

    public Collection<?> getValidationTargets() {
        return targets;
    }

    public List<IConstraintStatus> getValidationResults() {
        return results;
    }
}
