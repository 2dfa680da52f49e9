package co.welvito.init;

/**
 * The SDK's entry object: an app makes one and hands it to WelviToContext. Test mode, switched
 * on before loading, makes native loads answer with test ads without asking any provider.
 */
public final class WelviTo {

    private static boolean testModeEnabled = false;

    public static boolean isTestModeEnabled() {
        return testModeEnabled;
    }

    public static void setTestMode(boolean enabled) {
        testModeEnabled = enabled;
    }
}
