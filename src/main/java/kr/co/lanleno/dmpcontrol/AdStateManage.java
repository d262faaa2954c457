/*
 * Defines the ad view's status codes and keeps one mutable error holder per slot ID in a static
 * map. getInstance returns the holder for a slot, creating and storing it on first use. clear
 * removes that holder, so the next lookup starts again at 0, which is AD_OK. The two map
 * operations are synchronized on the class; setError and getError are not. getErrorString and
 * toString turn a code into the name of its constant.
 */
package kr.co.lanleno.dmpcontrol;

import java.util.HashMap;

public class AdStateManage {
	public static final int AD_OK = 0;
	
	public static final int AD_SERVER_DB_ERROR = 1;
	public static final int AD_IMAGE_TRANS_ERROR = 2;
	public static final int AD_INVALID_FORMAT = 3;
	public static final int AD_NOT_SUPPORT_IMAGE = 4;	
	public static final int AD_NETWORK_ERROR = 5;	//네트워크 에러
	public static final int AD_REQUESTING = 6;
	public static final int AD_INVISIBLE = 7;
	public static final int AD_UNKNOWN_ERROR = 8;
	public static final int AD_SAME_AD_OBJECT = 9;
	public static final int AD_DELIVERY_SERVER_ERROR = 10;
	public static final int AD_SLOT_OR_OS_ERROR = 11;
	
	/**
	 * Has no case in getErrorString, so it prints as AD_UNKNOWN_ERROR.
	 */
	public static final int AD_NETWORK_OK = 20;
	
	/**
	 * Static and shared by all callers; an entry stays until clear is called for its slot.
	 */
	private static HashMap<String, AdStateManage> mStates = new HashMap<String, AdStateManage> ();
	private int error = 0;
	
	static public synchronized AdStateManage getInstance(String sSlotId){
		AdStateManage item = mStates.get(sSlotId);
		if(item == null){
			item = new AdStateManage();
			mStates.put(sSlotId, item);
		}
		
		
		return item;
	}
	public void setError(int error){
		this.error = error;
	}
	
	public int getError(){
		return this.error;
	}
	
	@Override
	public String toString() {
		return getErrorString(this.error);
	}
	
	
	
	public static String getErrorString(int nError){
		// Codes with no case, e.g. 20 or -1, keep this default.
		String sReturn = "AD_UNKNOWN_ERROR";
		
		switch(nError){
		case AD_OK:
			sReturn = "AD_OK";
			break;
		case AD_SERVER_DB_ERROR:
			sReturn = "AD_SERVER_DB_ERROR";
			break;
		case AD_IMAGE_TRANS_ERROR:
			sReturn = "AD_IMAGE_TRANS_ERROR";
			break;
		case AD_INVALID_FORMAT:
			sReturn = "AD_INVALID_FORMAT";
			break;
		case AD_NOT_SUPPORT_IMAGE:
			sReturn = "AD_NOT_SUPPORT_IMAGE";
			break;
		case AD_NETWORK_ERROR:
			sReturn = "AD_NETWORK_ERROR";
			break;
		case AD_REQUESTING:
			sReturn = "AD_REQUESTING";
			break;
		case AD_INVISIBLE:
			sReturn = "AD_INVISIBLE";
			break;
		case AD_UNKNOWN_ERROR:
			sReturn = "AD_UNKNOWN_ERROR";
			break;
		case AD_SAME_AD_OBJECT:
			sReturn = "AD_SAME_AD_OBJECT";
			break;
		case AD_DELIVERY_SERVER_ERROR:
			sReturn = "AD_DELIVERY_SERVER_ERROR";
			break;
		case AD_SLOT_OR_OS_ERROR:
			sReturn = "AD_SLOT_OR_OS_ERROR";
			break;
		default:
			break;
		
		}
		
		
		
		return sReturn;
	}
	
	public static synchronized void clear(String slotID){
		if(mStates != null){
			mStates.remove(slotID);
		}
	}
	

}
