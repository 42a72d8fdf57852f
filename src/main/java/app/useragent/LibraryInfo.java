/*
 * An immutable pair of strings built only through create. It has no equals or hashCode of its own,
 * so two instances holding the same values are still distinct.
 */
package app.useragent;

/**
 * A library name and its version, as UserAgentProvider puts them in the user agent.
 */
public final class LibraryInfo {

    private final String libraryName;
    private final String version;

    private LibraryInfo(String libraryName, String version) {
        this.libraryName = libraryName;
        this.version = version;
    }

    public static LibraryInfo create(String libraryName, String version) {
        return new LibraryInfo(libraryName, version);
    }

    public String getLibraryName() {
        return libraryName;
    }

    public String getVersion() {
        return version;
    }
}
