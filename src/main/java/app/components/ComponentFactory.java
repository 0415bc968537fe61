/*
 * Defines Firebase components that each contribute one Library, a name and version pair, into the
 * set of Library values a container collects. The version is either fixed when the component is
 * defined or read from the Context when the container builds the component.
 */
package app.components;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

public class ComponentFactory {
    /**
     * The version is read from the Context by versionExtractor each time the container creates this
     * component.
     */
    public static Component<?> contextualLibrary(String name, StringExtractor<Context> versionExtractor) {
        // The required Context dependency is what lets createLibrary call
        // container.get(Context.class).
        return Component.intoSetBuilder(Library.class)
                .add(Dependency.required(Context.class))
                .factory(container -> createLibrary(name, versionExtractor, container))
                .build();
    }

    public static Component<?> library(String name, String version) {
        return Component.intoSet(Library.create(name, version), Library.class);
    }

    private static Library createLibrary(String name, StringExtractor versionExtractor, ComponentContainer container) {
        Context context = container.get(Context.class);
        String version = versionExtractor.extract(context);
        return Library.create(name, version);
    }

    public interface StringExtractor<T> {

        String extract(T input);
    }
}
