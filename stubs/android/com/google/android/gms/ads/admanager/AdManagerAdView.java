// Stand-in for the Google Mobile Ads banner view (play-services-ads is not served): an ad service
// is not rebuilt here, so this view takes no room and shows nothing. Only the members the app calls.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public final class AdManagerAdView extends View {

    public AdManagerAdView(Context context) {
        super(context);
    }

    public AdManagerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad is fetched; the view stays empty. */
    public void loadAd(AdManagerAdRequest request) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
