/*
 * Holds one process-wide set of Library entries and gives callers only a read-only view of it.
 */
package app.components;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide set of libraries known outside the component container.
 */
final class LibraryRegistry {

    private static final LibraryRegistry INSTANCE = new LibraryRegistry();

    private final Set<Library> libraries = new HashSet<>();

    static LibraryRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * The view is live, so later additions to the set show through, but the view itself cannot
     * change the set.
     */
    Set<Library> getLibraries() {
        return Collections.unmodifiableSet(libraries);
    }
}
