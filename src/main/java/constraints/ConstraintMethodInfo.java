/*
 * What ConstraintTargetParser reads of a constraint method.
 */
package constraints;

import java.lang.reflect.Method;

/**
 * A constraint method, with the resolver of its targets and its evaluation mode.
 */
public interface ConstraintMethodInfo {

	Method getConstraintMethod();

	TargetResolver getTargetResolver();

	boolean isLive();

}
