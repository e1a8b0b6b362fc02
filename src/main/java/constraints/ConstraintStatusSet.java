/*
 * Keeps the current validation results of a model as a set of IConstraintStatus, grouped by the
 * element each status targets. Statuses live in a multimap keyed by target, and the standard Set
 * operations are mapped onto that map. addResults sorts a ValidationEvent by evaluation mode. A
 * batch run first drops earlier results anywhere under the validated elements. A live run first
 * drops earlier results on notifiers whose changes the status's live constraint targets. In both
 * cases the new results, filtered by severity, are added after that pruning.
 */
package constraints;

import com.google.common.collect.Iterables;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.validation.model.EvaluationMode;
import org.eclipse.emf.validation.model.IConstraintStatus;
import org.eclipse.emf.validation.service.IConstraintDescriptor;
import org.eclipse.emf.validation.service.ValidationEvent;

/**
 * A set of results from validating model elements. This class is a set-like view of the <tt>IConstraintStatus</tt>
 * results, organized by target element. It is not just for live validation but can be useful for accumulating the
 * active validation state of the model, under observation.
 *
 */
public class ConstraintStatusSet extends AbstractSet<IConstraintStatus> {

	/**
	 * LinkedHashMultimap keeps insertion order and stores each (target, status) pair once, so
	 * re-adding an equal status for the same target leaves the set unchanged.
	 */
	protected final Multimap<Object, IConstraintStatus> entries = LinkedHashMultimap.create();

	//
	// Methods
	//

	/** {@inheritDoc} */
	@Override
	public Iterator<IConstraintStatus> iterator() {
		// Iterates the values view, whose remove also updates the map, so AbstractSet methods such
		// as removeAll and retainAll work through it.
		return entries.values().iterator();
	}

	/** {@inheritDoc} */
	@Override
	public int size() {
		// Counts every status across all targets, not the number of targets.
		return entries.size();
	}

	/** {@inheritDoc} */
	@Override
	public boolean add(IConstraintStatus status) {
		// Returns false when that status is already recorded for its target.
		return entries.put(status.getTarget(), status);
	}

	/** {@inheritDoc} */
	@Override
	public boolean remove(Object o) {
		if (o instanceof IConstraintStatus) {
			IConstraintStatus status = (IConstraintStatus)o;
			// Removes only the exact (target, status) pair; other statuses on the same target
			// stay.
			return entries.remove(status.getTarget(), status);
		} else {
			return false;
		}
	}

	/**
	 * Removes all of the elements from this set.
	 */
	@Override
	public void clear() {
		entries.clear();
	}

	/**
	 * Add the results of validation to the validation state that I maintain, as dictated by
	 * the validation event.
	 *
	 * @param event the validation event info
	 * @return whether this set changed because of the {@code results} in the validation {@code event}
	 */
	public boolean addResults(ValidationEvent event) {
		Collection<?> targets = event.getValidationTargets();
		List<IConstraintStatus> results = event.getValidationResults();

		// An event whose mode is neither BATCH nor LIVE leaves the set untouched and reports
		// false.
		boolean result = false;

		// if this was a batch validation, remove contained targets (because they all go with the whole container)
		if (event.getEvaluationMode() == EvaluationMode.BATCH) {
			// Each step runs for the whole event even when the first one already changed the set.
			result = addBatchResults(targets, results);
		} else if (event.getEvaluationMode() == EvaluationMode.LIVE) {
			result = addLiveResults(targets, results);
		}

		return result;
	}

	/**
	 * Accumulates the validation results of a "batch" evaluation mode. I first subsume
	 * any contained elements in the {@code validationTargets} and then collect the
	 * {@code validationResults} that are of a severity less than {@code CANCEL}.
	 *
	 * @param validationTargets the targets submitted to the validator
	 * (prune all elements that were contained in any of these targets)
	 * @param validationResults the results of the validation
	 * (collect any that are errors, warnings, info, or ok)
	 *
	 * @return whether this set changed in response to the {@code validationResults}
	 */
	public boolean addBatchResults(Collection<?> validationTargets, Collection<IConstraintStatus> validationResults) {
		// Subsume the containing elements
		boolean result = removeContained(validationTargets);

		// Add all non-containing elements
		return Iterables.addAll(this, filterBySeverity(validationResults, IConstraintStatus.CANCEL)) | result;
	}

