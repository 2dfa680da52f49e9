package co.welvito.common;

/**
 * A provider's keys and ranking as the config gives them.
 */
public interface IAdProviderDTO {
    String getProviderName();
    String getProviderId();
    String getProviderWeight();
    String getProviderECPM();
    void setProviderName(String key);
    void setProviderId(String key);
    void setProviderWeight(String key);
    void setProviderECPM(String key);
    void setAppId(String key);
    String getAppId();
    void setAppKey(String key);
    String getAppKey();
}
