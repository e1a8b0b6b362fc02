// Stand-in for EMF Validation (org.eclipse.emf.validation), not served at the version this code needs.
package org.eclipse.emf.validation.model;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;

/**
 * The modes of validation, each typed by what it validates; compared by identity.
 */
public final class EvaluationMode<T> {

    public static final EvaluationMode<EObject> BATCH = new EvaluationMode<>("Batch");
    public static final EvaluationMode<Notification> LIVE = new EvaluationMode<>("Live");
    public static final EvaluationMode<Object> NULL = new EvaluationMode<>("none");

    private final String name;

    private EvaluationMode(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
