/*
 * Checks FieldDescriptor as built through its builder. A descriptor already built must not change
 * when the builder later gains an annotation, and equality and hashCode must depend on both the
 * name and the annotations.
 */
package app.descriptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.annotation.Annotation;

import org.junit.Test;

public class FieldDescriptorTest {

    @Deprecated
    private static class Marked {
    }

    @FunctionalInterface
    private interface Other {
        void run();
    }

    /**
     * Real Annotation instances, read by reflection from the marker types declared above.
     */
    private static final Annotation DEPRECATED = Marked.class.getAnnotation(Deprecated.class);
    private static final Annotation FUNCTIONAL = Other.class.getAnnotation(FunctionalInterface.class);

    @Test
    public void builtDescriptorKeepsItsPropertiesWhenTheBuilderGrows() {
        FieldDescriptor.Builder builder = FieldDescriptor.builder("note").addProperty(DEPRECATED);
        FieldDescriptor built = builder.build();

        // Added after build(): the earlier descriptor must still lack it, while a new build() has
        // it.
        builder.addProperty(FUNCTIONAL);

        assertSame(DEPRECATED, built.getAnnotation(Deprecated.class));
        assertNull(built.getAnnotation(FunctionalInterface.class));
        assertEquals(FUNCTIONAL, builder.build().getAnnotation(FunctionalInterface.class));
    }

    @Test
    public void equalityCoversNameAndAnnotations() {
        FieldDescriptor plain = FieldDescriptor.of("note");

        assertEquals(plain, FieldDescriptor.builder("note").build());
        assertEquals(plain.hashCode(), FieldDescriptor.builder("note").build().hashCode());
        assertEquals(FieldDescriptor.builder("note").addProperty(DEPRECATED).build(),
                FieldDescriptor.builder("note").addProperty(DEPRECATED).build());
        assertNotEquals(plain, FieldDescriptor.of("title"));
        // The same name with an extra annotation must make two descriptors unequal.
        assertNotEquals(plain, FieldDescriptor.builder("note").addProperty(DEPRECATED).build());
    }
}
