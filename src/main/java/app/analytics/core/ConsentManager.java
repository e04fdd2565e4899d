/*
 * Tracks the consent state the SDK acts on and the listeners waiting for it. Tasks set
 * requestState (2 while the EU lookup runs, 3 once it answers, 4 after it gives up) and then call
 * updateConsentState before notifyListeners, so listeners see the new state. Each listener is told
 * once and then dropped. Switching between STANDARD and LIMITED after the first decision clears
 * the ad and asset caches.
 */
package app.analytics.core;

import com.flurry.android.Consent;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

public final class ConsentManager implements ConsentObserver {

    public enum ConsentState {
        UNKNOWN,
        STANDARD,
        LIMITED
    }

    public interface ConsentListener {
        void onStandardConsent();

        void onLimitedConsent();
    }

    public static final String TAG = "a0";

    public static ConsentManager instance;

    public int requestState = 1;

    public ConsentState consentState = ConsentState.UNKNOWN;

    public Consent flurryConsent;

    public List<ConsentListener> listeners = new ArrayList<>();

    public boolean inEu = true;

    public int retryCount;

    public long lastRequestTime = -1;

    public long lastResponseTime = -1;

    public static synchronized ConsentManager getInstance() {
        if (instance == null) {
            instance = new ConsentManager();
        }
        return instance;
    }

    public static void clearAdCache() {
        SdkLog.log(4, TAG, "Clean ad cache");
        SdkCore.getInstance().getAdCacheManager().clear();
        AssetCacheManager manager = SdkCore.getInstance().getAssetCacheManager();
        // The ad cache is always cleared, but asset stores are cleared only when the manager is
        // ready and its store is open.
        if (!manager.isReady()) {
            return;
        }
        AssetStore store = manager.store;
        if (store.isOpen()) {
            store.primary.clear();
            store.secondary.clear();
        }
    }

    public static boolean isConsentGranted() {
        Consent consent = FlurryAgent.getFlurryConsent();
        return consent != null
                && consent instanceof SdkConsent
                && ((SdkConsent) consent).isGranted();
    }

    public static boolean isGdprScope() {
        Consent consent = FlurryAgent.getFlurryConsent();
        return consent != null && consent.isGdprScope();
    }

    public final void notifyListeners() {
        if (!listeners.isEmpty()) {
            for (ConsentListener listener : listeners) {
                if (consentState == ConsentState.STANDARD) {
                    listener.onStandardConsent();
                } else {
                    listener.onLimitedConsent();
                }
            }
            listeners.clear();
        }
    }

    public final void updateConsentState() {
        ConsentState state = isStandardAllowed() ? ConsentState.STANDARD : ConsentState.LIMITED;
        // Example: UNKNOWN to LIMITED keeps the caches, while STANDARD to LIMITED, or the reverse,
        // clears them.
        if (consentState != ConsentState.UNKNOWN && consentState != state) {
            clearAdCache();
        }
        consentState = state;
    }

    public final boolean isStandardAllowed() {
        // Standard is allowed by granted consent, by GDPR scope, or when the lookup answered
        // (state 3) that the device is outside the EU; state 4 with no consent gives LIMITED.
        return isConsentGranted() || isGdprScope() || (requestState == 3 && !inEu);
    }
}
