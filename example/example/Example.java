/*
 * The README's example: validates an Ecore model with a constraint bundle, whose providers are
 * nested here, then validates each rename Name=newName live.
 */
package example;

import constraints.ConstraintStatusSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.lang.model.SourceVersion;

import net.dalvavo.emf.validation.ConstraintLoader;
import net.dalvavo.emf.validation.ValidationJob;
import net.dalvavo.emf.validation.ValidationPlugin;
import net.dalvavo.emf.validation.java.ModelConstraintProvider;
import net.dalvavo.emf.validation.java.annotation.Constraint;
import net.dalvavo.emf.validation.java.annotation.ConstraintTarget;
import net.dalvavo.emf.validation.java.annotation.EvaluationModeType;
import net.dalvavo.emf.validation.uml2.Uml2ConstraintProvider;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.ENamedElement;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EContentAdapter;
import org.eclipse.emf.ecore.xmi.impl.EcoreResourceFactoryImpl;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.validation.IValidationContext;
import org.eclipse.emf.validation.model.ConstraintSeverity;
import org.eclipse.emf.validation.model.EvaluationMode;
import org.eclipse.emf.validation.model.IConstraintStatus;
import org.eclipse.emf.validation.service.ILiveValidator;
import org.eclipse.emf.validation.service.ModelValidationService;

import support.UmlModelConstraintProvider;

/**
 * args[0] names the constraint bundle, args[1] the model file, and each later argument one rename
 * of the form Name=newName.
 */
public final class Example {

    public static void main(String[] args) throws Exception {
        ValidationPlugin.registerPackage();
        // The bundle loads before any validator is made, so its constraints are in place for both
        // the batch pass and the live pass.
        new ConstraintLoader().loadUris(URI.createFileURI(args[0]));

        // The "*" key maps every file extension to the Ecore resource factory, so the model loads
        // whatever its file is called.
        Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put("*", new EcoreResourceFactoryImpl());
        Resource model = new ResourceSetImpl().getResource(URI.createFileURI(args[1]), true);

        ModelValidationService service = ModelValidationService.getInstance();
        ConstraintStatusSet current = new ConstraintStatusSet();
        // Every validation run, batch or live, reports to this listener, so current keeps adding
        // results across the whole program.
        service.addValidationListener(current::addResults);

        TransactionalEditingDomain domain = TransactionalEditingDomain.Factory.INSTANCE.createEditingDomain();
        // The batch validator covers only the resource's root objects; the job runs it against the
        // editing domain.
        ValidationJob job = new ValidationJob(domain, service.newValidator(EvaluationMode.BATCH), model.getContents());
        job.schedule();
        // join blocks until the job ends, so its status is complete before it is printed.
        job.join();
        System.out.println("Batch validation: " + job.getStatus().getMessage());
        printProblems(job.getStatus());

        List<Notification> changes = new ArrayList<>();
        // An EContentAdapter spreads itself to every object under the resource, so a rename
        // anywhere in the tree is recorded; the super call keeps that spreading working.
        model.eAdapters().add(new EContentAdapter() {
            @Override
            public void notifyChanged(Notification notification) {
                super.notifyChanged(notification);
                changes.add(notification);
            }
        });
        ILiveValidator liveValidator = service.newValidator(EvaluationMode.LIVE);
        for (int i = 2; i < args.length; i++) {
            // The limit of 2 keeps any later '=' in the new name, so "Book=Vol=1" gives "Book" and
            // "Vol=1".
            String[] rename = args[i].split("=", 2);
            // Where several elements share a name, the first one in content order is renamed.
            ENamedElement element = findNamed(model, rename[0]);
            if (element == null) {
                System.out.println("No element is named " + rename[0]);
                continue;
            }
            // The list is emptied first, so the live validator sees only the notifications of this
            // one rename.
            changes.clear();
            // The setter runs with exclusive access to the domain, and the adapter adds its SET
            // notification to changes.
            domain.runExclusive(() -> element.setName(rename[1]));
            // Only live constraints that target a SET of a name feature react, such as
            // renamedClassCapitalized and nameIsIdentifier.
            IStatus status = liveValidator.validate(changes);
            System.out.println("Renamed " + rename[0] + " to " + rename[1] + ": " + status.getMessage());
            printProblems(status);
        }

        System.out.println("Current results: " + current.size());
        current.forEach(Example::print);
    }

