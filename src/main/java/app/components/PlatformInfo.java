/*
 * Returns the Kotlin runtime version as text, or null when Kotlin's classes are absent at run
 * time.
 */
package app.components;

public final class PlatformInfo {

    public static String runtimeVersion() {
        try {
            return kotlin.KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }

}
