/*
 * Runs three components through TracingComponentRegistrar and checks the wrappers it returns. A
 * component without a name comes back as the very same object, and named ones keep their names.
 * Each named factory call is wrapped in a trace section named after the component. That section
 * must be closed again both when the factory returns and when it throws.
 */
package app.tracing.registrar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.firebase.components.Component;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TracingComponentRegistrarTest {
    @Test
    public void namedFactoriesRunInsideATraceSectionAndUnnamedComponentsPassUntouched() {
        List<String> sectionsDuringCreate = new ArrayList<>();
        Component<String> unnamed = Component.of("plain", String.class);
        Component<Integer> named = Component.builder(Integer.class).name("counter")
                .factory(container -> {
                    // Copies the sections open at the moment the factory runs, so the check after
                    // create can see which section wrapped it.
                    sectionsDuringCreate.addAll(ShadowTrace.getCurrentSections());
                    return 7;
                }).build();
        Component<Long> failing = Component.builder(Long.class).name("failing")
                .factory(container -> {
                    throw new IllegalStateException("factory failed");
                }).build();

        List<Component<?>> processed = new TracingComponentRegistrar()
                .processRegistrar(() -> Arrays.asList(unnamed, named, failing));

        assertEquals(3, processed.size());
        assertSame(unnamed, processed.get(0));
        assertEquals("counter", processed.get(1).getName());
        assertEquals("failing", processed.get(2).getName());

        // The wrapper passes the factory's result through, 7 here; null stands for the container,
        // which these factories never read.
        assertEquals(7, processed.get(1).getFactory().create(null));
        assertEquals(Arrays.asList("counter"), sectionsDuringCreate);
        assertTrue(ShadowTrace.getCurrentSections().isEmpty());

        try {
            processed.get(2).getFactory().create(null);
            fail();
        } catch (IllegalStateException expected) {
            assertTrue(ShadowTrace.getCurrentSections().isEmpty());
            // The throwing factory still left no section open, and the ended sections list counter
            // then failing, in call order.
            assertEquals(Arrays.asList("counter", "failing"), new ArrayList<>(ShadowTrace.getPreviousSections()));
        }
    }
}
