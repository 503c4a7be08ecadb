/*
 * Describes one named field for an encoder, together with annotations attached to it and keyed by
 * their annotation type. A Builder collects annotations through putProperty, and build() copies
 * them into a read-only map, so later putProperty calls on the same builder do not change
 * descriptors already built. of() gives a descriptor with no properties. Equality and hashing use
 * both the name and the property map, and getAnnotation looks up an annotation by its class.
 */
package app.encoders;

import j$.util.DesugarCollections;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FieldDescriptor {
    public final String name;
    public final Map<Class<?>, Object> properties;

    public static final class Builder {
        public final String name;
        /**
         * Stays null until the first putProperty, so a builder that never gets an annotation
         * builds with the shared empty map instead of allocating one.
         */
        public HashMap properties = null;

        public Builder(String str) {
            this.name = str;
        }

        public FieldDescriptor build() {
            Map map;
            if (this.properties == null) {
                map = Collections.EMPTY_MAP;
            } else {
                HashMap hashMap = this.properties;
                map = DesugarCollections.unmodifiableMap(new HashMap(hashMap));
            }
            return new FieldDescriptor(this.name, map);
        }

        public void putProperty(Annotation annotation) {
            if (this.properties == null) {
                this.properties = new HashMap();
            }
            // Keyed by annotationType(), so a second annotation of the same type replaces the
            // first.
            this.properties.put(annotation.annotationType(), annotation);
        }
    }

    public FieldDescriptor(String str, Map<Class<?>, Object> map) {
        this.name = str;
        this.properties = map;
    }

    public static Builder builder(String str) {
        return new Builder(str);
    }

    public static FieldDescriptor of(String str) {
        return new FieldDescriptor(str, Collections.EMPTY_MAP);
    }

    public <T extends Annotation> T getAnnotation(Class<T> cls) {
        // Returns null when no annotation of that type was added.
        return (T) this.properties.get(cls);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FieldDescriptor)) {
            return false;
        }
        FieldDescriptor fieldDescriptor = (FieldDescriptor) obj;
        return this.name.equals(fieldDescriptor.name) && this.properties.equals(fieldDescriptor.properties);
    }

    public int hashCode() {
        return this.properties.hashCode() + (this.name.hashCode() * 31);
    }

    public String toString() {
        return "FieldDescriptor{name=" + this.name + ", properties=" + this.properties.values() + "}";
    }
}
