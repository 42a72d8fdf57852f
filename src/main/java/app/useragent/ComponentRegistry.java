/*
 * Keeps one process-wide set of library name and version pairs, created lazily with double-checked
 * locking on a volatile field.
 */
package app.useragent;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Libraries registered at run time; UserAgentProvider appends them to its fixed part.
 */
public class ComponentRegistry {

    private static volatile ComponentRegistry instance;

    private final Set<LibraryInfo> components = new HashSet<>();

    public static ComponentRegistry getInstance() {
        ComponentRegistry registry = instance;
        if (registry == null) {
            synchronized (ComponentRegistry.class) {
                registry = instance;
                if (registry == null) {
                    registry = instance = new ComponentRegistry();
                }
            }
        }
        return registry;
    }

    /**
     * LibraryInfo has no equals or hashCode of its own, so registering the same name and version
     * twice stores two entries.
     */
    public void register(String libraryName, String version) {
        synchronized (components) {
            components.add(LibraryInfo.create(libraryName, version));
        }
    }

    /**
     * Returns a read-only copy taken under the lock. Later registrations do not show up in it, and
     * callers can iterate it without locking.
     */
    Set<LibraryInfo> getComponents() {
        synchronized (components) {
            return Collections.unmodifiableSet(new HashSet<>(components));
        }
    }
}
