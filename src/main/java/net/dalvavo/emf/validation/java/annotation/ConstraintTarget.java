/*
 * Runtime-retained annotation describing one constraint target, used as an element of
 * Constraint.targets; eClass defaults to -1 and every array and string defaults to empty.
 */
package net.dalvavo.emf.validation.java.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface ConstraintTarget {
    public Class<?> type() default Object.class;
    public int eClass() default -1;
    public String className() default "";
    public int[] events() default {};
    public int[] eFeatures() default {};
    public String[] featureNames() default {};
}
