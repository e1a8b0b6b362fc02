/*
 * Resolves the EClass that one @ConstraintTarget designates, among the packages in scope: by its
 * type(), its eClass() id (when exactly one package is in scope), its className(), or else by the
 * first parameter of the constraint method whose type is the instance class of an EClass. Where
 * nothing resolves, it warns and gives null.
 */
package constraints;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import net.dalvavo.emf.validation.java.Messages;
import net.dalvavo.emf.validation.java.annotation.ConstraintTarget;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.osgi.util.NLS;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resolves the targets of constraints to the EClasses of the packages in scope.
 */
public class TargetResolver {

	private static final Logger logger = LoggerFactory.getLogger(TargetResolver.class);

	private final List<EPackage> packages;

	public TargetResolver(List<EPackage> packages) {
		this.packages = packages;
	}

	/**
	 * @return the EClass that the target designates, or null
	 */
	public EClass resolveEClass(Method method, ConstraintTarget target) {
		if (target.type() != Object.class) {
			EClass result = byInstanceClass(target.type());
			return (result != null) ? result : warn(Messages.java_provider_eclass_not_exist, target.type().getName(), method);
		} else if (target.eClass() != -1) {
			if (packages.size() != 1) {
				return warn(Messages.java_provider_package_many, method, packages.size());
			}
			for (EClassifier next : packages.get(0).getEClassifiers()) {
				if ((next instanceof EClass) && (next.getClassifierID() == target.eClass())) {
					return (EClass)next;
				}
			}
			return warn(Messages.java_provider_eclass_id_not_exist, target.eClass(), packages.get(0).getNsURI(), method);
		} else if (!target.className().isEmpty()) {
			for (EPackage next : packages) {
				EClassifier named = next.getEClassifier(target.className());
				if (named instanceof EClass) {
					return (EClass)named;
				}
			}
			return warn(Messages.java_provider_eclass_name_not_exist, target.className(), method);
		}

		for (Class<?> next : method.getParameterTypes()) {
			EClass result = byInstanceClass(next);
			if (result != null) {
				return result;
			}
		}
		return warn(Messages.java_provider_eclass_not_exist, Arrays.toString(method.getParameterTypes()), method);
	}

	private EClass byInstanceClass(Class<?> type) {
		for (EPackage next : packages) {
			for (EClassifier classifier : next.getEClassifiers()) {
				if ((classifier instanceof EClass) && (classifier.getInstanceClass() == type)) {
					return (EClass)classifier;
				}
			}
		}
		return null;
	}

	private EClass warn(String message, Object... arguments) {
		logger.warn(NLS.bind(message, arguments));
		return null;
	}

}
