/*
 * A public method of a provider object, annotated with @Constraint, as a constraint of the
 * validation framework; it serves as its own descriptor. The method's annotation, completed by the
 * one on the provider's class, gives the id, texts, severity, status code and evaluation mode, and
 * ConstraintTargetParser gives the matcher of its targets. Evaluating it calls the method with the
 * target element and the validation context, matched to its parameters by type.
 */
package constraints;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.function.UnaryOperator;

import net.dalvavo.emf.validation.java.annotation.Constraint;
import net.dalvavo.emf.validation.java.annotation.EvaluationModeType;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.validation.IValidationContext;
import org.eclipse.emf.validation.model.Category;
import org.eclipse.emf.validation.model.ConstraintSeverity;
import org.eclipse.emf.validation.model.EvaluationMode;
import org.eclipse.emf.validation.model.IModelConstraint;
import org.eclipse.emf.validation.service.IConstraintDescriptor;

/**
 * A constraint implemented by a Java method. The bare @Constraint on this class supplies the unset
 * values where the provider's class carries none.
 */
@Constraint
public class JavaConstraint implements IModelConstraint, IConstraintDescriptor, ConstraintMethodInfo {

	private final Object provider;
	private final Method method;
	private final TargetResolver targetResolver;
	private final String pluginId;
	private final Set<Category> categories;

	private final String id;
	private final String name;
	private final String description;
	private final String messagePattern;
	private final ConstraintSeverity severity;
	private final int statusCode;
	private final boolean live;

	/** Built last, since the parser reads the method, the resolver and the mode. */
	private final TargetMatchers.TargetMatcher targetMatcher;

	/**
	 * @param provider the object whose method it is
	 * @param strings gives the text of a name, description or message
	 */
	public JavaConstraint(Object provider, Method method, String pluginId, UnaryOperator<String> strings, Set<Category> categories,
			TargetResolver targetResolver) {
		this.provider = provider;
		this.method = method;
		this.pluginId = pluginId;
		this.categories = categories;
		this.targetResolver = targetResolver;

		Constraint annotation = method.getAnnotation(Constraint.class);
		Constraint defaults = provider.getClass().isAnnotationPresent(Constraint.class) ? provider.getClass().getAnnotation(Constraint.class)
				: JavaConstraint.class.getAnnotation(Constraint.class);

		// The id is the method's own, since one shared by the class's methods would be registered
		// twice.
		id = pluginId + "." + pick(annotation.id(), "", method.getName());
		name = strings.apply(pick(pick(annotation.name(), "", defaults.name()), "", method.getName()));
		description = strings.apply(pick(annotation.description(), "", defaults.description()));
		messagePattern = strings.apply(pick(annotation.message(), "", defaults.message()));
		severity = pick(pick(annotation.severity(), ConstraintSeverity.NULL, defaults.severity()), ConstraintSeverity.NULL,
				ConstraintSeverity.ERROR);
		statusCode = pick(annotation.statusCode(), 0, defaults.statusCode());
		live = pick(annotation.evaluationMode(), EvaluationModeType.NULL, defaults.evaluationMode()).getMode() == EvaluationMode.LIVE;

		targetMatcher = new ConstraintTargetParser(this).buildTargetMatcher();
	}

	private static <T> T pick(T value, T unset, T fallback) {
		return value.equals(unset) ? fallback : value;
	}

	/**
	 * A boolean result gives success, or failure with the target as message argument {0}; an
	 * IStatus result is returned as it is.
	 */
	@Override
	public IStatus validate(IValidationContext context) {
		Class<?>[] types = method.getParameterTypes();
		Object[] arguments = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			arguments[i] = types[i].isInstance(context.getTarget()) ? context.getTarget() : types[i].isInstance(context) ? context : null;
		}

		Object result;
		try {
			result = method.invoke(provider, arguments);
		} catch (ReflectiveOperationException e) {
			Throwable cause = (e instanceof InvocationTargetException) ? e.getCause() : e;
			return new Status(IStatus.ERROR, pluginId, "Constraint " + id + " failed: " + cause, cause);
		}

		if (result instanceof IStatus) {
			return (IStatus)result;
		}
		return Boolean.FALSE.equals(result) ? context.createFailureStatus(context.getTarget()) : context.createSuccessStatus();
	}

	@Override
	public IConstraintDescriptor getDescriptor() {
		return this;
	}

	@Override
	public Method getConstraintMethod() {
		return method;
	}

	@Override
	public TargetResolver getTargetResolver() {
		return targetResolver;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getPluginId() {
		return pluginId;
	}

	@Override
	public ConstraintSeverity getSeverity() {
		return severity;
	}

	@Override
	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public String getMessagePattern() {
		return messagePattern;
	}

	@Override
	public Set<Category> getCategories() {
		return categories;
	}

	@Override
	public boolean isLive() {
		return live;
	}

	@Override
	public boolean isBatch() {
		return !live;
	}

	@Override
	public boolean targetsTypeOf(EObject eObject) {
		return targetMatcher.matches(eObject);
	}

	@Override
	public boolean targetsEvent(Notification notification) {
		return targetMatcher.matches(notification);
	}

	@Override
	public String toString() {
		return id;
	}

}
