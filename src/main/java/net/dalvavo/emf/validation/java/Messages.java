/*
 * Holds localized message texts as public static String fields named after their keys; the static
 * initializer passes the bundle base name, this class and a plugin id string to
 * NlsUtil.initializeMessages when the class is first used.
 */
package net.dalvavo.emf.validation.java;

import support.NlsUtil;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "net.dalvavo.emf.validation.java.messages"; //$NON-NLS-1$

    public static String java_provider_package_not_exist;
    public static String java_provider_package_many;
    public static String java_provider_eclass_id_not_exist;
    public static String java_provider_eclass_name_not_exist;
    public static String java_provider_eclass_not_exist;
    public static String java_descriptor_feature_id_not_exist;
    public static String modeled_provider_initialization_error;

    static {
        NlsUtil.initializeMessages(BUNDLE_NAME, Messages.class, "net.dalvavo.emf.validation"); //$NON-NLS-1$
    }

    private Messages() {
    }
}
