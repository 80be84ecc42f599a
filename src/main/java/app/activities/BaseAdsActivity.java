package app.activities;

import bratania.android.fad7.ActivityWithFragments;

public class BaseAdsActivity extends ActivityWithFragments {

    protected boolean isInterstitialAdLoaded() {
        return false;
    }// isInterstitialAdLoaded()

    protected boolean showInterstitialAd() {
        return false;
    }// showInterstitialAd()

    protected boolean showSecondInterstitialAdsOnPlayerScreen(Runnable onClosed) {
        return false;
    }// showSecondInterstitialAdsOnPlayerScreen()

    protected void onInterstitialAdClosed() {
    }// onInterstitialAdClosed()

}// BaseAdsActivity
