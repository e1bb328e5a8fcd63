/*
 * TracingComponentRegistrar wraps a registrar's components so that each named one is created
 * inside a Tracer begin/end section labelled with its name. Components without a name are returned
 * unchanged. The list keeps the registrar's order.
 */
package app.tracing.registrar;

import androidx.annotation.NonNull;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.List;

public class TracingComponentRegistrar implements ComponentRegistrarProcessor {
    // Creates the component inside a trace section named after it
    private static Object runTraced(String name, Component<?> component, ComponentContainer container) {
        // The try/finally closes the section even when the factory throws, so begin and end calls
        // stay paired.
        try {
            Tracer.beginSection(name);
            return component.getFactory().create(container);
        } finally {
            Tracer.endSection();
        }
    }

    @Override
    public List<Component<?>> processRegistrar(@NonNull ComponentRegistrar registrar) {
        ArrayList result = new ArrayList();
        for (Component<?> component : registrar.getComponents()) {
            String name = component.getName();
            // Only named components get a traced factory, because the name is the section label.
            if (name != null) {
                // The loop variable is reassigned to the wrapped copy on the next line, so the
                // original component is captured here for the new factory to delegate to.
                final Component<?> original = component;
                component = component.withFactory(new ComponentFactory() {
                    @Override
                    public Object create(ComponentContainer container) {
                        return TracingComponentRegistrar.runTraced(name, original, container);
                    }
                });
            }
            result.add(component);
        }
        return result;
    }
}
