package app.components;

public final class PlatformInfo {

    public static String runtimeVersion() {
        try {
            return uc.RuntimeVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }

}
