/*
 * Reports changes to objects that implement WatchedModifiable. After an assignment to a
 * @Watch-annotated field returns, or after a @Watch-annotated method returns, it prints the change
 * to standard output. Both advices share commonContextRestrictions. That pointcut requires the
 * target to be a WatchedModifiable inside the scope a subclass defines. It excludes join points in
 * the control flow of the subclass's database pointcut or of any no-argument constructor. At weave
 * time, a warning flags @Watch parameters on methods that are not themselves marked @Watch.
 */
package com.id.shared.app.persist;

import com.id.shared.app.util.TextUtils;
import com.id.shared.log.Watch;
import com.id.shared.log.event.PersistentModificationLogEventImpl;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.DeclareWarning;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.FieldSignature;
import org.aspectj.lang.reflect.MethodSignature;

@Aspect
public abstract class AbstractWatchPersistentModificationsAspect {

    @DeclareWarning("hasWatchedParameterWithinUnwatchedMethodScope() && " +
                    "(hasWatchedParametersWithinUnmarkedMethods1() || " +
                    "hasWatchedParametersWithinUnmarkedMethods2() " +
                    " || hasWatchedParametersWithinUnmarkedMethods3() || " +
                    "hasWatchedParametersWithinUnmarkedMethods4() || hasWatchedParametersWithinUnmarkedMethodsL())")
    public final static String message =
            "marked parameter within an unmarked method found-will be ignored!";


    /**
     * Empty here; a concrete subclass supplies the pointcut that limits which code is advised at
     * all.
     */
    @Pointcut("")
    protected abstract void hasPackageScope();

    @Pointcut("within(com.id.shared.app.persist.WatchedModifiable+)")
    private static void hasWatchedParameterWithinUnwatchedMethodScope() {}

    @Pointcut("execution(!@com.id.shared.log.Watch * *(@com.id.shared.log.Watch (*),..))")
    private static void hasWatchedParametersWithinUnmarkedMethods1() {}

    @Pointcut("execution(!@com.id.shared.log.Watch * *(*, @com.id.shared.log.Watch (*),..))")
    private static void hasWatchedParametersWithinUnmarkedMethods2() {}

    @Pointcut("execution(!@com.id.shared.log.Watch * *(*,*, @com.id.shared.log.Watch (*),..))")
    private static void hasWatchedParametersWithinUnmarkedMethods3() {}

    @Pointcut("execution(!@com.id.shared.log.Watch * *(*,*,*, @com.id.shared.log.Watch (*),..))")
    private static void hasWatchedParametersWithinUnmarkedMethods4() {}

    @Pointcut("execution(!@com.id.shared.log.Watch * *(.., @com.id.shared.log.Watch (*)))")
    private static void hasWatchedParametersWithinUnmarkedMethodsL() {}


    /**
     * target(modifiedInstance), typed as WatchedModifiable, both binds the object being changed
     * and restricts matches to targets that implement the interface.
     */
    @Pointcut(value = "hasPackageScope() && target(modifiedInstance)",
              argNames = "modifiedInstance")
    protected void isWatchedModifiableClassInScope(WatchedModifiable modifiedInstance) {}

    /**
     * Matches everything in the control flow of any no-argument constructor execution, so
     * assignments made during such construction are not reported, including those in methods it
     * calls.
     */
    @Pointcut("cflow(execution(*.new()))")
    protected void reachedByDefaultConstructor() {}

    /**
     * Supplied by a subclass, for example as cflow of the database library's own packages, so
     * changes made by the persistence layer are not reported.
     */
    @Pointcut("")
    protected abstract void reachedByDatabasePackage();

    @Pointcut(value = "isWatchedModifiableClassInScope(modifiedInstance) " +
            "&& !reachedByDatabasePackage() && !reachedByDefaultConstructor()",
            argNames = "modifiedInstance")
    protected void commonContextRestrictions(WatchedModifiable modifiedInstance) {}

    @Pointcut("set(@com.id.shared.log.Watch !transient !static * *)")
    protected void watchedPersistentFieldSetter() {}

    @Pointcut(value = "execution(@com.id.shared.log.Watch !static * *(..)) && @annotation(watchAnnotation)",
              argNames = "watchAnnotation")
    protected void watchedMethodSetter(Watch watchAnnotation) {}

