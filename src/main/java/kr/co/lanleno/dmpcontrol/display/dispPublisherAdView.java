/*
 * Places a Google Mobile Ads publisher banner inside the ad container, and can also load and show
 * a full-screen interstitial. init builds a request that marks the emulator as a test device,
 * creates the banner, attaches the shared listener, starts loading and adds the view to the
 * container at a 50 dp height. pause, resume and destroy forward to the banner only while it
 * exists. On internal-error or no-fill failures the listener tears the banner down; the
 * interstitial uses its own request and listener and never touches the banner field.
 */
package kr.co.lanleno.dmpcontrol.display;

import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import kr.co.lanleno.dmpcontrol.LGUDMPAdContainer;
import kr.co.lanleno.dmpcontrol.PhoneManager;
import kr.co.lanleno.dmpcontrol.util.Utils;

public class dispPublisherAdView 
{
	private LGUDMPAdContainer mAdContainer;
    /**
     * Set by init and cleared by destroy, so it is null before init and after destroy; pause,
     * resume and destroy check for that.
     */
    private PublisherAdView mAdView;

    /**
     * The banner and the interstitial share this one ad unit.
     */
    private final String AD_UNIT_ID = "ca-mb-app-pub-0000000000000000/0000000000";
    
    public dispPublisherAdView(LGUDMPAdContainer context)
	{
		mAdContainer = context;
	}
	
	/**
	 * Returns true in every case: the load is only started here, and its result arrives later
	 * through mAdListener.
	 */
	public boolean init()
	{
		// Create an ad request.
        PublisherAdRequest.Builder adBuilder = new PublisherAdRequest.Builder();
        
        // 에뮬레이터로 부터 시스템에서 제공하는 동일한 광고 제공 (삭제하지 마세요.)
        adBuilder.addTestDevice(PublisherAdRequest.DEVICE_ID_EMULATOR);
        
        mAdView = new PublisherAdView(mAdContainer.getContext());
        mAdView.setAdUnitId(AD_UNIT_ID);
        mAdView.setAdListener(mAdListener);
        // Requests the standard banner size, and the layout below reserves the matching 50 dp
        // height.
        mAdView.setAdSizes(AdSize.BANNER);
        
        mAdView.loadAd(adBuilder.build());
        
        // The width wraps the banner, and the height is 50 dp converted to pixels by Utils for
        // this screen.
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				  							RelativeLayout.LayoutParams.WRAP_CONTENT,
				  							Utils.PixelFromDP(mAdContainer.getContext(), 50.0F));

        mAdContainer.addView(mAdView, rl);
        
		return true;
	}
	
	public void publisherInterstitialAd() 
	{
		// get the ad request Build.
    	PublisherAdRequest.Builder adBuilder = new PublisherAdRequest.Builder();
    	
    	// testDevice set
    	adBuilder.addTestDevice(PublisherAdRequest.DEVICE_ID_EMULATOR);
    	
    	// Kept as a local final so the anonymous listener can show this same instance; no field
    	// holds it.
    	final PublisherInterstitialAd mInterstitialAd = new PublisherInterstitialAd(mAdContainer.getContext());
    	mInterstitialAd.setAdUnitId(AD_UNIT_ID);
    	
    	// Its own listener: the ad shows once it has loaded, and its failures leave the banner alone
    	mInterstitialAd.setAdListener(new AdListener() {
    		@Override
    		public void onAdLoaded() {
    			mInterstitialAd.show();
    		}
    	});
    	// Loading is asynchronous and show is called only from onAdLoaded, so nothing appears if
    	// the load fails.
    	mInterstitialAd.loadAd(adBuilder.build());
    }
	
    public View getAdView() 
	{ 
		return mAdView; 
	}
	
	public void pause()
	{
		PhoneManager.Debug("LOG", "pause");
		
		if( mAdView != null )
			mAdView.pause();
	}
	
	public void resume()
	{
		PhoneManager.Debug("LOG", "resume");
		
		if( mAdView != null )
			mAdView.resume();
	}
	
	public void destroy()
	{
		PhoneManager.Debug("LOG", "destroy");
		
		if( mAdView != null )
		{
			mAdView.destroy();
			// With the field nulled, later pause, resume or destroy calls do nothing.
			mAdView = null;
		}
	}
	
	/**
	 * Used only by the banner; each callback calls the base method first and then logs.
	 */
	private AdListener mAdListener = new AdListener()
	{
		@Override
		public void onAdClosed() 
		{
			super.onAdClosed();
			
			PhoneManager.Debug("LOG", "onAdClosed");
		}

		@Override
		public void onAdFailedToLoad(int errorCode) 
		{
			super.onAdFailedToLoad(errorCode);
			
			PhoneManager.Debug("LOG", "onAdFailedToLoad");
			
			// Invalid-request and network failures leave the banner in place, while internal
			// errors fall through with no-fill to destroy it and remove it from the container.
			switch( errorCode )
			{
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				break;
				
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				break;
				
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			case AdRequest.ERROR_CODE_NO_FILL:
				if( mAdView != null )
				{
					mAdView.destroy();
					mAdContainer.removeView(mAdView);
				}
				break;
			}
		}

		@Override
		public void onAdLoaded() 
		{
			super.onAdLoaded();
			
			PhoneManager.Debug("LOG", "onAdLoaded");
		}

		@Override
		public void onAdOpened() 
		{
			super.onAdOpened();
			
			PhoneManager.Debug("LOG", "onAdOpened");
		}
	};
}
