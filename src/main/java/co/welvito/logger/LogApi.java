package co.welvito.logger;

import co.welvito.common.WelviToContext;
import co.welvito.requests.AsyncHttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Reports ad events to the SDK's log endpoint: a show (success), a click (success and click) or a
 * failure (its error code, e.g. 72414 provider not ready). Each report is one form POST:
 * key, adId, plugin, adType, success, click, index (place in the waterfall), provider,
 * rtbProvider, error, and message and stage when given.
 * The endpoint is a setting: logUrl, taken from the system property "welvito.log.url"; while it
 * is null nothing is sent.
 */
public final class LogApi {

    public static String logUrl = System.getProperty("welvito.log.url");

    private final WelviToContext aContext;
    private final String adType;

    public LogApi(WelviToContext context, String adType) {
        this.aContext = context;
        this.adType = adType;
    }

    public final void send(boolean success, boolean click, int index, int providerId,
                           int rtbProviderId, int errorCode, String message) {
        send(aContext, adType, success, click, index, providerId, rtbProviderId, errorCode, message, null);
    }

    public static void send(WelviToContext context, String adType, boolean success, boolean click,
                            int index, int providerId, int rtbProviderId, int errorCode,
                            String message, String stage) {
        StringBuilder body = new StringBuilder();
        append(body, "key", context.getSdkKey());
        append(body, "adId", context.getAdId());
        append(body, "plugin", context.getSdkPlugin() != null ? context.getSdkPlugin().getName() : null);
        append(body, "adType", adType);
        append(body, "success", success ? "1" : "0");
        append(body, "click", click ? "1" : "0");
        append(body, "index", String.valueOf(index));
        append(body, "provider", String.valueOf(providerId));
        append(body, "rtbProvider", String.valueOf(rtbProviderId));
        append(body, "error", String.valueOf(errorCode));
        append(body, "message", message);
        append(body, "stage", stage);

        final String url = logUrl;
        if (url == null) {
            AdsATALog.d("#LOG not sent, no log endpoint: " + body);
            return;
        }
        AdsATALog.d("#LOG " + body);
        AsyncHttpRequest.executeRequest(url, body.toString(), new AsyncHttpRequest.ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
            }

            @Override
            public void onError(int statusCode, String errorMessage, String response) {
                AdsATALog.e("#LOG failed to reach " + url + ": " + statusCode + " " + errorMessage);
            }
        });
    }

    private static void append(StringBuilder body, String name, String value) {
        if (value == null) {
            return;
        }
        try {
            body.append(body.length() > 0 ? "&" : "").append(name).append('=')
                    .append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