    /**
     * args(newFieldValue) binds the value being assigned; being after-returning advice, it fires
     * only when the assignment completes without an exception.
     */
    @AfterReturning(value = "watchedPersistentFieldSetter() " +
            "&& commonContextRestrictions(modifiedInstance) && args(newFieldValue)",
            argNames = "newFieldValue,modifiedInstance,thisJoinPoint")
    public void afterSetField(Object newFieldValue,
                              WatchedModifiable modifiedInstance,
                              JoinPoint jp) {
        // A field-set join point carries a FieldSignature, so this cast holds for every match of
        // watchedPersistentFieldSetter.
        final FieldSignature fieldSignature = (FieldSignature)jp.getSignature();

        logFieldContent("defaultSetter", newFieldValue, modifiedInstance, fieldSignature);
    }

    /**
     * Fires only after a normal return, so a watched method that throws is not reported.
     */
    @AfterReturning(value = "watchedMethodSetter(watchAnnotation) && " +
            "commonContextRestrictions(modifiedInstance)",
            argNames = "watchAnnotation,modifiedInstance,thisJoinPoint")
    public void afterWatchedMethodSetterMethod(Watch watchAnnotation,
                                               WatchedModifiable modifiedInstance,
                                               JoinPoint jp) {
        final MethodSignature methodSignature = (MethodSignature)jp.getSignature();
        final Method method = methodSignature.getMethod();

        final String classWithMethodName = methodSignature.getDeclaringTypeName();
        final String methodName = methodSignature.getName();
        final String contextDescription = watchAnnotation.contextDescription();

        System.out.println("Modified Instance: " + modifiedInstance);

        // For method setName in class a.Person with contextDescription "name", this prints: Method
        // 'setName' (setting field 'name') in 'a.Person' called with following parameters: ; the
        // parenthesis is dropped when TextUtils.isEmpty reports the description empty.
        System.out.println("Method '" + methodName + "' " +
                (TextUtils.isEmpty(contextDescription) ? "" : "(setting field '" + contextDescription + "')") +
                " in '" + classWithMethodName + "' called with following parameters: ");

        Object[] parameterValues = jp.getArgs();
        // A method with no parameters gets a single placeholder line instead of per-parameter
        // lines.
        if (parameterValues == null || parameterValues.length == 0) {
            System.out.println("  " + "<NO PARAMETERS>");
        } else {
            String[] parameterNames = methodSignature.getParameterNames();
            Class[] parameterTypes = methodSignature.getParameterTypes();
            // get arrays with all annotations applied to parameter i
            Annotation[][] parameterAnnotations = method.getParameterAnnotations();

            // Names, types and annotation arrays are indexed in parallel with the argument values
            // by the same i.
            for (int i = 0; i < parameterValues.length; i++) {
                String parameterValueString = String.valueOf(parameterValues[i]);
                String parameterName = parameterNames[i];
                String parameterType = parameterTypes[i].getName();

                Annotation[] annotations = parameterAnnotations[i];
                Watch parameterWatchAnnotation = null;
                // Stops at the first Watch annotation found on the parameter.
                for (int j = 0; j < annotations.length && parameterWatchAnnotation == null; j++) {
                    Annotation currentAnnotation = annotations[j];
                    if (currentAnnotation instanceof Watch) {
                        parameterWatchAnnotation = (Watch)currentAnnotation;
                    }
                }
                String parameterContextDescription = null;
                if (parameterWatchAnnotation != null) {
                    parameterContextDescription = parameterWatchAnnotation.contextDescription();
                }
                // A parameter's own description wins and the method's is the fallback: with method
                // description "age", a parameter marked @Watch(contextDescription="years") prints
                // for field 'years', while an unmarked one prints for field 'age'.
                if (TextUtils.isEmpty(parameterContextDescription)) {
                    parameterContextDescription = contextDescription;
                }

                System.out.println("  " + parameterName + " of type " +
                        parameterType + (TextUtils.isEmpty(parameterContextDescription) ?
                                "" : " for field '" + parameterContextDescription + "'")+ ": " + parameterValueString);
            }
        }
    }

    /**
     * Wraps the change in a PersistentModificationLogEventImpl and prints it, so the output text
     * comes from that event's toString.
     */
    private void logFieldContent(String setterKind,
                                 Object newFieldValue,
                                 WatchedModifiable modifiedInstance,
                                 FieldSignature fieldSignature) {
        final PersistentModificationLogEventImpl modificationEvent =
                new PersistentModificationLogEventImpl<>(this,
                        newFieldValue,
                        fieldSignature,
                        modifiedInstance);


        System.out.println(modificationEvent);
    }


    public abstract <I> I getObjectIdentifier(WatchedModifiable modifiedInstance)
            throws IllegalArgumentException;
}
