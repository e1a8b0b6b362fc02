/*
 * Runs one IValidator over a fixed group of model elements inside a transaction on the editing
 * domain. run passes doValidate to runInTransaction. doValidate stores the resulting IStatus in a
 * field that getStatus returns afterward. Batch validators receive the progress monitor directly;
 * any other validator runs inside a one-unit task on a SubMonitor.
 */
package net.dalvavo.emf.validation;

import constraints.ModelJob;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Objects;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.validation.service.IBatchValidator;
import org.eclipse.emf.validation.service.IValidator;

/**
 * A job that runs an {@link IValidator} on model elements of an editing domain.
 */
public class ValidationJob extends ModelJob {

	/** The validator. */
	protected final IValidator<EObject> validator;

	/** The model elements. */
	protected final Iterable<? extends EObject> eObjects;

	/** The status. */
	protected IStatus status;

	/**
	 * Instantiates a new validation job.
	 *
	 * @param editingDomain the editing domain
	 * @param validator the validator
	 * @param eObjects the model elements
	 */
	@SuppressWarnings("restriction")
	public ValidationJob(TransactionalEditingDomain editingDomain, IValidator<EObject> validator, Iterable<? extends EObject> eObjects) {
		super(editingDomain, "Model Validation Job");

		// Null arguments fail here, with the argument named, instead of later during the job run.
		this.validator = Objects.requireNonNull(validator, "validator");
		this.eObjects = Objects.requireNonNull(eObjects, "eObjects");
	}

	/**
	 * Gets the validator.
	 *
	 * @return the validator
	 */
	public IValidator<EObject> getValidator() {
		return validator;
	}

	/**
	 * Gets the model elements.
	 *
	 * @return the domain objects
	 */
	public Iterable<? extends EObject> getEObjects() {
		return eObjects;
	}

	/**
	 * Gets the status of the validation.
	 *
	 * @return the status of the validation
	 */
	public IStatus getStatus() {
		// Null until doValidate has run.
		return status;
	}

	/** {@inheritDoc} */
	@SuppressWarnings("restriction")
	@Override
	protected IStatus run(IProgressMonitor progressMonitor) {
		// The validation result is kept in the status field rather than in this method's return
		// value.
		return runInTransaction(() -> doValidate(progressMonitor));
	}

	/**
	 * The actual validation.
	 * @param progressMonitor the progress monitor
	 */
	protected void doValidate(IProgressMonitor progressMonitor) {
		Collection<? extends EObject> targets = getValidationTargets();

		// The batch validator gets the caller's monitor so it can report its own progress.
		if (validator instanceof IBatchValidator) {
			status = ((IBatchValidator)validator).validate(targets, progressMonitor);
		} else {
			// A plain validator cannot report progress, so the whole run counts as one unit of
			// work.
			SubMonitor submonitor = SubMonitor.convert(progressMonitor);
			submonitor.beginTask(getName(), 1);

			status = validator.validate(targets);

			submonitor.done();
		}
	}

	@SuppressWarnings("unchecked")
	private Collection<? extends EObject> getValidationTargets() {
		// A collection is passed on as is, while any other Iterable is first copied into a new
		// list.
		if (eObjects instanceof Collection<?>) {
			return (Collection<? extends EObject>)eObjects;
		}

		return Lists.newArrayList(eObjects);
	}

}
