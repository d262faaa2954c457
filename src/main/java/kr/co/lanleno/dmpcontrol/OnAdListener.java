/*
 * Callbacks through which a host hears of new, received, failed, opened, clicked and closed ads,
 * video start and finish, charge information and status codes.
 */
package kr.co.lanleno.dmpcontrol;

public interface OnAdListener {
    void onNewAd(LGUDMPAdView view, boolean house);
    void onCloseAd(LGUDMPAdView view);
    void onReceiveAd(LGUDMPAdView view);
    void onFailedToReceiveAd(LGUDMPAdView view);
    void onAdStatus(int statusID);
    void onChargeInfo(LGUDMPAdView view, boolean isCharge);
    void onStartVideoAd(LGUDMPAdView view);
    void onFinishVideoAd(LGUDMPAdView view);
    void onClickAd(LGUDMPAdView view);
    void onOpenAd(LGUDMPAdView view);
}
