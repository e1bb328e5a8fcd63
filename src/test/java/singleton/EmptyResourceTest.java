/*
 * Checks that EmptyResource.getInstance returns the same object whatever its arguments, even after
 * that object was closed.
 */
package singleton;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class EmptyResourceTest {
    @Test
    public void handsOutOneSharedInstance() {
        EmptyResource first = EmptyResource.getInstance(true, null);
        first.close();
        assertSame(first, EmptyResource.getInstance(false, new ResourceClient() {
        }));
    }
}
