/*
 * Builds the matcher that decides which model elements, and for live constraints which change
 * notifications, a constraint method applies to. It reads the targets() of the method's
 * @Constraint annotation and turns each ConstraintTarget into a matcher. Each target is resolved
 * to an EClass through the TargetResolver, and the per-target matchers are then joined into one
 * union. For live constraints it adds a NotificationMatcher, built from the annotation's event
 * codes and its feature ids and names. When the method declares no targets, the parser's own
 * class-level @ConstraintTarget annotation serves as the default target.
 */
package constraints;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import net.dalvavo.emf.validation.java.Messages;
import net.dalvavo.emf.validation.java.annotation.Constraint;
import net.dalvavo.emf.validation.java.annotation.ConstraintTarget;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.validation.EMFEventType;
import org.eclipse.osgi.util.NLS;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses the {@link ConstraintTarget} annotations of a constraint method to
 * compute a matcher for the elements (and, for live constraints, the events)
 * that the constraint targets.
 */
@ConstraintTarget
class ConstraintTargetParser {

	/**
	 * Trace logging only; it records which method and which annotation are being parsed.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ConstraintTargetParser.class);

	/**
	 * Turns the constraint method plus one target annotation into an EClass, or into null when no
	 * EClass can be resolved.
	 */
	private final TargetResolver targetResolver;

	private final Method constraintMethod;

	/**
	 * Decides whether matcherForTarget adds an event matcher (live) or matches on the class alone
	 * (batch).
	 */
	private final boolean live;

	/**
	 * Initializes me with a method to scan.
	 *
	 * @param methodInfo the constraint method info
	 */
	public ConstraintTargetParser(ConstraintMethodInfo methodInfo) {
		super();

		// All three values are copied once, so later changes to methodInfo do not affect this
		// parser.
		this.targetResolver = methodInfo.getTargetResolver();
		this.constraintMethod = methodInfo.getConstraintMethod();
		this.live = methodInfo.isLive();
	}

	//
	// Methods
	//

	/**
	 * Parses the constraint annotations of my method to compute a target matcher for its
	 * elements.
	 *
	 * @return the target matcher
	 */
	public TargetMatchers.TargetMatcher buildTargetMatcher() {
		logger.trace("Parsing the {} to construct the target matcher", constraintMethod);

		Constraint constraintAnnotation = constraintMethod.getAnnotation(Constraint.class);
		// An empty array means the constraint declared no explicit targets.
		ConstraintTarget[] targets = constraintAnnotation.targets();

		// consider my own annotations
		if (targets.length == 0) {
			// The bare @ConstraintTarget on this class supplies the default values of every
			// annotation member, so the resolver works from the method alone.
			ConstraintTarget defaultTarget = getClass().getAnnotation(ConstraintTarget.class);
			TargetMatchers.TargetMatcher matcher = matcherForTarget(defaultTarget);
			if (matcher != null) {
				return matcher;
			}
		}

		// Reached with an empty array only when the default produced no matcher, which gives the
		// union of an empty list.
		return matcherForTargets(targets);
	}

	/**
	 * Unions one matcher per annotation, skipping any null result, so the constraint applies
	 * wherever any one of its targets matches.
	 */
	TargetMatchers.TargetMatcher matcherForTargets(ConstraintTarget[] targets) {
		List<TargetMatchers.TargetMatcher> result = new ArrayList<>();

		for (ConstraintTarget next : targets) {
			TargetMatchers.TargetMatcher matcher = matcherForTarget(next);
			if (matcher != null) {
				result.add(matcher);
			}
		}

		return TargetMatchers.union(result);
	}

	/**
	 * Compute a matcher for a single target designation.
	 *
	 * @param targetAnnotation
	 *            the target designation
	 * @return its matcher
	 */
	TargetMatchers.TargetMatcher matcherForTarget(ConstraintTarget targetAnnotation) {
		logger.trace("Parsing ConstraintTarget annotation: {}", targetAnnotation);

		// A null EClass yields TargetMatchers.NONE, so the target contributes nothing to the union
		// instead of failing.
		EClass eClass = targetResolver.resolveEClass(constraintMethod, targetAnnotation);
		if (eClass != null) {
			if (live) {
				// live constraints also need a notification matcher for the events they target
				TargetMatchers.FeatureMatcher featuresMatcher = featureMatcher(eClass, targetAnnotation);
				// An unrecognised event code is dropped rather than rejected.
				List<EMFEventType> eventTypes = eventTypes(targetAnnotation);
				return TargetMatchers.ofClassEvents(eClass, new NotificationMatcher(featuresMatcher, eventTypes));
			} else {
				return TargetMatchers.ofClass(eClass);
			}
		} else {
			// could not resolve the form of the target to validate
			return TargetMatchers.NONE;
		}
	}

