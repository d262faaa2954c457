/*
 * Holds one parsed ad together with the delivery URL and house-ad flag it was requested with, and
 * records whether the user clicked it. Instances come only from createAdElem. It runs the parent's
 * parse on the server JSON and returns null when parsing reports failure or leaves no content.
 * Calling clicked sets the flag and then hands off to the parent's action.
 */
package kr.co.lanleno.dmpcontrol;

import android.view.View;

import kr.co.lanleno.dmpcontrol.display.dispView;
import kr.co.lanleno.dmpcontrol.main.adInfo;

public class LGUDMPAdElem extends adInfo {

    private static final String TAG = "LGUDMPAdElem";

    private String mDeliveryURL;
    private boolean bHouseAd;

    private boolean isClicked = false;
    
    private LGUDMPAdElem(String deliveryURL, boolean houseAD){
        super();
        this.mDeliveryURL = deliveryURL;
        this.bHouseAd = houseAD;
        
        isClicked = false;
    }

    /**
     * A false result from parse and a null content map both give null. Exceptions thrown by parse
     * pass on to the caller.
     */
    public static LGUDMPAdElem createAdElem(String slotID, String deliveryURL, boolean houseAD, String jsonString) throws Exception{

        boolean	bResult		= true;
        LGUDMPAdElem elem = new LGUDMPAdElem(deliveryURL, houseAD);

    	bResult = elem.parse(slotID, jsonString);
    	if(!bResult){
            return null;
        }

        if (elem.getContent() == null){
            return null;
        }

        return elem;
    }
    
    public String getDeliveryURL(){
        return mDeliveryURL;
    }

    public boolean getHouseAd(){
        return bHouseAd;
    }

    public String getSlotID(){
        return slotId;
    }

    public int getInterval(){
        return interval;
    }

    public String getDeviceId(){
        return deviceID;
    }

    /**
     * Gives 1 for "TRUE" in any letter case, 0 for any other text and -1 when the value is absent.
     */
    public int getIsFree(){
        if(isFree != null){
            return (isFree.equalsIgnoreCase("TRUE")) ? 1 : 0;
        }

        return -1;
    }

    public boolean isClicked(){
        return isClicked;
    }

    public void clicked(View v, dispView _view, int stClick) {
    	
    	PhoneManager.Debug("LOG", "LGUDMPAdElem clicked");
        isClicked = true;

        executeActoin(v, _view, stClick);
    }
}
