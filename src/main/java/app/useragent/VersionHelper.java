package app.useragent;

import runtime.VersionInfo;

public abstract class VersionHelper {

    public static String getVersionName() {
        try {
            return VersionInfo.CURRENT.toString();
        } catch (NoClassDefFoundError ex) {
            return null;
        }
    }
}