	/**
	 * Accumulates the validation results of a "live" evaluation mode.  I
	 * first prune any <em>stale</em> status entries implied by the
	 * {@code validationTargets} — that is, prior entries whose target objects
	 * are the origin source of notifications and whose constraints are live
	 * and targeting those changes — and then collect the
	 * {@code validationResults} that are of a severity less than {@code ERROR}.
	 *
	 * @param validationTargets target objects included in the validation event
	 * @param validationResults the results of the validation
	 * @see #removeStale(Collection)
	 *
	 * @return whether this set changed in response to the {@code validationResults}
	 */
	public boolean addLiveResults(Collection<?> validationTargets, Collection<IConstraintStatus> validationResults) {
		// Remove the stale entries
		boolean result = removeStale(validationTargets);

		// Add the new results
		return Iterables.addAll(this, filterBySeverity(validationResults, IConstraintStatus.ERROR)) | result;
	}

	/**
	 * Cull out prior entries that a new validation is subsuming because they are contained in the total scope of
	 * validated elements.
	 *
	 * @param targets total scope of new validation
	 *
	 * @return whether I had any contained elements matching the {@code targets}
	 */
	protected boolean removeContained(Collection<?> targets) {
		boolean result = false;

		// Removal goes through the iterator, so the multimap can be changed during the walk
		// without a concurrent modification error.
		for (Iterator<IConstraintStatus> iter = entries.values().iterator(); iter.hasNext();) {
			IConstraintStatus next = iter.next();
			EObject target = next.getTarget();

			// check the target and any containers up to root
			for (int i = 0; (i < 100000) && (target != null); i++) {
				if (targets.contains(target)) {
					iter.remove();
					result = true;
					break;
				}

				// Each container is tested against targets, so the cost depends on how fast
				// targets.contains is.
				target = target.eContainer();
			}
		}

		return result;
	}

	/**
	 * Culls out any "stale" entries of the notifiers of the given {@code targets} whose constraints are live
	 * and target the notification.  Touch notifications are ignored.
	 *
	 * @param targets target objects from a notification-driven live validation scope
	 *
	 * @return whether I had any "stale" entries corresponding to the {@code targets}
	 */
	protected boolean removeStale(Collection<?> targets) {
		boolean result = false;

		// Live validation targets are expected to be notifications; any other kind of object in
		// the collection is ignored.
		for (Object event : targets) {
			if (event instanceof Notification) {
				Notification notification = (Notification)event;
				Object notifier = notification.getNotifier();
				// if the notifier is not an EObject, there isn't an entry related to it
				if (notifier instanceof EObject) {
					// Touch notifications report no real change, so earlier results on that
					// notifier are kept.
					if (!notification.isTouch()) {
						if (entries.containsKey(notifier)) {
							// get returns a view backed by the multimap, so removeIf deletes those
							// entries from the set directly, and an emptied key disappears.
							result |= entries.get(notifier).removeIf(status -> isTargetedBy(status, notification));
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * Queries whether a given {@code status} is targeted by a {@code notification}.
	 *
	 * @param status a status to test
	 * @param notification the notification
	 *
	 * @return whether the constraint of the {@code status} is live and targets the {@code notification}
	 */
	protected boolean isTargetedBy(IConstraintStatus status, Notification notification) {
		IConstraintDescriptor descriptor = status.getConstraint().getDescriptor();

		// A batch-only constraint is never treated as stale, even if its result is on the
		// notifier.
		return descriptor.isLive() && descriptor.targetsEvent(notification);
	}

	/**
	 * Include only elements from the argument with a status severity less than
	 * some given threshold severity.
	 *
	 * @param elements the results to filter
	 * @param thresholdSeverity the threshold for inclusion
	 * @return the filtered results
	 */
	protected <T extends IConstraintStatus> Iterable<T> filterBySeverity(Iterable<T> elements, int thresholdSeverity) {
		// Lazy view: the predicate runs only while Iterables.addAll walks it. With IStatus values,
		// a CANCEL threshold keeps OK, INFO, WARNING and ERROR, while an ERROR threshold keeps
		// only OK, INFO and WARNING.
		return Iterables.filter(elements, status -> (status.getSeverity() < thresholdSeverity));
	}

}
