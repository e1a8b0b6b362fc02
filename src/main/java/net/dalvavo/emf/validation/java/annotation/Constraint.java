/*
 * Runtime-retained annotation for classes and methods that carries a constraint's metadata and its
 * targets, so reflection can read it at run time.
 */
package net.dalvavo.emf.validation.java.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.eclipse.emf.validation.model.ConstraintSeverity;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface Constraint {
    public String id() default "";
    public String name() default "";
    public String description() default "";
    // NULL severity and evaluation mode, empty strings, zero and an empty array are the defaults
    // when an element is omitted.
    public ConstraintSeverity severity() default ConstraintSeverity.NULL;
    public int statusCode() default 0;
    public EvaluationModeType evaluationMode() default EvaluationModeType.NULL;
    public String message() default "";
    public ConstraintTarget[] targets() default {};
}
