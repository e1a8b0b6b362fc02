// Stand-in for EMF Validation (org.eclipse.emf.validation), not served at the version this code needs.
package org.eclipse.emf.validation.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds one category per path.
 */
public final class CategoryManager {

    private static final CategoryManager INSTANCE = new CategoryManager();

    private final Map<String, Category> categories = new ConcurrentHashMap<>();

    public static CategoryManager getInstance() {
        return INSTANCE;
    }

    public Category getCategory(String path) {
        return categories.computeIfAbsent(path, Category::new);
    }
}
