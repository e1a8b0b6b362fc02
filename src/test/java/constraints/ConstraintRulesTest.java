/*
 * The rules that the jobs rest on: how constraint targets resolve and match, the defaults of a
 * class-level @Constraint, and the refusal of bad bundles and duplicate constraint ids.
 */
package constraints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.Example;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import net.dalvavo.emf.validation.java.annotation.Constraint;
import net.dalvavo.emf.validation.java.annotation.ConstraintTarget;
import net.dalvavo.emf.validation.java.annotation.EvaluationModeType;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.validation.IValidationContext;
import org.eclipse.emf.validation.internal.modeled.model.validation.ConstraintProvider;
import org.eclipse.emf.validation.internal.modeled.model.validation.ValidationPackage;
import org.eclipse.emf.validation.model.ConstraintSeverity;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Each test builds constraints straight from the Targets methods, or loads the example's
 * providers, and checks what they resolve, match or refuse.
 */
class ConstraintRulesTest {

	private static final EcorePackage ECORE = EcorePackage.eINSTANCE;
	private static final EcoreFactory FACTORY = EcoreFactory.eINSTANCE;

	/** Constraint methods that name their targets in each way. */
	@Constraint(severity = ConstraintSeverity.INFO, statusCode = 7, message = "default")
	public static class Targets {
		/**
		 * Resolves through the instance class, so only EAttribute objects and their subtypes
		 * match.
		 */
		@Constraint(targets = @ConstraintTarget(type = EAttribute.class))
		public void byType() {}

		/**
		 * The id is searched in the single package in scope; with more than one package, the
		 * resolver warns and gives null.
		 */
		@Constraint(targets = @ConstraintTarget(eClass = EcorePackage.EREFERENCE))
		public void byId() {}

		@Constraint(targets = @ConstraintTarget(className = "EPackage"))
		public void byName() {}

		/**
		 * The method's own severity and message override the class-level INFO and "default". The
		 * IValidationContext parameter maps to no EClass, so the EClass parameter gives the
		 * target.
		 */
		@Constraint(severity = ConstraintSeverity.ERROR, message = "own")
		public void byParameter(IValidationContext context, EClass eClass) {}

		/**
		 * No package has String as an instance class, so nothing resolves and the constraint
		 * matches no element.
		 */
		@Constraint
		public void unresolvable(String text) {}

		/**
		 * 999 is not a known event type, so it is dropped and only SET remains.
		 */
		@Constraint(evaluationMode = EvaluationModeType.LIVE, targets = @ConstraintTarget(type = EClass.class, events = {Notification.SET, 999}))
		public void someEventsKnown() {}

		/**
		 * With its only event type unknown, the constraint matches no notification.
		 */
		@Constraint(evaluationMode = EvaluationModeType.LIVE, targets = @ConstraintTarget(type = EClass.class, events = 999))
		public void noEventKnown() {}

		/**
		 * An unknown feature id is refused while the constraint is built, not while it is matched.
		 */
		@Constraint(evaluationMode = EvaluationModeType.LIVE, targets = @ConstraintTarget(type = EClass.class, eFeatures = 999))
		public void badFeatureId() {}

		/**
		 * Feature names restrict only events that carry a feature; REMOVING_ADAPTER carries none
		 * and still matches.
		 */
		@Constraint(evaluationMode = EvaluationModeType.LIVE,
				targets = @ConstraintTarget(type = EClass.class, events = {Notification.SET, Notification.REMOVING_ADAPTER}, featureNames = "name"))
		public void byFeatureName() {}
	}

	private static JavaConstraint constraint(String methodName, EPackage... packages) {
		// Method names in Targets are unique, so the first match is the intended method.
		Method method = Arrays.stream(Targets.class.getMethods()).filter(next -> next.getName().equals(methodName)).findFirst().get();
		// The plugin id "test" makes ids of the form "test.<method>", and the identity function
		// keeps texts unchanged.
		return new JavaConstraint(new Targets(), method, "test", key -> key, Set.of(), new TargetResolver(List.of(packages)));
	}

	private static Notification notification(EClass notifier, int eventType, EStructuralFeature feature) {
		// The matchers read only the notifier, the event type and the feature, so both values are
		// left null.
		return new ENotificationImpl((InternalEObject)notifier, eventType, feature, null, null);
	}

	private static ConstraintProvider bundleModel(String pluginId, EPackage ePackage) {
		// The modeled provider is created reflectively through the validation package, and
		// pluginId is set by its feature name.
		ConstraintProvider model = (ConstraintProvider)EcoreUtil.create((EClass)ValidationPackage.eINSTANCE.getEClassifier("ConstraintProvider"));
		model.eSet(model.eClass().getEStructuralFeature("pluginId"), pluginId);
		model.getPackage().add(ePackage);
		return model;
	}

