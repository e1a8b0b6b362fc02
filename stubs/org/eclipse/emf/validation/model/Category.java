// Stand-in for EMF Validation (org.eclipse.emf.validation), not served at the version this code needs.
package org.eclipse.emf.validation.model;

/**
 * A constraint category, one per path, obtained from the CategoryManager.
 */
public final class Category {

    private final String path;

    Category(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return path;
    }
}
