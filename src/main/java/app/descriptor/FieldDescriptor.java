/*
 * Holds a field name plus a map from annotation type to annotation, created either empty through
 * of or through a Builder that collects annotations and hands out a frozen copy on build.
 * Equality, hashing and lookup all work from that name and map.
 */
package app.descriptor;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FieldDescriptor {

    public static final class Builder {
        private final String name;
        /**
         * Allocated on the first addProperty, so a builder that never receives one builds with the
         * shared empty map.
         */
        private Map properties = null;

        Builder(String n) {
            name = n;
        }

        public FieldDescriptor build() {
            Map propertiesCopy;

            if (properties == null) {
                propertiesCopy = Collections.EMPTY_MAP;
            } else {
                // Copying before wrapping keeps later addProperty calls on this builder from
                // changing descriptors already built.
                propertiesCopy = Collections.unmodifiableMap(new HashMap(properties));
            }

            return new FieldDescriptor(name, propertiesCopy);
        }

        public Builder addProperty(Annotation property) {
            if (properties == null) {
                properties = new HashMap();
            }

            // Keyed by annotation type, so adding a second annotation of the same type replaces
            // the first.
            properties.put(property.annotationType(), property);
            return this;
        }
    }

    private final String name;
    private final Map properties;

    public static Builder builder(String name) {
        return new Builder(name);
    }

    public static FieldDescriptor of(String name) {
        return new FieldDescriptor(name, Collections.EMPTY_MAP);
    }

    public String getName() {
        return name;
    }

    public Annotation getAnnotation(Class annotationType) {
        // Returns null when no annotation of that type was added.
        return (Annotation) properties.get(annotationType);
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof FieldDescriptor)) {
            return false;
        } else {
            FieldDescriptor that = (FieldDescriptor) o;
            // name must be non-null here and in hashCode, or these calls throw
            // NullPointerException.
            return this.name.equals(that.name) && this.properties.equals(that.properties);
        }
    }

    public int hashCode() {
        return this.name.hashCode() * 31 + this.properties.hashCode();
    }

    public String toString() {
        return "FieldDescriptor{name=" + this.name + ", properties=" + this.properties.values() + "}";
    }

    private FieldDescriptor(String name, Map properties) {
        this.name = name;
        this.properties = properties;
    }
}