	@Test
	void targetsResolveByTypeIdNameAndParameter() {
		assertTrue(constraint("byType", ECORE).targetsTypeOf(FACTORY.createEAttribute()));
		assertFalse(constraint("byType", ECORE).targetsTypeOf(FACTORY.createEReference()));
		assertTrue(constraint("byId", ECORE).targetsTypeOf(FACTORY.createEReference()));
		// A second package in scope stops the id from resolving, so the same EReference no longer
		// matches.
		assertFalse(constraint("byId", ECORE, FACTORY.createEPackage()).targetsTypeOf(FACTORY.createEReference()));
		assertTrue(constraint("byName", ECORE).targetsTypeOf(FACTORY.createEPackage()));
		assertTrue(constraint("byParameter", ECORE).targetsTypeOf(FACTORY.createEClass()));
		assertFalse(constraint("byParameter", ECORE).targetsTypeOf(FACTORY.createEAttribute()));
		assertFalse(constraint("unresolvable", ECORE).targetsTypeOf(FACTORY.createEClass()));
	}

	@Test
	void liveTargetsDropUnknownEventsAndRejectBadFeatureIds() {
		EClass eClass = FACTORY.createEClass();
		Notification set = notification(eClass, Notification.SET, ECORE.getENamedElement_Name());

		assertTrue(constraint("someEventsKnown", ECORE).targetsEvent(set));
		// UNSET is not among the declared events, so the constraint ignores it.
		assertFalse(constraint("someEventsKnown", ECORE).targetsEvent(notification(eClass, Notification.UNSET, ECORE.getENamedElement_Name())));
		assertFalse(constraint("noEventKnown", ECORE).targetsEvent(set));
		assertTrue(assertThrows(IllegalArgumentException.class, () -> constraint("badFeatureId", ECORE)).getMessage().contains("999"));
	}

	@Test
	void featureNamesScopeOnlyFeatureSpecificEvents() {
		EClass eClass = FACTORY.createEClass();
		JavaConstraint byFeatureName = constraint("byFeatureName", ECORE);

		assertTrue(byFeatureName.targetsEvent(notification(eClass, Notification.SET, ECORE.getENamedElement_Name())));
		// The abstract feature is not named "name", so a SET of it does not match.
		assertFalse(byFeatureName.targetsEvent(notification(eClass, Notification.SET, ECORE.getEClass_Abstract())));
		assertTrue(byFeatureName.targetsEvent(notification(eClass, Notification.REMOVING_ADAPTER, null)));
		// The resolved target is EClass, so an EAttribute is not a target.
		assertFalse(byFeatureName.targetsTypeOf(FACTORY.createEAttribute()));
	}

	@Test
	void classLevelConstraintGivesTheUnsetValues() {
		JavaConstraint byType = constraint("byType", ECORE);
		JavaConstraint byParameter = constraint("byParameter", ECORE);

		assertEquals("test.byType", byType.getId());
		assertEquals(ConstraintSeverity.INFO, byType.getSeverity());
		assertEquals(7, byType.getStatusCode());
		assertEquals("default", byType.getMessagePattern());
		// Neither annotation sets a mode, so the bare default makes the constraint batch.
		assertTrue(byType.isBatch());
		assertEquals(ConstraintSeverity.ERROR, byParameter.getSeverity());
		assertEquals("own", byParameter.getMessagePattern());
	}

	@Test
	void bundleNamingAnUnregisteredPackageIsRefused() {
		EPackage unregistered = FACTORY.createEPackage();
		// The namespace URI is not in the package registry, so the bundle is refused when it is
		// set.
		unregistered.setNsURI("http://example.org/unregistered");
		ConstraintProvider model = bundleModel("test.unregistered", unregistered);

		IllegalArgumentException refusal = assertThrows(IllegalArgumentException.class,
				() -> new Example.LibraryConstraints().setConstraintProviderModel(model));
		assertEquals("No package is registered under the namespace URI http://example.org/unregistered", refusal.getMessage());
	}

	@Test
	void duplicateConstraintIdsAreReported() throws Exception {
		ConstraintProvider model = bundleModel("test.modeled", ECORE);
		new Example.LibraryConstraints().setConstraintProviderModel(model);
		PrintStream stderr = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		try {
			// A second load from the same model gives every constraint an id that is already
			// registered, and the duplicates are only written to stderr.
			new Example.LibraryConstraints().setConstraintProviderModel(model);
		} finally {
			// The real stream is restored in finally, so other tests keep their output even if the
			// load throws.
			System.setErr(stderr);
		}
		assertTrue(log.toString().contains("A constraint with the id test.modeled."), log.toString());

		Document document = DocumentBuilderFactory.newNSInstance().newDocumentBuilder().newDocument();
		// The root's namespace becomes the plugin id through ProviderData, so ids start with
		// "test.extension.".
		Element root = document.createElementNS("test.extension", "constraintProvider");
		root.setAttribute("namespaceUri", EcorePackage.eNS_URI);
		document.appendChild(root);
		new Example.NamingRules().setInitializationData(new ProviderData(root), "", null);
		// Through the extension path, the duplicate surfaces as a CoreException instead of a log
		// line.
		CoreException duplicate = assertThrows(CoreException.class, () -> new Example.NamingRules().setInitializationData(new ProviderData(root), "", null));
		assertTrue(duplicate.getMessage().contains("A constraint with the id test.extension."));
	}

}
