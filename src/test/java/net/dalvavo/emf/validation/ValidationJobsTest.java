/*
 * The jobs of the library, run on the example's constraint bundle and model as the example joins
 * them: batch and live validation, the delegating provider, the validation job, the status set and
 * the plugin set-up.
 */
package net.dalvavo.emf.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import constraints.ConstraintStatusSet;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.ENamedElement;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.EcoreResourceFactoryImpl;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.validation.internal.EMFModelValidationDebugOptions;
import org.eclipse.emf.validation.internal.EMFModelValidationPlugin;
import org.eclipse.emf.validation.model.CategoryManager;
import org.eclipse.emf.validation.model.EvaluationMode;
import org.eclipse.emf.validation.model.IConstraintStatus;
import org.eclipse.emf.validation.service.IBatchValidator;
import org.eclipse.emf.validation.service.ILiveValidator;
import org.eclipse.emf.validation.service.IValidationListener;
import org.eclipse.emf.validation.service.ModelValidationService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The bundle is loaded once per class through the static loader, but JUnit builds a new instance
 * per test, so each test gets its own validators, result set and freshly read model. The
 * validation service is one shared instance, which is why the listener is added and removed around
 * every test.
 */
class ValidationJobsTest {

	private static final ConstraintLoader loader = new ConstraintLoader();
	private static final URI BUNDLE = URI.createFileURI("example/constraints.xmi");

	private final ModelValidationService service = ModelValidationService.getInstance();
	private final IBatchValidator batch = service.newValidator(EvaluationMode.BATCH);
	private final ILiveValidator live = service.newValidator(EvaluationMode.LIVE);
	private final ConstraintStatusSet current = new ConstraintStatusSet();
	/**
	 * Kept in a field because each evaluation of a method reference makes a new object; removing a
	 * newly written current::addResults would not find the listener that was added.
	 */
	private final IValidationListener listener = current::addResults;
	private EPackage library;

	@BeforeAll
	static void loadBundle() {
		ValidationPlugin.registerPackage();
		loader.loadUris(BUNDLE);
	}

