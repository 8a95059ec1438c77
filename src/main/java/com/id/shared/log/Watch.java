package com.id.shared.log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * Annotation which marks the classmember, which later will be observed e.g. by a PersistenceContext.
 * </p>
 * 
 * @see com.id.shared.log.event.PersistentModificationLogEvent
 * @see com.id.shared.app.persist.AbstractWatchPersistentModificationsAspect
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER })
public @interface Watch {

    /**
     * <p>
     * The context description in which this field will be observed. e.g. the user needs the field for scanning
     * infuenence on user/account modification only.
     * </p>
     * 
     * @return the description. By default the description is empty.
     */
    public abstract String contextDescription() default "";
}
