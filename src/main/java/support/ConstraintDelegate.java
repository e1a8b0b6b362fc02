/*
 * Loads the @Constraint methods of a provider object as constraints, on behalf of a provider that
 * supplies the packages in scope, the plugin id and the texts.
 */
package support;

import constraints.JavaConstraint;
import constraints.TargetResolver;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

import net.dalvavo.emf.validation.java.annotation.Constraint;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.validation.model.Category;
import org.eclipse.emf.validation.model.IModelConstraint;

/**
 * Makes constraints of the annotated methods of a provider.
 */
public abstract class ConstraintDelegate {

	protected abstract List<EPackage> getPackages();

	protected abstract String getPluginId();

	protected abstract String getString(String key);

	/**
	 * Adds a constraint for each public method of the descriptor object that carries @Constraint.
	 */
	public void loadConstraints(List<IModelConstraint> constraints, Set<Category> categories, Object descriptor) {
		TargetResolver resolver = new TargetResolver(getPackages());
		for (Method next : descriptor.getClass().getMethods()) {
			if (next.isAnnotationPresent(Constraint.class)) {
				constraints.add(new JavaConstraint(descriptor, next, getPluginId(), this::getString, categories, resolver));
			}
		}
	}

}
