package com.id.shared.log;

import com.id.shared.log.log4j.CustomLoggingManagerImpl;

/**
 * <p>Factory for retrieval of {@link CustomLoggingManager} instances.<br>
 * The default factory is currently {@link IMPL#LOG4J}.
 * </p>
 *
 */
public class CustomLoggingManagerFactory {

    /**
     * LOG4J is the only constant. A new constant also needs a case in getInstance, or that method
     * throws IllegalArgumentException for it.
     */
    public enum IMPL {
        LOG4J,
    }

    public static final IMPL DEFAULT_IMPL = IMPL.LOG4J;

    /**
     * <p>Returns a {@link CustomLoggingManager} instance created with {@link #DEFAULT_IMPL} as implementation.
     * </p>
     */
    public static CustomLoggingManager getInstance() {
        return getInstance(DEFAULT_IMPL);
    }

    /**
     * <p>Returns a {@link CustomLoggingManager} instance created with the given IMPL as implementation.
     * </p>
     *
     * @param impl the implementation type.
     * @throws NullPointerException if impl is null, {@link IllegalArgumentException} if impl is not supported.
     * @see CustomLoggingManagerFactory.IMPL
     */
    public static CustomLoggingManager getInstance(IMPL impl) throws NullPointerException, IllegalArgumentException {
        // Switching on a null enum would throw too. The explicit check adds a readable message.
        if (impl == null) {
            throw new NullPointerException("Implementationtype is null!");
        }

        switch (impl) {
        case LOG4J:
            // Delegates to the implementation's own getInstance, which decides whether the
            // instance is shared.
            return CustomLoggingManagerImpl.getInstance();
        default:
            throw new IllegalArgumentException("unsupported implementationtype: " + impl);
        }
    }
}
