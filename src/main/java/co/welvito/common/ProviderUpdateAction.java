package co.welvito.common;

/**
 * The Activity lifecycle steps an app passes on to the providers' SDKs.
 */
public enum ProviderUpdateAction {
    RESUME,
    DESTROY
}
