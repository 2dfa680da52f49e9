/*
 * Lists the SDK wrapper kinds, each with a lowercase name matched against manifest meta-data.
 * fromName compares names case-insensitively and falls back to ANDROID for null or for no match.
 */
package co.welvito.common;

/**
 * Enum to store types of WelviTo SDK plugin.
 */
public enum WelviToSdkPlugin {

    ANDROID("android"),
    ADOBE_AIR("air"),
    COCOS2DX("cocos2dx"),
    B4A("b4a"),
    KORONA("korona"),
    MARMALADE("marmalade"),
    PHONEGAP("phonegap"),
    XAMARIN("xamarin"),
    UNITY("unity"),
    CONSTRUCT2("construct2"),
    GAMEMAKER("gamemaker"),;

    private String name;

    private WelviToSdkPlugin(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    /**
     * For example, "Unity" returns UNITY, and "unknown" or null returns ANDROID.
     */
    public static WelviToSdkPlugin fromName(String name) {
        if (name != null) {
            for (WelviToSdkPlugin i : values()) {
                if (name.equalsIgnoreCase(i.name)) {
                    return i;
                }
            }
        }
        return ANDROID;
    }
}
