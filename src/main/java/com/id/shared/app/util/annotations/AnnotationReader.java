/*
 * Reads the class-level annotations of a class straight from its class file bytes with ASM, so the
 * annotated class itself is not loaded, and turns each one into an object through caller-supplied
 * builders. getClassAnnotations opens the URL and runs a ClassReader with a ClassVisitor. For each
 * annotation whose class name has a registered builder, that visitor returns an AnnotationVisitor
 * that feeds the attribute values into the builder. At visitEnd the builder's constructor function
 * receives the collected attribute map, and the result is stored in a ClassToObjectMap keyed by
 * annotation class. Nested annotations and arrays get their own visitors that hand their results
 * back to the enclosing builder. Each builder holds mutable state and a reused attribute map, so
 * it collects one annotation at a time and is reset by build before it can start the next.
 */
package com.id.shared.app.util.annotations;

import com.id.shared.builders.MapBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Annotation reader for class annotations, based on asm.
 */
public final class AnnotationReader {

    private static final Logger LOGGER = LoggerFactory.getLogger(AnnotationReader.class);

    /**
     * Maps every primitive class, void included, to its wrapper. addAttribute uses it so a
     * declared int return type can be checked against the Integer that ASM reports. getTypeClass
     * walks its keys to recognise primitive Class values.
     */
    private static final Map<Class<?>, Class<?>> PRIMITIVE2BOXED;

    static
    {
        // Built once in the static initializer and wrapped unmodifiable, so it can be shared
        // without copying.
        PRIMITIVE2BOXED = new MapBuilder<>(new HashMap<>())
                .mapTo(boolean.class, Boolean.class)
                .mapTo(byte.class, Byte.class)
                .mapTo(char.class, Character.class)
                .mapTo(short.class, Short.class)
                .mapTo(int.class, Integer.class)
                .mapTo(long.class, Long.class)
                .mapTo(float.class, Float.class)
                .mapTo(double.class, Double.class)
                .mapTo(void.class, Void.class)
                .unmodifiableMap();
    }


    // asm API version 9: API 6 refuses the nest, record and permitted-subclass attributes of Java 11+ class files
    private static final int ASM_API = Opcodes.ASM9;

    /**
     * Has no instances; all entry points are static.
     */
    private AnnotationReader() { }


    /**
     * Heterogeneous map from annotation class to built object. The casts in the typed accessors
     * are unchecked and erased, so a value of another type only fails with ClassCastException
     * where the caller uses the result.
     */
    public static class ClassToObjectMap extends HashMap<Class<?>, Object> {

        public <T> T getForClass(Class<T> annotationClass) {
            return (T) super.get(annotationClass);
        }

        public <T> T putForClass(Class<T> annotationClass, T annotationInstance) {
            return (T) super.put(annotationClass, annotationInstance);
        }

    }

    /**
     * Annotations without a registered builder are skipped, and the result is empty when none
     * match. Flags 0 make ClassReader parse the whole class, code included. An IOException from
     * opening or reading the URL reaches the caller, and the stream is closed either way.
     */
    public static ClassToObjectMap getClassAnnotations(URL classFileURL, AnnotationBuilder<?> ... builders) throws IOException {
        final Map<String, AnnotationBuilder> builderForClass =  createAnnotationBuilderMap(builders);
        ClassToObjectMap annotations = new ClassToObjectMap();
        final ClassVisitor visitor = createClassVisitor(builderForClass, annotations);

        try (InputStream in = classFileURL.openStream()) {
            // accept drives every visitor callback synchronously, so the annotations map is
            // complete when it returns.
            new ClassReader(in).accept(visitor, 0);
        }

        return annotations;
    }

    /**
     * Returns null when the annotation is absent, or when its builder failed and produced nothing.
     */
    public static <R> R getClassAnnotationOfType(Class<R> annotationClass, URL classFileURL, AnnotationBuilder<?> ... builders) throws IOException {
        ClassToObjectMap map = getClassAnnotations(classFileURL, builders);
        return (R) map.get(annotationClass);
    }

    /**
     * Keyed by the annotation's binary name to match classNameFromTypeDescriptor. If two builders
     * name the same annotation class, the later one replaces the earlier.
     */
    private static Map<String, AnnotationBuilder> createAnnotationBuilderMap(AnnotationBuilder<?>[] builders) {
        Map<String, AnnotationBuilder> map = new HashMap<>();
        for(AnnotationBuilder builder : builders) {
            map.put(builder.getAnnotationClass().getName(), builder);
        }
        return map;
    }

