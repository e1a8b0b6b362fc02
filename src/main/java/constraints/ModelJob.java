/*
 * A job whose work runs exclusively on the model of an editing domain.
 */
package constraints;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

/**
 * A job over the model of a transactional editing domain.
 */
public abstract class ModelJob extends Job {

	private final TransactionalEditingDomain editingDomain;

	public ModelJob(TransactionalEditingDomain editingDomain, String name) {
		super(name);

		this.editingDomain = editingDomain;
	}

	/**
	 * Runs the runnable exclusively in my editing domain.
	 *
	 * @return OK, or CANCEL when interrupted while waiting for the domain
	 */
	protected IStatus runInTransaction(Runnable runnable) {
		try {
			editingDomain.runExclusive(runnable);
			return Status.OK_STATUS;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return Status.CANCEL_STATUS;
		}
	}

}
