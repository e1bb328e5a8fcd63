/*
 * A no-op Closeable: getInstance ignores both arguments and always returns one shared instance,
 * and its close does nothing.
 */
package singleton;

import java.io.Closeable;

public final class EmptyResource implements Closeable {
    private static final EmptyResource EMPTY = new EmptyResource(false, null);

    private EmptyResource(boolean throwOnError, ResourceClient client) {}

    public static EmptyResource getInstance(boolean throwOnError, ResourceClient client) {
        return EMPTY;
    }

    @Override
    public final void close() {
        return;
    }
}
