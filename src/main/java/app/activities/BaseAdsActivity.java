package app.activities;

import android.os.Bundle;

import ads.Interstitial;

import bratania.android.fad7.ActivityWithFragments;

/**
 * An activity with an interstitial ad, loaded again after each close.
 */
public class BaseAdsActivity extends ActivityWithFragments {

    private Interstitial interstitial;
    private Runnable onSecondAdClosed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interstitial = new Interstitial(this, new Interstitial.Listener() {
            @Override
            public void onClosed() {
                onInterstitialAdClosed();
            }
        });
        interstitial.load();
    }// onCreate()

    protected boolean isInterstitialAdLoaded() {
        return interstitial.isLoaded();
    }// isInterstitialAdLoaded()

    /**
     * Shows the ad if it is loaded; whether it shows.
     */
    protected boolean showInterstitialAd() {
        if (!interstitial.isLoaded()) return false;
        interstitial.show();
        return true;
    }// showInterstitialAd()

    /**
     * The ad for plays tapped on the player screen; {@code onClosed}, if any, runs when it closes.
     */
    protected boolean showSecondInterstitialAdsOnPlayerScreen(Runnable onClosed) {
        onSecondAdClosed = onClosed;
        return showInterstitialAd();
    }// showSecondInterstitialAdsOnPlayerScreen()

    protected void onInterstitialAdClosed() {
        interstitial.load();
        if (onSecondAdClosed != null) onSecondAdClosed.run();
        onSecondAdClosed = null;
    }// onInterstitialAdClosed()

}// BaseAdsActivity
