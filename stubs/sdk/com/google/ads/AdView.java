// Stand-in for the ad SDK's banner view (com.google.ads.AdView). No ad service is rebuilt here:
// this is a plain, empty View of the banner's size that the screens put into their ad container.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

    private final int widthPx;
    private final int heightPx;

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        widthPx = (int) (adSize.width * density);
        heightPx = (int) (adSize.height * density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(widthPx, widthMeasureSpec), resolveSize(heightPx, heightMeasureSpec));
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void destroy() {
    }
}
