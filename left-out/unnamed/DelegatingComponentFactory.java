/*
 * A Firebase ComponentFactory that, when the container asks for the component, passes its stored
 * name and object to a helper. Which helper is called depends on kind.
 */
package unnamed;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.google.firebase.tracing.ComponentMonitor;

public final class DelegatingComponentFactory implements ComponentFactory {
    public final String name;
    public final Object target;
    public final int kind;

    public DelegatingComponentFactory(String str, Object obj, int i) {
        this.kind = i;
        this.name = str;
        this.target = obj;
    }

    @Override
    public final Object create(ComponentContainer componentContainer) {
        int i = this.kind;
        String str = this.name;
        Object obj = this.target;
        // Kind 0 expects a VersionExtractor and calls LibraryVersionComponent.a. Every other kind
        // expects a Component and calls ComponentMonitor.a.
        switch (i) {
            case 0:
                return LibraryVersionComponent.a(str, (LibraryVersionComponent.VersionExtractor) obj, componentContainer);
            default:
                return ComponentMonitor.a(str, (Component) obj, componentContainer);
        }
    }
}
