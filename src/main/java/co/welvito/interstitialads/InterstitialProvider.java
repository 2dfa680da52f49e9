/*
 * Contract between the ads manager and each ad provider: loading and lifecycle control, showing,
 * dismissing, and the state and settings the manager reads while choosing a provider.
 */
package co.welvito.interstitialads;

import android.app.Activity;

import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;

public interface InterstitialProvider {
    boolean isAvailable();
    void initializeProviderSDK(Activity activity);
    void updateProviderSDK(ProviderUpdateAction action, Activity activity);
    boolean isRTB();
    int getRtbProviderId();
    void showAd();
    AdProviderDTO getProvider();
    String getAdType();
    int getInitializationState();
    int getSupportedGooglePlayServicesMajorVersion();
    void dismiss();
}
