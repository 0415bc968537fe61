/*
 * Immutable description of an encoded field: a name plus annotations keyed by their annotation
 * type. Instances come from of(name) with no annotations, or from Builder, which collects
 * annotations and freezes a copy in build. Equality and hashing cover both the name and the
 * annotations.
 */
package app.encoding;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Describes a field without binding it to a specific data format.
 */
public final class FieldDescriptor {

    private final String name;
    private final Map<Class<?>, Object> properties;

    /**
     * Returns a new {@link Builder} for a {@link FieldDescriptor} with the given name.
     *
     * @param name
     * @return {@link Builder}
     */

    public static Builder builder(String name) {
        return new Builder(name);
    }

    private FieldDescriptor(String name, Map<Class<?>, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    public static FieldDescriptor of(String name) {
        return new FieldDescriptor(name, Collections.<Class<?>, Object>emptyMap());
    }

    /**
     * Returns the name of the field.
     *
     * @return {@code String}
     */
    public String getName() {
        return name;
    }

    /**
     * Returns null when no annotation of that type was added; the cast holds because addProperty
     * stores each annotation under its own annotationType.
     */
    @SuppressWarnings("unchecked")
    public <T extends Annotation> T getProperty(Class<T> annotationType) {
        return (T) properties.get(annotationType);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof FieldDescriptor)) {
            return false;
        }

        FieldDescriptor other = (FieldDescriptor) obj;
        // Two descriptors with the same name but different annotations are unequal.
        return name.equals(other.name) && properties.equals(other.properties);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + properties.hashCode();
    }

    @Override
    public String toString() {
        return "FieldDescriptor{" +
                "name=" + name +
                ", properties=" + properties.values() +
                '}';
    }

    public static final class Builder {
        private final String name;
        /**
         * Stays null until the first addProperty, so a builder with no properties never allocates
         * a map.
         */
        private Map<Class<?>, Object> properties = null;

        Builder(String name) {
            this.name = name;
        }

        public FieldDescriptor build() {
            // Copying the map means later addProperty calls on this builder leave descriptors
            // already built unchanged.
            Map<Class<?>, Object> properties = this.properties == null
                    ? Collections.<Class<?>, Object>emptyMap()
                    : Collections.unmodifiableMap(new HashMap<Class<?>, Object>(this.properties));

            return new FieldDescriptor(name, properties);
        }

        public <A extends Annotation> Builder addProperty(A annotation) {
            if (properties == null) {
                properties = new HashMap<>();
            }
            // A second annotation of the same type replaces the first.
            properties.put(annotation.annotationType(), annotation);
            return this;
        }
    }
}
