// Stand-in for EMF Validation (org.eclipse.emf.validation), not served at the version this code needs.
package org.eclipse.emf.validation.service;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.EMFPlugin;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.validation.internal.modeled.ModeledConstraintProvider;
import org.eclipse.emf.validation.internal.modeled.model.validation.ConstraintProvider;

/**
 * Loads a constraint bundle and registers a provider for each ConstraintProvider that it holds.
 */
public final class ModeledConstraintsLoader {

    private static final ModeledConstraintsLoader INSTANCE = new ModeledConstraintsLoader();

    public static ModeledConstraintsLoader getInstance() {
        return INSTANCE;
    }

    /**
     * In this stub the monitor argument is never used, so loading reports no progress and cannot
     * be cancelled.
     */
    public void loadConstraintBundles(ResourceSet resourceSet, URI uri, IProgressMonitor monitor, EMFPlugin plugin) {
        Resource resource;
        try {
            resource = resourceSet.getResource(uri, true);
        } catch (RuntimeException e) {
            plugin.log(e);
            return;
        }

        for (EObject next : resource.getContents()) {
            if (next instanceof ConstraintProvider) {
                ConstraintProvider model = (ConstraintProvider)next;
                try {
                    ModeledConstraintProvider provider = (ModeledConstraintProvider)Class.forName(model.getClassName())
                            .getDeclaredConstructor().newInstance();
                    provider.setConstraintProviderModel(model);
                    ModelValidationService.getInstance().registerConstraintProvider(provider);
                } catch (Exception e) {
                    plugin.log(e);
                }
            }
        }
    }
}
