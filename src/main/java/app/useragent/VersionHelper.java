/*
 * Returns the Kotlin runtime's version text, or null when the Kotlin standard library classes
 * cannot be loaded.
 */
package app.useragent;

import kotlin.KotlinVersion;

public abstract class VersionHelper {

    public static String getVersionName() {
        try {
            return KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError ex) {
            return null;
        }
    }
}
