// Stand-in for EMF Validation (org.eclipse.emf.validation), not served at the version this code needs.
package org.eclipse.emf.validation.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.validation.EMFEventType;
import org.eclipse.emf.validation.IValidationContext;
import org.eclipse.emf.validation.internal.EMFModelValidationDebugOptions;
import org.eclipse.emf.validation.internal.EMFModelValidationPlugin;
import org.eclipse.emf.validation.model.ConstraintStatus;
import org.eclipse.emf.validation.model.EvaluationMode;
import org.eclipse.emf.validation.model.IConstraintStatus;
import org.eclipse.emf.validation.model.IModelConstraint;
import org.eclipse.osgi.util.NLS;

/**
 * Evaluates the constraints of the registered providers and tells the listeners of each run.
 */
public final class ModelValidationService {

    private static final ModelValidationService INSTANCE = new ModelValidationService();

    private final List<IModelConstraintProvider> providers = new CopyOnWriteArrayList<>();
    private final List<IValidationListener> listeners = new CopyOnWriteArrayList<>();

    public static ModelValidationService getInstance() {
        return INSTANCE;
    }

    public void registerConstraintProvider(IModelConstraintProvider provider) {
        providers.add(provider);
    }

    public void addValidationListener(IValidationListener listener) {
        listeners.add(listener);
    }

    public void removeValidationListener(IValidationListener listener) {
        listeners.remove(listener);
    }

    @SuppressWarnings("unchecked")
    public <T, V extends IValidator<T>> V newValidator(EvaluationMode<T> mode) {
        if (mode == EvaluationMode.BATCH) {
            return (V)new BatchValidator();
        } else if (mode == EvaluationMode.LIVE) {
            return (V)new LiveValidator();
        }
        throw new IllegalArgumentException("No validator for the evaluation mode " + mode);
    }

    /**
     * Evaluates each constraint on the target and collects one status each, OK ones included.
     */
    private void evaluate(List<IModelConstraint> constraints, EObject target, EMFEventType eventType, EStructuralFeature feature,
            List<IConstraintStatus> results) {
        for (IModelConstraint next : constraints) {
            IStatus status = next.validate(new Context(next, target, eventType, feature));
            IConstraintStatus result = (status instanceof IConstraintStatus) ? (IConstraintStatus)status
                    : new ConstraintStatus(next, target, status.getSeverity(), status.getCode(), status.getMessage(), status.getException());
            if (EMFModelValidationPlugin.Tracing.shouldTrace(EMFModelValidationDebugOptions.CONSTRAINTS_EVALUATION)) {
                EMFModelValidationPlugin.Tracing.trace("Evaluated " + next.getDescriptor().getId() + " on " + target + ": " + result);
            }
            results.add(result);
        }
    }

    private IStatus finish(EvaluationMode<?> mode, Collection<?> targets, List<IConstraintStatus> results) {
        ValidationEvent event = new ValidationEvent(mode, targets, results);
        listeners.forEach(listener -> listener.validationOccurred(event));

        // The returned status keeps only the non-OK results, while the listeners still get every
        // result, the OK ones included; this stub has no way to ask for successes in the returned
        // status, unlike the library's validators, which can be set to report them.
        IStatus[] problems = results.stream().filter(status -> !status.isOK()).toArray(IStatus[]::new);
        return (problems.length == 0) ? Status.OK_STATUS
                : new MultiStatus(EMFModelValidationPlugin.getPluginId(), 0, problems, "Validation found problems", null);
    }

    private final class BatchValidator implements IBatchValidator {

        @Override
        public IStatus validate(EObject object) {
            return validate(List.of(object));
        }

        @Override
        public IStatus validate(Collection<? extends EObject> objects) {
            return validate(objects, null);
        }

        @Override
        public IStatus validate(Collection<? extends EObject> objects, IProgressMonitor monitor) {
            SubMonitor progress = SubMonitor.convert(monitor, objects.size());
            List<IConstraintStatus> results = new ArrayList<>();
            for (EObject root : objects) {
                // This stub always walks each root together with all of its contents, whereas the
                // library's batch validator follows a traversal strategy that callers can set.
                for (TreeIterator<Object> iter = EcoreUtil.getAllContents(List.of(root)); iter.hasNext();) {
                    EObject next = (EObject)iter.next();
                    List<IModelConstraint> constraints = new ArrayList<>();
                    // Constraints are gathered from every registered provider and all of them are
                    // evaluated, without the client-context binding or the disabled-constraint
                    // check that the library applies before evaluation.
                    providers.forEach(provider -> provider.getBatchConstraints(next, constraints));
                    evaluate(constraints, next, EMFEventType.NULL, null, results);
                }
                progress.worked(1);
            }
            return finish(EvaluationMode.BATCH, objects, results);
        }
    }

    private final class LiveValidator implements ILiveValidator {

        @Override
        public IStatus validate(Notification notification) {
            return validate(List.of(notification));
        }

        @Override
        public IStatus validate(Collection<? extends Notification> notifications) {
            List<IConstraintStatus> results = new ArrayList<>();
            for (Notification next : notifications) {
                if (next.getNotifier() instanceof EObject) {
                    List<IModelConstraint> constraints = new ArrayList<>();
                    providers.forEach(provider -> provider.getLiveConstraints(next, constraints));
                    Object feature = next.getFeature();
                    evaluate(constraints, (EObject)next.getNotifier(), EMFEventType.getInstance(next.getEventType()),
                            (feature instanceof EStructuralFeature) ? (EStructuralFeature)feature : null, results);
                }
            }
            return finish(EvaluationMode.LIVE, notifications, results);
        }
    }

    /**
     * The context of one constraint on one target.
     */
    private static final class Context implements IValidationContext {

        private final IModelConstraint constraint;
        private final EObject target;
        private final EMFEventType eventType;
        private final EStructuralFeature feature;

        Context(IModelConstraint constraint, EObject target, EMFEventType eventType, EStructuralFeature feature) {
            this.constraint = constraint;
            this.target = target;
            this.eventType = eventType;
            this.feature = feature;
        }

        @Override
        public EObject getTarget() {
            return target;
        }

        @Override
        public EMFEventType getEventType() {
            return eventType;
        }

        @Override
        public EStructuralFeature getFeature() {
            return feature;
        }

        @Override
        public IStatus createSuccessStatus() {
            return new ConstraintStatus(constraint, target, IStatus.OK, IStatus.OK, "OK", null);
        }

        @Override
        public IStatus createFailureStatus(Object... messageArguments) {
            IConstraintDescriptor descriptor = constraint.getDescriptor();
            return new ConstraintStatus(constraint, target, descriptor.getSeverity().toIStatusSeverity(), descriptor.getStatusCode(),
                    NLS.bind(descriptor.getMessagePattern(), messageArguments), null);
        }
    }
}
