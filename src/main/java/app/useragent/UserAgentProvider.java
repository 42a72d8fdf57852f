/*
 * Builds a user-agent string from the LibraryInfo set that the Firebase component container
 * collects, plus any libraries held in ComponentRegistry at the time of each call.
 */
package app.useragent;

import java.util.Iterator;
import java.util.Set;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

public class UserAgentProvider implements UserAgent {

    private final String userAgent;
    private final ComponentRegistry registeredComponents;

    UserAgentProvider(Set<LibraryInfo> components, ComponentRegistry registeredComponents) {
        // The set-based part is built once here and reused by every getUserAgent call.
        this.userAgent = buildUserAgent(components);
        this.registeredComponents = registeredComponents;
    }

    public static Component<UserAgent> component() {
        return Component.builder(UserAgent.class)
                .add(Dependency.setOf(LibraryInfo.class))
                .factory(c -> create(c)).build();
    }

    private static UserAgent create(ComponentContainer componentContainer) {
        return new UserAgentProvider(componentContainer.setOf(LibraryInfo.class), ComponentRegistry.getInstance());
    }

    /**
     * Joins name/version pairs with single spaces, so a/1 and b/2 give "a/1 b/2"; order follows
     * the set's iterator, and an empty set gives an empty string.
     */
    private static String buildUserAgent(Set<LibraryInfo> components) {
        StringBuilder builder = new StringBuilder();
        Iterator<LibraryInfo> iterator = components.iterator();
        while (iterator.hasNext()) {
            LibraryInfo library = iterator.next();
            builder.append(library.getLibraryName())
                   .append('/')
                   .append(library.getVersion());
            if (iterator.hasNext()) builder.append(' ');
        }
        return builder.toString();
    }

    @Override
    public  String getUserAgent(){
        // Registry entries are read on each call, so libraries registered later still appear after
        // the fixed part.
        if (registeredComponents.getComponents().isEmpty()) return this.userAgent;
        return this.userAgent + " " + buildUserAgent(registeredComponents.getComponents());
    }
}
