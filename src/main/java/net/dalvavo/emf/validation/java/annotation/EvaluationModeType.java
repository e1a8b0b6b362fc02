/*
 * Wraps EMF's EvaluationMode constants in an enum, since annotation elements such as
 * Constraint.evaluationMode can hold enums but not arbitrary objects.
 */
package net.dalvavo.emf.validation.java.annotation;

import org.eclipse.emf.validation.model.EvaluationMode;

public enum EvaluationModeType {
    LIVE(EvaluationMode.LIVE),
    BATCH(EvaluationMode.BATCH),
    NULL(EvaluationMode.NULL);
    
    private final EvaluationMode<?> mode;
    
    private EvaluationModeType(EvaluationMode<?> mode) {
        this.mode = mode;
    }
    
    public EvaluationMode<?> getMode() {
        return mode;
    }
}
