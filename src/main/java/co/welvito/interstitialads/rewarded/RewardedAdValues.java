package co.welvito.interstitialads.rewarded;

/**
 * The reward a completed rewarded ad gives, e.g. name "coins" and value "10".
 */
public final class RewardedAdValues {

    private final String name;
    private final String value;

    public RewardedAdValues(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public final String getName() {
        return name;
    }

    public final String getValue() {
        return value;
    }
}
