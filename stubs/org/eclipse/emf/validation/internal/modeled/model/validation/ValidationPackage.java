// Stand-in for EMF Validation (org.eclipse.emf.validation), not served at the version this code needs.
package org.eclipse.emf.validation.internal.modeled.model.validation;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * The metamodel of constraint bundles, built in code. It is registered by whoever loads bundles,
 * not by itself.
 */
public final class ValidationPackage extends EPackageImpl {

    public static final String eNS_URI = "http://www.eclipse.org/emf/2009/Validation";

    /**
     * Built by the constructor alone, unlike a generated EMF package, whose eINSTANCE comes from
     * an init method that also puts it in the global package registry.
     */
    public static final ValidationPackage eINSTANCE = new ValidationPackage();

    private ValidationPackage() {
        setName("validation");
        setNsPrefix("validation");
        setNsURI(eNS_URI);

        EClass category = addClass("Category", Category.class);
        addFeature(category, EcoreFactory.eINSTANCE.createEAttribute(), "path", EcorePackage.Literals.ESTRING, false);
        EClass constraints = addClass("Constraints", Constraints.class);
        addFeature(constraints, EcoreFactory.eINSTANCE.createEReference(), "categories", category, true);
        EClass provider = addClass("ConstraintProvider", ConstraintProvider.class);
        addFeature(provider, EcoreFactory.eINSTANCE.createEAttribute(), "className", EcorePackage.Literals.ESTRING, false);
        addFeature(provider, EcoreFactory.eINSTANCE.createEAttribute(), "pluginId", EcorePackage.Literals.ESTRING, false);
        addFeature(provider, EcoreFactory.eINSTANCE.createEReference(), "package", EcorePackage.Literals.EPACKAGE, true);
        addFeature(provider, EcoreFactory.eINSTANCE.createEReference(), "constraints", constraints, true);

        setEFactoryInstance(new EFactoryImpl() {
            @Override
            public EObject create(EClass eClass) {
                if (eClass == provider) {
                    return new ProviderImpl(eClass);
                }
                // Any class but these two gets a CategoryImpl in this stub, unlike a generated EMF
                // factory, which throws IllegalArgumentException for a class it does not know.
                return (eClass == constraints) ? new ConstraintsImpl(eClass) : new CategoryImpl(eClass);
            }
        });
    }

    private EClass addClass(String name, Class<?> instanceClass) {
        EClass result = EcoreFactory.eINSTANCE.createEClass();
        result.setName(name);
        result.setInstanceClass(instanceClass);
        getEClassifiers().add(result);
        return result;
    }

    /**
     * Adds a feature; a reference to this package's classes contains its values.
     */
    private void addFeature(EClass owner, EStructuralFeature feature, String name, EClassifier type, boolean many) {
        feature.setName(name);
        feature.setEType(type);
        feature.setUpperBound(many ? EStructuralFeature.UNBOUNDED_MULTIPLICITY : 1);
        if (type.getEPackage() == this) {
            ((EReference)feature).setContainment(true);
        }
        owner.getEStructuralFeatures().add(feature);
    }

    private static final class ProviderImpl extends DynamicEObjectImpl implements ConstraintProvider {
        ProviderImpl(EClass eClass) {
            super(eClass);
        }
    }

    private static final class ConstraintsImpl extends DynamicEObjectImpl implements Constraints {
        ConstraintsImpl(EClass eClass) {
            super(eClass);
        }
    }

    private static final class CategoryImpl extends DynamicEObjectImpl implements Category {
        CategoryImpl(EClass eClass) {
            super(eClass);
        }
    }
}
