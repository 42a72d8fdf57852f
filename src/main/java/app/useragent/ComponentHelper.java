/*
 * Creates Firebase components that add a LibraryInfo entry to the set collected for LibraryInfo.
 * forLibrary uses a fixed version. libraryComponent declares a required Context and computes the
 * version from it with a VersionProvider when the component is created.
 */
package app.useragent;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

public abstract class ComponentHelper {

    public static Component<LibraryInfo> forLibrary(String libraryName, String version) {
        return Component.intoSet(LibraryInfo.create(libraryName, version), LibraryInfo.class);
    }

    public static Component<LibraryInfo> libraryComponent(
            String libraryName, VersionProvider provider) {
        return Component.intoSetBuilder(LibraryInfo.class)
                .add(Dependency.required(Context.class))
                .factory(c -> createLibraryInfo(libraryName, provider, c))
                .build();
    }

    private static LibraryInfo createLibraryInfo(
            String libraryName, VersionProvider versionProvider, ComponentContainer container) {
        // The Context comes from the container, where the required dependency makes it available.
        return LibraryInfo.create(
                libraryName, versionProvider.getVersion(container.get(Context.class)));
    }

    public interface VersionProvider {

        String getVersion(Object data);
    }
}