	/**
	 * With no event codes, every EMF event type is targeted. Codes that map to the null event type
	 * are skipped. If every code is skipped, the list is empty and the resulting
	 * NotificationMatcher never matches.
	 */
	List<EMFEventType> eventTypes(ConstraintTarget targetAnnotation) {
		if (targetAnnotation.events().length > 0) {
			List<EMFEventType> events = new ArrayList<>();
			for (int next : targetAnnotation.events()) {
				EMFEventType event = EMFEventType.getInstance(next);
				if (!event.isNull()) {
					events.add(event);
				}
			}
			return events;
		} else {
			return EMFEventType.getAllInstances();
		}
	}

	/**
	 * Feature ids are matched first, and feature names are then layered on top of that id-based
	 * matcher.
	 */
	TargetMatchers.FeatureMatcher featureMatcher(EClass eClass, ConstraintTarget targetAnnotation) {
		logger.trace("Parsing target features for {}", eClass);

		TargetMatchers.FeatureMatcher featureIdMatcher = TargetMatchers.byFeatures(null, features(eClass, targetAnnotation));
		return TargetMatchers.byFeatureNames(featureIdMatcher, targetAnnotation.featureNames());
	}

	/**
	 * Returns null when no feature ids are given. An id that the EClass lacks throws
	 * IllegalArgumentException, naming the id, the package namespace URI and the class.
	 */
	EStructuralFeature[] features(EClass eClass, ConstraintTarget targetAnnotation) {
		int[] eFeatures = targetAnnotation.eFeatures();
		if (eFeatures.length == 0) {
			return null;
		} else {
			EStructuralFeature[] result = new EStructuralFeature[eFeatures.length];
			for (int i = 0; i < eFeatures.length; i++) {
				int next = eFeatures[i];
				// Resolves and stores in one step; the null test aborts the whole parse at the
				// first bad id.
				if ((result[i] = eClass.getEStructuralFeature(next)) == null) {
					throw new IllegalArgumentException(NLS.bind(Messages.java_descriptor_feature_id_not_exist, new Object[] {next,
							eClass.getEPackage().getNsURI(), eClass.getName()}));
				}
			}

			return result;
		}
	}

	//
	// Nested classes
	//

	/**
	 * A matcher for some numbers of event types, scoped by features.
	 *
	 */
	static class NotificationMatcher implements TargetMatchers.EventMatcher {

		/**
		 * May be null; when it is, feature-specific event types match without any feature check.
		 */
		final TargetMatchers.FeatureMatcher featureMatcher;

		/**
		 * Copied out of the list once at construction; an empty array makes matches always return
		 * false.
		 */
		final EMFEventType[] eventTypes;

		NotificationMatcher(TargetMatchers.FeatureMatcher featureMatcher, List<EMFEventType> eventTypes) {
			this.featureMatcher = featureMatcher;
			this.eventTypes = eventTypes.toArray(new EMFEventType[eventTypes.size()]);
		}

		@Override
		public boolean matches(Notification notification) {
			// Stops at the first configured type with the same notification type, so later
			// duplicates of that type are never consulted.
			int type = notification.getEventType();
			for (EMFEventType next : eventTypes) {
				if (next.toNotificationType() == type) {
					// if the event-type is feature-specific then I only match when the features match
					if ((featureMatcher != null) && next.isFeatureSpecific()) {
						// The feature test decides the result outright, and no other event type is
						// tried after it.
						return featureMatcher.matches(notification);
					} else {
						return true;
					}
				}
			}

			return false;
		}

		@Override
		public String toString() {
			// The result reads like an OCL expression, for example "Set{A,B}->includes(eventType)"
			// when there is no feature matcher.
			StringBuilder builder = new StringBuilder();
			if (featureMatcher != null) {
				builder.append(featureMatcher).append(" and ");
			}

			builder.append("Set{");
			// The builder is taken as the joiner's prefix, so the feature text and "Set{" come
			// before the joined event types.
			StringJoiner joiner = new StringJoiner(",", builder, "}->includes(eventType)");
			for (int i = 0; i < eventTypes.length; i++) {
				joiner.add(String.valueOf(eventTypes[i]));
			}
			return joiner.toString();
		}

	}

}