    /**
     * The constructor function gets only the attributes written in the class file; defaults
     * declared on the annotation type are not recorded there, so it must supply them. The map it
     * receives is the builder's own and is cleared right after the function returns, so any values
     * kept must be copied out.
     */
    public static <R> AnnotationBuilder<R> createAnnotationBuilder(Class<R> annotationClass, Function<Map<String, Object>, R> constructor) {

        return new AnnotationBuilder<>(annotationClass, constructor);
    }

    /** Builder for annotations that creates a matching annotation object from the read values. */
    public final static class AnnotationBuilder<R> {

        private final Class<R> annotationClass;
        private final Function<Map<String, Object>, R> constructor;

        /**
         * One map reused for every annotation this builder collects; reset empties it after each
         * build.
         */
        private final Map<String, Object> attributes;
        {
            attributes = new HashMap<>();
        }


        /**
         * INITIAL means free to start, WITHIN means collecting attributes, and ERROR means a
         * problem was logged and build will yield null.
         */
        private static enum State { INITIAL, WITHIN, ERROR; };
        private State state = State.INITIAL;

        private AnnotationBuilder(Class<R> annotationClass, Function<Map<String, Object>, R> constructor) {
            this.annotationClass = annotationClass;
            this.constructor = constructor;
        }

        private Class<R> getAnnotationClass() {
            return annotationClass;
        }

        /**
         * Succeeds only from INITIAL with a matching name. Called in any other state, for example
         * by an annotation of the same type nested inside one still being collected, it logs,
         * drops to INITIAL and refuses. The outer annotation's next addAttribute then finds no
         * WITHIN state and sets ERROR, and if no attribute follows, its build finds INITIAL;
         * either way the outer annotation builds to null.
         */
        private boolean startAnnotation(String annotationClassName) {
            if (State.INITIAL.equals(state)) {
                if (!annotationClassName.equals(annotationClass.getName())) {
                    return false;
                }
                state = State.WITHIN;
                return true;
            }
            illegalState("at beginning of annotation <" + annotationClassName + "> ");
            state = State.INITIAL;
            return false;

        }

        /**
         * Logs only the first problem of a collection cycle; ERROR sticks until reset.
         */
        private void illegalState(String hint) {
            if (State.ERROR != state) {
                final State oldState = state;
                state = State.ERROR;
                LOGGER.error("State " + oldState + ": " + hint);
            }
        }

        /**
         * Looks up the attribute's method on the annotation class and checks the value's runtime
         * class against the boxed return type. For example, int size() gives returnType int and
         * argumentType Integer, so an Integer value is stored. A nested annotation value passes
         * only if the nested builder's constructor returns an instance of that annotation type. A
         * null value, such as an unresolved Class from getTypeClass, sets ERROR.
         */
        private void addAttribute(String attributeName, Object value) {
            if (State.WITHIN.equals(state)) {
                try {
                    final Method attributeMethod = annotationClass.getDeclaredMethod(attributeName);
                    final Class<?> returnType = attributeMethod.getReturnType();
                    if (value == null) {
                        illegalState("Unexpected assignment of null to argument " + attributeName + " of type " + returnType);
                    } else {
                        final Class<?> argumentType = getBoxedClass(returnType);
                        if (argumentType.isAssignableFrom(value.getClass())) {
                            attributes.put(attributeName, value);
                        } else {
                            illegalState("Value type " + value.getClass() + " of " + attributeName + "=" + value
                                    + " incompatible to argument type " + returnType);
                        }
                    }
                } catch (NoSuchMethodException | SecurityException ex ) {
                    illegalState("Failed to get method: " + ex);
                }
            } else {
                illegalState("When adding attribute " + attributeName + "=" + value);
            }
        }

        /**
         * The list is stored as is, so the constructor receives a List rather than an array for
         * array attributes.
         */
        private void addArrayAttribute(String attributeName, List<?> value) {
            if (State.WITHIN.equals(state)) {
                //TODO: check attribute's array type
                attributes.put(attributeName, value);
            } else {
                illegalState("When adding attribute " + attributeName + "=" + value);
            }
        }

        /**
         * If the enum constant cannot be resolved, the attribute is left out but the builder stays
         * WITHIN, so the annotation is still built without it.
         */
        private void addEnumAttribute(String attributeName, String enumClassName, String enumConstant) {
            final Object constant = getEnumConstant(enumClassName, enumConstant);
            if (constant != null) {
                addAttribute(attributeName, constant);
            }
        }

        /**
         * The constructor runs only in WITHIN. Any exception it throws is logged and turns into
         * null. The finally block resets the builder on every path, so it is ready for the next
         * annotation.
         */
        private R build() {
            if (State.WITHIN.equals(state)) {
                try {
                    return constructor.apply(attributes);
                } catch (Exception ex) {
                    LOGGER.error("Failed to instantiate annotation of class " + annotationClass + " with arguments " + attributes, ex);
                } finally {
                    reset();
                }
            } else {
                reset();
            }
            return null;
        }

