/*
 * Stand-in for the ad SDK's banner: a plain View that layouts inflate. No ad is fetched; the
 * layout's placeholder colour shows in its place.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
