// Stand-in for EMF Validation (org.eclipse.emf.validation), not served at the version this code needs.
package org.eclipse.emf.validation.internal;

/**
 * The names of the tracing options, as paths under the plugin's debug option.
 */
public final class EMFModelValidationDebugOptions {

    public static final String DEBUG = "org.eclipse.emf.validation/debug";
    public static final String EXCEPTIONS_CATCHING = DEBUG + "/exceptions/catching";
    public static final String EXCEPTIONS_THROWING = DEBUG + "/exceptions/throwing";
    public static final String METHODS_ENTERING = DEBUG + "/methods/entering";
    public static final String METHODS_EXITING = DEBUG + "/methods/exiting";
    public static final String CACHE = DEBUG + "/cache";
    public static final String CONSTRAINTS = DEBUG + "/constraints";
    public static final String CONSTRAINTS_EVALUATION = CONSTRAINTS + "/evaluation";
    public static final String CONSTRAINTS_DISABLED = CONSTRAINTS + "/disabled";
    public static final String PARSERS = DEBUG + "/parsers";
    public static final String PROVIDERS = DEBUG + "/providers";
    public static final String LISTENERS = DEBUG + "/listeners";
    public static final String XML = DEBUG + "/xml";

    private EMFModelValidationDebugOptions() {
    }
}
