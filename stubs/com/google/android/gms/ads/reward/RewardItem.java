// Stand-in for Google Mobile Ads (com.google.android.gms.ads.reward.RewardItem): the type only.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