    private static ENamedElement findNamed(Resource model, String name) {
        // getAllContents gives a one-shot iterator, which the cast wraps as an Iterable so that
        // the for-each walks the whole tree depth first.
        for (EObject next : (Iterable<EObject>)model::getAllContents) {
            if ((next instanceof ENamedElement) && name.equals(((ENamedElement)next).getName())) {
                return (ENamedElement)next;
            }
        }
        return null;
    }

    private static void printProblems(IStatus status) {
        Arrays.stream(status.getChildren()).forEach(next -> print((IConstraintStatus)next));
    }

    private static void print(IConstraintStatus status) {
        // The array is indexed by IStatus severity: OK 0, INFO 1, WARNING 2 and ERROR 4, with slot
        // 3 left empty, so a severity of 4 prints "ERROR".
        System.out.printf("  %s [%s] %s: %s%n", status.getConstraint().getDescriptor().getId(),
                new String[] {"OK", "INFO", "WARNING", "", "ERROR"}[status.getSeverity()], ((ENamedElement)status.getTarget()).getName(),
                status.getMessage());
    }

    private static boolean isCapitalized(String name) {
        // Null and empty names count as not capitalized, so "Book" gives true and both "book" and
        // "" give false.
        return (name != null) && !name.isEmpty() && Character.isUpperCase(name.charAt(0));
    }

    public static class LibraryConstraints extends ModelConstraintProvider {

        /**
         * With no targets given, the target resolves from the EClass parameter, and a false result
         * becomes a failure at the default severity.
         */
        @Constraint(message = "A class name must start with an upper-case letter")
        public boolean classNameCapitalized(EClass eClass) {
            return isCapitalized(eClass.getName());
        }

        @Constraint(severity = ConstraintSeverity.WARNING, message = "An attribute must have a type",
                targets = @ConstraintTarget(type = EAttribute.class))
        public boolean attributeTyped(EAttribute attribute) {
            return attribute.getEType() != null;
        }

        @Constraint(evaluationMode = EvaluationModeType.LIVE, message = "The class {0} is renamed to a lower-case name",
                targets = @ConstraintTarget(type = EClass.class, events = Notification.SET, eFeatures = EcorePackage.ECLASS__NAME))
        public IStatus renamedClassCapitalized(EClass eClass, IValidationContext context) {
            // The new name becomes argument {0} of the message, so renaming Book to book reports
            // "The class book is renamed to a lower-case name".
            return isCapitalized(eClass.getName()) ? context.createSuccessStatus() : context.createFailureStatus(eClass.getName());
        }

        @Override
        protected String getString(String key) {
            // Keys pass through unchanged, so the annotation texts are used literally as names,
            // descriptions and messages.
            return key;
        }
    }

    /** Declares the model's package for the provider that it delegates to. */
    public static class EcoreProvider extends Uml2ConstraintProvider {

        @Override
        protected UmlModelConstraintProvider createUmlProvider() {
            // Each call returns a new NamingRules instance.
            return new NamingRules();
        }

        @Override
        protected String getNamespaceUri() {
            return EcorePackage.eNS_URI;
        }
    }

    /** The annotation on the class makes its constraints warnings. */
    @Constraint(severity = ConstraintSeverity.WARNING)
    public static class NamingRules extends UmlModelConstraintProvider {

        /**
         * An eClass id resolves only when exactly one package is in scope, and here that package
         * is Ecore.
         */
        @Constraint(message = "A reference name must start with a lower-case letter",
                targets = @ConstraintTarget(eClass = EcorePackage.EREFERENCE))
        public boolean referenceNameLowerCase(EReference reference) {
            return !isCapitalized(reference.getName());
        }

        /**
         * The class name is looked up in each package in scope, in order.
         */
        @Constraint(message = "A package must have a namespace URI", targets = @ConstraintTarget(className = "EPackage"))
        public boolean packageHasNsUri(EPackage ePackage) {
            return ePackage.getNsURI() != null;
        }

        /**
         * The feature is matched by its name, "name", so a SET of that feature on any named
         * element triggers the check; "Book" passes and "2nd" fails.
         */
        @Constraint(evaluationMode = EvaluationModeType.LIVE, message = "A name must be a Java identifier",
                targets = @ConstraintTarget(className = "ENamedElement", events = Notification.SET, featureNames = "name"))
        public boolean nameIsIdentifier(ENamedElement element) {
            return SourceVersion.isIdentifier(element.getName());
        }
    }
}