        private void reset() {
            attributes.clear();
            state = State.INITIAL;
        }

    }


    /**
     * Only class-level annotations are handled, whatever their visibility flag. Returning null
     * from visitAnnotation makes ASM skip that annotation's contents.
     */
    private static ClassVisitor createClassVisitor(final Map<String, AnnotationBuilder> collectors, final ClassToObjectMap result) {
        return new ClassVisitor(ASM_API) {

            @Override
            public AnnotationVisitor visitAnnotation(String typeName, boolean visible) {
                // A descriptor such as "Lcom/x/Foo;" becomes "com.x.Foo", the key used by
                // createAnnotationBuilderMap.
                final String annotationClassName = classNameFromTypeDescriptor(typeName);
                final AnnotationBuilder collector = collectors.get(annotationClassName);
                if (collector != null && collector.startAnnotation(annotationClassName)) {
                    return createAnnotationVisitor(collector, collectors, annotation -> result.put(collector.getAnnotationClass(), annotation));
                }
                return null;
            }

        };
    }

    /**
     * Routes each value kind ASM reports to the builder, and on visitEnd passes a non-null built
     * object to the consumer, which either stores it in the result or adds it to an enclosing
     * builder.
     */
    private static <A> AnnotationVisitor createAnnotationVisitor(final AnnotationBuilder<A> builder, final Map<String, AnnotationBuilder> collectors, Consumer<A> consumer) {
        return new AnnotationVisitor(ASM_API) {

            @Override
            public void visit(String name, Object value) {
                // ASM reports Class values as Type, so they are resolved to Class first; a failed
                // resolution yields null and puts the builder in ERROR.
                builder.addAttribute(name, value instanceof Type ? getTypeClass((Type) value) : value);
            }

            @Override
            public void visitEnum(String name, String typeName, String enumConstant) {
                final String enumClassName = classNameFromTypeDescriptor(typeName);
                builder.addEnumAttribute(name, enumClassName, enumConstant);
            }

            @Override
            public AnnotationVisitor visitAnnotation(String name, String typeName) {
                final String annotationClassName = classNameFromTypeDescriptor(typeName);
                final AnnotationBuilder collector = collectors.get(annotationClassName);
                if (collector != null && collector.startAnnotation(annotationClassName)) {
                    // The nested annotation is collected by its own builder and added to the outer
                    // one under this attribute name once its visitEnd builds it.
                    return createAnnotationVisitor(collector, collectors, annotation -> builder.addAttribute(name, annotation));
                }
                return null;
            }

            @Override
            public AnnotationVisitor visitArray(String name) {
                return createArrayAnnotationVisitor(builder, collectors, name);
            }

            @Override
            public void visitEnd() {
                // Null after an error or a failing constructor; nothing is passed on then.
                final A anAnnotation = builder.build();
                if (anAnnotation != null) {
                    consumer.accept(anAnnotation);
                }
            }

        };
    }

    /**
     * Picks the element handling from the declared component type of the attribute method. When
     * the method is missing or not an array, it returns null, so ASM skips the array and the
     * attribute is simply absent without setting ERROR.
     */
    private static AnnotationVisitor createArrayAnnotationVisitor(final AnnotationBuilder builder, final Map<String, AnnotationBuilder> collectors, String attributeName) {
        Class<?> elementType = getArrayElementClass(builder.getAnnotationClass(), attributeName);
        if (elementType == null) {
            return null;
        } else if (elementType.isPrimitive()) {
            return new AnnotationVisitor(ASM_API) {

                @Override
                public void visit(String name, Object value) {
                    builder.addAttribute(attributeName, value);
                }

            };
        } else if (String.class == elementType || Class.class == elementType) {
            // Elements are collected in order and handed over at visitEnd, so the attribute holds
            // a List rather than a String[] or Class[].
            return new AnnotationVisitor(ASM_API) {

                private final List<Object> array = new ArrayList<>();

                @Override
                public void visit(String name, Object value) {
                    // An unresolvable Class element is added as null, keeping the element
                    // positions.
                    array.add(value instanceof Type ? getTypeClass((Type) value) : value);
                }

                @Override
                public void visitEnd() {
                    // Handed over even when empty, so an empty array attribute becomes an empty
                    // List.
                    builder.addArrayAttribute(attributeName, array);
                }
            };
        } else if (elementType.isEnum()) {
            return new AnnotationVisitor(ASM_API) {

                private final List<Object> array = new ArrayList<>();

                @Override
                public void visitEnum(String name, String elementType, String enumConstant) {
                    final Object constant = getEnumConstant(classNameFromTypeDescriptor(elementType), enumConstant);
                    if (constant != null) {
                        // Unresolvable constants are dropped, so the list can be shorter than the
                        // array in the class file.
                        array.add(constant);
                    }
                }

                @Override
                public void visitEnd() {
                    builder.addArrayAttribute(attributeName, array);
                }
            };
        } else {
            // Any other component type is treated as an annotation type.
            return createAnnotationArrayAnnotationVisitor(attributeName, elementType, builder, collectors);
        }
    }

