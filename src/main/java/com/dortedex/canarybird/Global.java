/*
 * Static state that MainActivity and ShowActivity share for the whole process: one-time ad setup
 * flags, the resume counter that paces interstitials, the storage-permission flag and both
 * interstitial ads.
 */
package com.dortedex.canarybird;

import com.google.android.gms.ads.InterstitialAd;

public class Global {
    public  static int init_main_ind=0;
    public static  int init_show_ind=0;
    public static int countint;
    public static int countint2;
    public static int ad1;
    public static int ad2;
    public static int per=0;
    public static InterstitialAd mInterstitialAd;
    public static InterstitialAd mInterstitialAd2;
}
