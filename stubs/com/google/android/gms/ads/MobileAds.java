// Stand-in for Google Mobile Ads (not served by any reachable registry): nothing to initialise here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