    /**
     * Needs a builder registered for the element annotation type; otherwise it returns null and
     * the array is skipped. Every element reuses elementBuilder, which works because ASM visits
     * elements one after another and each element's visitEnd resets the builder before the next
     * startAnnotation.
     */
    public static AnnotationVisitor createAnnotationArrayAnnotationVisitor(final String attributeName,
            final Class<?> elementType, final AnnotationBuilder builder, final Map<String, AnnotationBuilder> collectors) {
        final AnnotationBuilder elementBuilder = collectors.get(elementType.getName());
        if (elementBuilder == null) {
            return null;
        } else {
            return new AnnotationVisitor(ASM_API) {

                private final List<Object> array = new ArrayList<>();

                @Override
                public AnnotationVisitor visitAnnotation(String name, String typeName) {
                    final String annotationClassName = classNameFromTypeDescriptor(typeName);
                    if (elementBuilder.startAnnotation(annotationClassName)) {
                        return createAnnotationVisitor(elementBuilder, collectors, annotation -> array.add(annotation));
                    }
                    return null;
                }

                @Override
                public void visitEnd() {
                    builder.addArrayAttribute(attributeName, array);
                }
            };
        }
    }

    /**
     * Turns "Ljava/lang/Deprecated;" into "java.lang.Deprecated". Any other descriptor form throws
     * IllegalArgumentException, which leaves ClassReader.accept and reaches the caller of
     * getClassAnnotations.
     */
    private static String classNameFromTypeDescriptor(final String typeDescriptor) {
        if (typeDescriptor.startsWith("L")) {
            return typeDescriptor.substring(1, typeDescriptor.length() - 1).replace('/', '.') ;
        }
        throw new IllegalArgumentException("Illegal object type descriptor: <" + typeDescriptor + ">");
    }

    /**
     * Non-primitive types, arrays included, are returned unchanged.
     */
    private static Class<?> getBoxedClass(final Class<?> primitiveClass) {
        return primitiveClass.isPrimitive() ? PRIMITIVE2BOXED.get(primitiveClass) : primitiveClass;
    }

    private static Object getEnumConstant(final String enumClassName, final String enumConstant) {
        try {
            // Only the system class loader is tried, so an enum visible only to another loader
            // logs an error and yields null, as does an unknown constant name.
            return Enum.valueOf((Class) ClassLoader.getSystemClassLoader().loadClass(enumClassName), enumConstant);
        } catch (Exception ex) {
            LOGGER.error("Failed to retrieve enum constant " + enumClassName + "." + enumConstant);
            return null;
        }
    }

    /**
     * Resolves a Class value, which ASM reports as a Type. Classes not visible to the system class
     * loader cannot be resolved. Any failure is logged and gives null.
     */
    private static Class<?> getTypeClass(final Type type) {
        try {
            // Primitive Class values such as int.class cannot be loaded by name, so they are
            // matched against their ASM Type first.
            for (Class<?> primitiveClass : PRIMITIVE2BOXED.keySet()) {
                if (Type.getType(primitiveClass).equals(type)) {
                    return primitiveClass;
                }
            }
            // Loads without initializing, so the class's static initializers do not run.
            return Class.forName(type.getInternalName().replace('/', '.'), false, ClassLoader.getSystemClassLoader());
        } catch (Exception ex) {
            LOGGER.error("Failed to retrieve class " + type.getClassName());
            return null;
        }
    }

    /**
     * Returns the component type of the attribute's array return type, or null after logging when
     * the method is missing or not an array.
     */
    private static Class<?> getArrayElementClass(final Class annotationClass, final String attributeName) {
        try {
            final Method attributeMethod = annotationClass.getDeclaredMethod(attributeName);
            final Class<?> returnType = attributeMethod.getReturnType();
            if (returnType.isArray()) {
                return returnType.getComponentType();
            } else {
                LOGGER.error("Argument type " + returnType + " of " + attributeMethod + " should be array.");
            }
        } catch (NoSuchMethodException | SecurityException ex ) {
            LOGGER.error("Failed to get method: " + ex);
        }
        return null;
    }

}
