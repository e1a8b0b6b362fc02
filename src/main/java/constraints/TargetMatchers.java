/*
 * The matchers that decide which elements, and which notifications of their changes, a constraint
 * targets: by class, by event, by feature, and their union.
 */
package constraints;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Matchers of the targets of constraints.
 */
public final class TargetMatchers {

	/** Matches model elements and the notifications of their changes. */
	public interface TargetMatcher {
		boolean matches(EObject eObject);

		boolean matches(Notification notification);
	}

	/** Matches notifications by their event. */
	public interface EventMatcher {
		boolean matches(Notification notification);
	}

	/** Matches notifications by their feature. */
	public interface FeatureMatcher {
		boolean matches(Notification notification);
	}

	/** Matches nothing. */
	public static final TargetMatcher NONE = union(Collections.emptyList());

	private TargetMatchers() {
	}

	/**
	 * Matches the instances of the class and of its subclasses, and no notification.
	 */
	public static TargetMatcher ofClass(EClass eClass) {
		return ofClassEvents(eClass, notification -> false);
	}

	/**
	 * Matches the instances of the class and of its subclasses, and the notifications of those
	 * that the event matcher accepts.
	 */
	public static TargetMatcher ofClassEvents(EClass eClass, EventMatcher eventMatcher) {
		return new TargetMatcher() {
			@Override
			public boolean matches(EObject eObject) {
				return eClass.isSuperTypeOf(eObject.eClass());
			}

			@Override
			public boolean matches(Notification notification) {
				return (notification.getNotifier() instanceof EObject) && matches((EObject)notification.getNotifier())
						&& eventMatcher.matches(notification);
			}
		};
	}

	/**
	 * Matches where any of the matchers does.
	 */
	public static TargetMatcher union(List<TargetMatcher> matchers) {
		return new TargetMatcher() {
			@Override
			public boolean matches(EObject eObject) {
				return matchers.stream().anyMatch(next -> next.matches(eObject));
			}

			@Override
			public boolean matches(Notification notification) {
				return matchers.stream().anyMatch(next -> next.matches(notification));
			}
		};
	}

	/**
	 * Matches what the base (if any) matches and the notifications of the features.
	 *
	 * @return the base where features is null
	 */
	public static FeatureMatcher byFeatures(FeatureMatcher base, EStructuralFeature[] features) {
		if (features == null) {
			return base;
		}
		List<EStructuralFeature> featureList = Arrays.asList(features);
		return notification -> ((base != null) && base.matches(notification)) || featureList.contains(notification.getFeature());
	}

	/**
	 * Matches what the base (if any) matches and the notifications of features of those names.
	 *
	 * @return the base where no names are given
	 */
	public static FeatureMatcher byFeatureNames(FeatureMatcher base, String[] featureNames) {
		if (featureNames.length == 0) {
			return base;
		}
		List<String> nameList = Arrays.asList(featureNames);
		return notification -> ((base != null) && base.matches(notification))
				|| ((notification.getFeature() instanceof EStructuralFeature)
						&& nameList.contains(((EStructuralFeature)notification.getFeature()).getName()));
	}

}
