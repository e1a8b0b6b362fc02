// Stand-in for EMF Validation (org.eclipse.emf.validation), not served at the version this code needs.
package org.eclipse.emf.validation.service;

import java.util.Set;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.validation.model.Category;
import org.eclipse.emf.validation.model.ConstraintSeverity;

/**
 * Describes a constraint: its identity, its failure status and what it targets.
 */
public interface IConstraintDescriptor {

    String getId();

    String getName();

    String getDescription();

    String getPluginId();

    ConstraintSeverity getSeverity();

    int getStatusCode();

    String getMessagePattern();

    Set<Category> getCategories();

    boolean isLive();

    boolean isBatch();

    boolean targetsTypeOf(EObject eObject);

    boolean targetsEvent(Notification notification);
}