	@BeforeEach
	void loadModel() {
		ResourceSetImpl resourceSet = new ResourceSetImpl();
		// Standalone EMF has no factory for the .ecore extension, so the wildcard maps every
		// extension to the Ecore XMI factory.
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new EcoreResourceFactoryImpl());
		// A new resource set per test reads the file again, so renames made by earlier tests are
		// gone; the first root object is taken to be the package.
		library = (EPackage)resourceSet.getResource(URI.createFileURI("example/library.ecore"), true).getContents().get(0);
		service.addValidationListener(listener);
	}

	@AfterEach
	void stopListening() {
		service.removeValidationListener(listener);
	}

	/**
	 * Keeps, in order, the children of a status whose constraint has the given id; a status
	 * without children gives an empty list, and a child that is not an IConstraintStatus makes the
	 * cast throw.
	 */
	private static List<IConstraintStatus> results(IStatus status, String constraintId) {
		return Arrays.stream(status.getChildren()).map(IConstraintStatus.class::cast)
				.filter(next -> next.getConstraint().getDescriptor().getId().equals(constraintId)).collect(Collectors.toList());
	}

	/**
	 * Targets here are Ecore elements, so the cast holds; a result on the class loan maps to
	 * "loan".
	 */
	private static List<String> targetNames(List<IConstraintStatus> results) {
		return results.stream().map(next -> ((ENamedElement)next.getTarget()).getName()).collect(Collectors.toList());
	}

	private EClass eClass(String name) {
		return (EClass)library.getEClassifier(name);
	}

	/**
	 * Reads the old name before setting the new one so the SET notification carries both values,
	 * then hands it straight to the live validator, which sees the element already renamed.
	 */
	private IStatus rename(ENamedElement element, String name) {
		String old = element.getName();
		element.setName(name);
		return live.validate(new ENotificationImpl((InternalEObject)element, Notification.SET, EcorePackage.Literals.ENAMED_ELEMENT__NAME, old, name));
	}

	@Test
	void batchReportsViolationsOnceEvenWhenTheBundleIsLoadedAgain() {
		// Loads the same bundle a second time; exactly one result for loan below shows the
		// constraint is neither registered nor reported twice.
		loader.loadUris(BUNDLE);

		List<IConstraintStatus> problems = results(batch.validate(library), "example.library.classNameCapitalized");

		assertEquals(List.of("loan"), targetNames(problems));
		assertEquals("A class name must start with an upper-case letter", problems.get(0).getMessage());
		assertEquals(IStatus.ERROR, problems.get(0).getSeverity());
	}

	@Test
	void liveEvaluatesOnlyTheTargetedEventAndFeature() {
		EClass book = eClass("Book");
		String id = "example.library.renamedClassCapitalized";

		List<IConstraintStatus> renamed = results(rename(book, "book"), id);
		assertEquals(List.of("book"), targetNames(renamed));
		assertEquals("The class book is renamed to a lower-case name", renamed.get(0).getMessage());
		// Same event on another feature, then UNSET on the name: both must pass, so the constraint
		// fires only for SET on the name.
		assertTrue(live.validate(new ENotificationImpl((InternalEObject)book, Notification.SET, EcorePackage.Literals.ECLASS__ABSTRACT, false, true)).isOK());
		assertTrue(live.validate(new ENotificationImpl((InternalEObject)book, Notification.UNSET, EcorePackage.Literals.ENAMED_ELEMENT__NAME, "Book", "book")).isOK());
	}

	@Test
	void delegatingProviderGetsItsNamespaceAndCategory() {
		List<IConstraintStatus> problems = results(batch.validate(library), "example.naming.referenceNameLowerCase");

		assertEquals(List.of("Author"), targetNames(problems));
		assertEquals(IStatus.WARNING, problems.get(0).getSeverity());
		// Set equality works here because CategoryManager returns one object per path and Category
		// compares by identity.
		assertEquals(Set.of(CategoryManager.getInstance().getCategory("example/naming")),
				problems.get(0).getConstraint().getDescriptor().getCategories());
	}

	@Test
	void validationJobStatusReflectsTheViolations() throws InterruptedException {
		ValidationJob job = new ValidationJob(TransactionalEditingDomain.Factory.INSTANCE.createEditingDomain(), batch, List.of(library));
		job.schedule();
		// join waits for the run to end, so the status read next belongs to the finished run; the
		// unchanged model gives three results.
		job.join();

		assertEquals(IStatus.ERROR, job.getStatus().getSeverity());
		assertEquals(3, job.getStatus().getChildren().length);

		eClass("loan").setName("Loan");
		// The same job runs again after loan becomes Loan; a warning as overall severity means the
		// first run's error was not carried over.
		job.schedule();
		job.join();
		assertEquals(IStatus.WARNING, job.getStatus().getSeverity());
	}

	@Test
	void batchRunReplacesTheResultsUnderTheValidatedElements() {
		batch.validate(library);
		int size = current.size();
		IConstraintStatus loanProblem = results(batch.validate(library), "example.library.classNameCapitalized").get(0);
		// A second full run leaves the count unchanged, so results under the validated elements
		// are replaced, not added.
		assertEquals(size, current.size());

		eClass("loan").setName("Loan");
		// Validating only the renamed class must swap its old error for new results, keeping the
		// count and leaving no error in the set.
		batch.validate(eClass("Loan"));

		assertEquals(size, current.size());
		assertFalse(current.contains(loanProblem));
		assertTrue(current.stream().noneMatch(next -> next.getSeverity() == IStatus.ERROR));
	}

	@Test
	void liveRunReplacesStaleResultsButNotOnTouchAndKeepsNoError() {
		EClass book = eClass("Book");
		IStatus renamed = rename(book, "book-x");
		IConstraintStatus warning = results(renamed, "example.naming.nameIsIdentifier").get(0);
		// The run reports an error for book-x, yet the set must hold the identifier warning and
		// none of the errors.
		assertEquals(IStatus.ERROR, renamed.getSeverity());
		assertTrue(current.contains(warning));
		assertTrue(current.stream().noneMatch(next -> next.getSeverity() == IStatus.ERROR));

		// Old and new value are equal, a touch, so the stale warning must stay.
		live.validate(new ENotificationImpl((InternalEObject)book, Notification.SET, EcorePackage.Literals.ENAMED_ELEMENT__NAME, "book-x", "book-x"));
		assertTrue(current.contains(warning));

		rename(book, "Book");
		assertFalse(current.contains(warning));
		assertTrue(current.stream().allMatch(IStatus::isOK));
	}

	@Test
	void pluginIsInstalledOnceAndTracesFromLoggerLevels() {
		EMFModelValidationPlugin.Implementation plugin = EMFModelValidationPlugin.getPlugin();
		// The plugin is read before this call, so earlier set-up installed it; assertSame then
		// shows this call builds no second Implementation, which in the stub would replace the
		// first.
		ValidationPlugin.ensureInitialized();

		assertTrue(plugin instanceof ValidationPlugin);
		assertSame(plugin, EMFModelValidationPlugin.getPlugin());
		assertTrue(plugin.isDebugging());
		// In the stub, shouldTrace is true only for an installed, debugging plugin and an option
		// marked true in Tracing's private cache, so these lines check what set-up put there.
		assertTrue(EMFModelValidationPlugin.Tracing.shouldTrace(EMFModelValidationDebugOptions.CACHE));
		assertTrue(EMFModelValidationPlugin.Tracing.shouldTrace(EMFModelValidationDebugOptions.PROVIDERS));
		assertFalse(EMFModelValidationPlugin.Tracing.shouldTrace(EMFModelValidationDebugOptions.CONSTRAINTS_EVALUATION));
		assertFalse(EMFModelValidationPlugin.Tracing.shouldTrace(EMFModelValidationDebugOptions.METHODS_ENTERING));
	}

}
