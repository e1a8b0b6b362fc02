// Stand-in for EMF Validation (org.eclipse.emf.validation), not served at the version this code needs.
package org.eclipse.emf.validation.internal.modeled;

import org.eclipse.emf.validation.internal.modeled.model.validation.ConstraintProvider;
import org.eclipse.emf.validation.service.IModelConstraintProvider;

/**
 * A provider that a constraint bundle names, handed the model that describes it.
 */
public abstract class ModeledConstraintProvider implements IModelConstraintProvider {

    private ConstraintProvider model;

    public void setConstraintProviderModel(ConstraintProvider model) {
        this.model = model;
    }

    public ConstraintProvider getModel() {
        return model;
    }
}
