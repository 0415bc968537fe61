/*
 * Produces a user-agent string of space-separated name/version entries. The entries come from the
 * Library set the component container collects and from the libraries held by the LibraryRegistry
 * singleton. component() declares the set dependency, create wires both sources in, and
 * getUserAgent joins them.
 */
package app.components;

import java.util.Iterator;
import java.util.Set;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;
import com.google.firebase.platforminfo.UserAgentPublisher;

public class VersionInfoComponent implements UserAgentPublisher {

    private final String versionInfo;

    private final LibraryRegistry libraryRegistry;

    VersionInfoComponent(Set<Library> libraries, LibraryRegistry libraryRegistry) {
        // The injected set is formatted once, at construction. The registry's libraries are read
        // on every getUserAgent call.
        this.versionInfo = formatLibraries(libraries);
        this.libraryRegistry = libraryRegistry;
    }

    /**
     * Dependency.setOf gathers every component registered into the Library set, such as those
     * built by ComponentFactory.
     */
    public static Component<UserAgentPublisher> component() {

        return Component.builder(UserAgentPublisher.class)
                .add(Dependency.setOf(Library.class))
                .factory(VersionInfoComponent::create)
                .build();
    }

    private static UserAgentPublisher create(ComponentContainer container) {
        return new VersionInfoComponent(container.setOf(Library.class), LibraryRegistry.getInstance());
    }

    /**
     * Joins entries with a single space and no trailing one: libraries a at version 1 and b at
     * version 2 give "a/1 b/2", and an empty set gives an empty string. Order follows the set's
     * iterator.
     */
    private static String formatLibraries(Set<Library> libraries) {
        StringBuilder additionalVersions = new StringBuilder();
        Iterator<Library> iterator = libraries.iterator();
        while (iterator.hasNext()) {
            Library library = iterator.next();
            additionalVersions.append(library.getName()).append('/').append(library.getVersion());
            if (iterator.hasNext()) {
                additionalVersions.append(' ');
            }
        }
        return additionalVersions.toString();
    }

    @Override
    public String getUserAgent() {
        if (libraryRegistry.getLibraries().isEmpty()) {
            return versionInfo;
        }
        return versionInfo + ' ' + formatLibraries(libraryRegistry.getLibraries());
    }

}
