package kr.co.lanleno.dmpcontrol.main;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Vector;

import kr.co.lanleno.dmpcontrol.AdStateManage;
import kr.co.lanleno.dmpcontrol.PhoneManager;
import kr.co.lanleno.dmpcontrol.action.action;
import kr.co.lanleno.dmpcontrol.action.toCalendar;
import kr.co.lanleno.dmpcontrol.action.toCall;
import kr.co.lanleno.dmpcontrol.action.toExpand;
import kr.co.lanleno.dmpcontrol.action.toExpand2;
import kr.co.lanleno.dmpcontrol.action.toLog;
import kr.co.lanleno.dmpcontrol.action.toMarket;
import kr.co.lanleno.dmpcontrol.action.toPlay;
import kr.co.lanleno.dmpcontrol.action.toWeb;
import kr.co.lanleno.dmpcontrol.display.dispView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 광고 정보를 관리함
 * JSON string parsing method in adInfo.parse
 */
public class adInfo {

	/**
	 * AD Type
	 * 
	 */
	public interface CONTENT_TYPE {
		int HTML = 1;
		int VIDEO = 2;
		int IMAGE = 3;
		
		String HTML_STR = "HTML";
		String IMAGE_STR = "IMAGE";
		
		String VIDEO_STR = "VIDEO";
	}
	
	/**
	 * Landing URL Type
	 */
	static final String UL = "UL";
	static final String DN = "DN";
	static final String CN = "CN";
	static final String VP = "VP";
	static final String SA = "SA";
	static final String ZZ = "ZZ";
	static final String UE = "UE";
	/**
	 * This value is compared against DP_TYPE, not LANDING_TYPE.
	 */
	static final String EXPAND = "E";
	

	/**
	 * TAGS의 divice id
	 */
	protected String deviceID = "";
	protected String slotId;
	protected String illegalClick;
	protected String belimit;
	protected String bclimit;
	protected String resetCycle;
	
	/**
	 * 결과 코드
	 */
	protected int resultCode;

	/**
	 * JSON의 TAGS
	 */
	public interface TAGS {
		
		/**
		 * 제일 외곽
		 */
		String ADS = "ads";
		
		/*
		 * 응답 버전 정보
		 */
		String VERSION = "version";
		
		/**
		 * 결과 코드
		 */
		String RESULT_CODE = "resultCode";
		
		/**
		 * 디바이스 id
		 */
		String DEVICE_ID = "deviceId";
		
		/**
		 * 광고 정보
		 */
		String AD = "ad";
		
		/**
		 * 광고 영역아이디
		 */
		String SLOT_ID = "slotID";
		
		/**
		 * 보충 Interval
		 */
		String INTERVAL = "interval";
		
		/**
		 * isFree
		 */
		String ISFREE = "isFree";		
		
		/**
		 * 컨텐츠 목록
		 */
		String CONTENTS = "contents";
		

		/**
		 *	광고 타입(HTML,IMAGE,VIDEO)
		 */
		String AD_TYPE = "type";
		
		/**
		 * 아이콘 정보
		 */
		String ICON = "icon";
		
		/**
		 * 광고 시작 날짜
		 */
		String BEGIN = "begin";
		
		/**
		 * 광고 유지 가능시간
		 */
		String DP_TIME = "dpTime";
		
		/**
		 * 광고 소재 타입 (E: 확장형)
		 */
		String DP_TYPE	= "dpType";
		
		/**
		 * 광고 Image 컨텐츠
		 */
		String BANNER = "banner";
		
		/**
		 * 광고 Image Click시 URL
		 */
		String URL = "url";
		
		String URL_WF = "urlWF";
		String URL_3G = "url3G";
		String URL_4G = "url4G";
		
		/**
		 * 오픈로그
		 */		
		String LOG_URL_1	= "logUrl1";
		
		/**
		 * 표출로그
		 */
		String LOG_URL_2	= "logUrl2";
		
		/**
		 * 클릭로그
		 */
		String LOG_URL_3	= "logUrl3";
		
		/**
		 * 오픈로그 원본
		 */
		String LOG_URL_4	= "logUrl4";
		
		/**
		 * 이미지 진입 링크 유형 (UL: 이동링크, DN: 다운로드, CN: 전화, VP : 동영상 재생, SA: 캘린더 추가, ZZ: 숏클립 재생)
		 */
		String LANDING_TYPE = "landingType";
		
		/**
		 * 원본 파일의 폭
		 */
		String ORG_WIDTH = "origWidth";
		
		/**
		 * 원본 파일의 높이
		 */
		String ORG_HEIGHT = "origHeight";
		
		/**
		 * 일정추가시 기간 (캘린더)
		 */
		String DATE_TIME = "dateTime";
		
		/**
		 *   일정추가시 제목 (캘린더)
		 */
		String SCH_TITLE = "schTitle";		
		
		/**
		 * 일정추가시 내용 (캘린더)
		 */
		String SCH_MESSAGE = "schDetail";		
		
		
		/**
		 * 썸네일 이미지 url (숏클립)
		 */
		String THUMBNAIL = "thumbnail";		
		
		/**
		 * 중복 알람 방지 여부
		 */
		String SCH_ALARM = "schAlarm";		
		
		/**
		 * 클릭 시간
		 */
		String CLICK_TIME = "clicktime";	
		
		/**
		 * 텍스트 (전화번호 등)
		 */
		String TEXT = "text";
		
		/**
		 * 빈도
		 */
		String FREQUENCY = "frequency";		
		
		/**
		 * 부정클릭감지 플래그
		 */
		String ILLEGAL_CLICK = "illegalclick";	
		
		/**
		 * 1일 광고 표출 제한 플래그
		 */
		String BELIMIT = "belimit";		
		
		/**
		 * 1시간 광고 표출 제한 플래그
		 */
		String BCLIMIT = "bclimit";
		
		/**
		 * 크리에이티브 ID
		 */
		String crtvID = "crtvID";		
		
		/**
		 * 리타겟 유무
		 */
		String RETARGETYN = "retargetYn";		
		
		/**
		 * 리셋 주기
		 */
		String RESET_CYCLE = "resetCycle";
		
		/**
		 * 컨텐츠 ID
		 */
		String CONTSID = "contsID";
		
	}//end of class TAGS

	/**
	 * action에서 보내는 메시지를 받을 Handler
	 */
	protected WeakReference<Handler> mHandler;

	/**
	 * set notify handler receive broadcast message from action
	 * @param h
	 * 		handler
	 */
	public void setNotifyHandler(Handler h) {		
		this.mHandler = new WeakReference<Handler>(h);		
	}

	/**
	 * get Notify handler
	 * @return handler
	 */
	public Handler getNotifyHandler() {
		// Call setNotifyHandler first. The weak reference returns null once the Handler has been
		// garbage-collected.
		return this.mHandler.get();
	}
	
	/**
	 * 광고 정보의 버전
	 */
	protected String version;
	
	/**
	 * 보충주기
	 */
	protected int interval = 0;
	
	/**
	 * 컨텐츠 정보: ads의 contents
	 */
	protected adContent _content = null;

	/**
	 * action 리스트
	 */
	protected Vector<action> mActions = null;

	// close ad when expandable and close type is button
	private boolean bCloseButton = false;

	protected String isFree = null;
	
	
	public adInfo() {
		
	}
	
	/**
	 * get adContent
	 * @return adContent
	 */
	public adContent getContent() {
		return _content;
	}

	/**
	 * Expandable 확장시 닫기 버튼(Close Button)을 사용할것인지 여부
	 * @return
	 */
	public boolean isCloseButton() {
		return bCloseButton;
	}
	
	public void setCloseButton(boolean bShow) {
		bCloseButton = bShow;
	}
	
	
	/**
	 * get Ad Type
	 * 
	 * @return adType
	 */
	public int getAdType() {
		// Expects parse to have set _content. Any type other than HTML or IMAGE, including an
		// empty one, is treated as VIDEO.
		String sType = this._content.get(TAGS.AD_TYPE);
		
		if(CONTENT_TYPE.HTML_STR.equalsIgnoreCase(sType)) {
			return CONTENT_TYPE.HTML;
		} else if(CONTENT_TYPE.IMAGE_STR.equalsIgnoreCase(sType)) {
			return CONTENT_TYPE.IMAGE;
		} else
			return CONTENT_TYPE.VIDEO;
	}
	
	/**
	 * @param slotId
	 * @param jsonString
	 * @return
	 * @throws Exception
	 * 
	 * content 1개만 처리함.
	 */
	public boolean parse(String slotId,String jsonString) throws Exception {
		// Reads only the first usable content. Returns false after setting error 3 on JSON or
		// required-field failures, and returns true after setting error 0.
		PhoneManager.Debug("LOG", "JSON = "+jsonString);
		boolean isOK = false;
		JSONObject json = null;
		try {
			json = new JSONObject(jsonString);
			// The response must be wrapped in an "ads" object; otherwise the JSONException path
			// sets error 3.
			json = json.getJSONObject(TAGS.ADS);
			this.version = getString(json, TAGS.VERSION);
			// A non-numeric resultCode throws NumberFormatException out of parse, because only
			// JSONException is caught.
			this.resultCode = getInt(json, TAGS.RESULT_CODE); 

			// 디바이스 id
			if( json.has(TAGS.DEVICE_ID) && !TextUtils.isEmpty(getString(json, TAGS.DEVICE_ID) ) )
				this.deviceID = getString(json, TAGS.DEVICE_ID);
			
			//부정클릭감지 플래그
			if( json.has(TAGS.ILLEGAL_CLICK) && !TextUtils.isEmpty(getString(json, TAGS.ILLEGAL_CLICK) ) )
				this.illegalClick = getString(json, TAGS.ILLEGAL_CLICK);
			//1일 광고 표출 제한 플래그 
			if( json.has(TAGS.BELIMIT) && !TextUtils.isEmpty(getString(json, TAGS.BELIMIT) ) )
				this.belimit = getString(json, TAGS.BELIMIT);
			//1시간 광고 표출 제한 플래그
			if( json.has(TAGS.BCLIMIT) && !TextUtils.isEmpty(getString(json, TAGS.BCLIMIT) ) )
				this.bclimit = getString(json, TAGS.BCLIMIT);
			
			//리셋 주기
			if( json.has(TAGS.RESET_CYCLE) && !TextUtils.isEmpty(getString(json, TAGS.RESET_CYCLE) ) )
				this.resetCycle = getString(json, TAGS.RESET_CYCLE);
			
			
		} catch (JSONException e) {
			AdStateManage.getInstance(slotId).setError(AdStateManage.AD_INVALID_FORMAT);
			return isOK;
		}
		
		// These four fields are overwritten only when the response carries non-empty values. On a
		// reused instance, values from an earlier parse still satisfy this check.
		if( TextUtils.isEmpty(deviceID) || TextUtils.isEmpty(illegalClick)
				|| TextUtils.isEmpty(belimit) || TextUtils.isEmpty(bclimit) ){
			AdStateManage.getInstance(slotId).setError(AdStateManage.AD_INVALID_FORMAT);
			return isOK;			
		}
		
		try {
			JSONObject ad_json = json.getJSONObject(TAGS.AD);
			//광고 영역아이디
			this.slotId = getString(ad_json, TAGS.SLOT_ID);
			
			//보충 Interval
			this.interval = getInt(ad_json, TAGS.INTERVAL);
		
			//isFree
			if (!getString(ad_json, TAGS.ISFREE).equals("")) {
				isFree =getString(ad_json, TAGS.ISFREE);
			}
			
			// A missing or non-array "contents" throws JSONException and leads to error 3.
			JSONArray contents = ad_json.getJSONArray(TAGS.CONTENTS);
			if (contents != null) {
				JSONObject item;
				// The first item typed HTML, IMAGE or VIDEO (any letter case) wins. Items with
				// other types are skipped, and later items are ignored.
				for (int i = 0; i < contents.length(); i++) {
					item = contents.getJSONObject(i);
					adContent c = adContent.valueOf(item);
					if (CONTENT_TYPE.HTML_STR.equalsIgnoreCase(c.get(TAGS.AD_TYPE))){
						this._content = c; 
						break;
					}
					else if(CONTENT_TYPE.IMAGE_STR.equalsIgnoreCase(c.get(TAGS.AD_TYPE))){
						this._content = c;
						break;
					}
					else if(CONTENT_TYPE.VIDEO_STR.equalsIgnoreCase(c.get(TAGS.AD_TYPE))){
						this._content = c;
						break;
					}				
					
				}//end of for				
			}//end of if
			
			
		} catch (JSONException e) {
			AdStateManage.getInstance(slotId).setError(AdStateManage.AD_INVALID_FORMAT);
			return isOK;
		}
		
		// When no item matched, this throws instead of setting error 3.
		if(_content == null) throw new Exception("ad data error, content parse error");
			
		// Appends to mActions without clearing it, so each successful parse on the same instance
		// adds one more action.
		this.createAction();			
		AdStateManage.getInstance(slotId).setError(AdStateManage.AD_OK);
		isOK = true;
		return isOK;
	}

	/**
	 *  부정클릭감지 플래그
	 */
	public String getIllegalClick() {
		return illegalClick;
	}


	/**
	 *  1일 광고 표출 제한 플래그
	 */
	public String getBelimit() {
		return belimit;
	}


	/**
	 * 1시간 광고 표출 제한 플래그
	 */
	public String getBclimit() {
		return bclimit;
	}


	/**
	 * 리셋 주기
	 */
	public String getResetCycle() {
		return resetCycle;
	}
	
	
	/**
	 * <pre>
	 * create ACTION (ACTION만 생성)
	 * landingType별(UL,DN,CN,VP,SA,ZZ,UE)로 처리된다.
	 * </pre>
	 * 
	 * @param content
	 * @return
	 */
	public static action createAction(adContent content) {
		// Returns null for an unknown landing type, and for ZZ when the thumbnail is empty. VP and
		// ZZ both use toPlay.
		action actionItem = null;
		
		String sLandingType = content.get(TAGS.LANDING_TYPE);
		PhoneManager.Debug("LOG", "createAction 2");
		
		PhoneManager.Debug("LOG", "LANDING_TYPE = "+sLandingType);
		if (UL.equalsIgnoreCase(sLandingType)) {
			actionItem = new toWeb(content);
		}else if (UE.equalsIgnoreCase(sLandingType)) {
			actionItem = new toExpand2(content);
		} else if(DN.equalsIgnoreCase(sLandingType)) {
			actionItem = new toMarket(content);
		} else if(CN.equalsIgnoreCase(sLandingType)) {
			actionItem = new toCall(content);
		} else if(VP.equalsIgnoreCase(sLandingType)) {
			actionItem = new toPlay(content);
		} else if(SA.equalsIgnoreCase(sLandingType)) {
			actionItem = new toCalendar(content);
		} else if(ZZ.equalsIgnoreCase(sLandingType)) {	
			String sThumbnail = content.get(TAGS.THUMBNAIL);
			if (!TextUtils.isEmpty(sThumbnail))
				actionItem = new toPlay(content);
		}
		
		return actionItem;		
	}
	
	/**
	 * <pre>
	 * create ACTION
	 * 확장형이면 toExpand를, 아니면 LANDING_TYPE에 따른 action을 추가한다.
	 * </pre>
	 */
	private void createAction() {
		action actionItem = null;
		PhoneManager.Debug("LOG", "createAction");
		
		String sDpType = this._content.get(TAGS.DP_TYPE);
		PhoneManager.Debug("LOG", "DP_TYPE = "+sDpType);
		// A dpType of "E" takes precedence, so the landing type is ignored for expandable ads.
		if (EXPAND.equalsIgnoreCase(sDpType)) {
			actionItem = new toExpand(this._content);
			addAction(actionItem);
		} else {
			actionItem = createAction(this._content);
			// An unknown landing type has no action, and a tap does nothing
			if (actionItem != null) addAction(actionItem);
		}	
		
	}

	
	/**
	 * <pre>
	 * add action to action list
	 * list 자체가 null 일 경우 생성한다.
	 * </pre>
	 * @param item(add to action list )
	 */
	private void addAction(action item) {
		PhoneManager.Debug("LOG", "addAction");
		// The list is created lazily, on the first add.
		if (this.mActions == null) {
			this.mActions = new Vector<action>();
		}
		this.mActions.add(item);
		PhoneManager.Debug("LOG", "mActions size = "+this.mActions.size());
	}
	
	private static String getString(JSONObject json, String key) {
		String value = "";
		try {
			value = json.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * get integer from JSON object
	 * @param json (JSON object)
	 * @param key
	 * @return Integer from Key
	 */
	public static int getInt(JSONObject json, String key) {
		String value = "";
		try {
			value = json.getString(key);
			return Integer.valueOf(value);
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
	}

	
	/**
	 * Posted through View.post, so it runs on the view's UI thread.
	 */
	class actionRun implements Runnable {
		private View _view;
		private dispView _dispView;
		private int _stClick;
		
		/**
		 * 생성자
		 * @param v view
		 * @param view dispView
		 */
		public actionRun(View v ,dispView view,int stClick) {
			_view = v;
			_dispView = view;
			_stClick = stClick;
		}
		
		/**
		 * <pre>
		 * run
		 * 1. 액션 리스트로 액션 실행
		 * 2. _stClick (일반형, 확장형) 에 따라 오픈로그 호출
		 * </pre>
		 */
		@Override
		public void run() {
			
			// Actions run in list order before the open log is sent. With no actions, no log is
			// sent.
			if (mActions != null) {
				for(action item : mActions) {
					item.setDispView(_dispView);
					item.execute(_view);
				}
				// The suffix starts with "&", so the log URL is expected to already have a query.
				// "...?a=1" becomes "...?a=1&logType=1" when stClick is 0, gets "&logType=0" when
				// it is 1, and is left unchanged for any other value.
				String logUrl = _content.getLogUrl(TAGS.LOG_URL_1);
				if (!TextUtils.isEmpty(logUrl)) {
					if(_stClick == 0) { // 일반형
						String logType = "&logType=1";
						action actionItem = new toLog(logUrl +logType);
						actionItem.execute(_view);
					}else if(_stClick == 1) { // 확장형
						String logType = "&logType=0";
						action actionItem = new toLog(logUrl +logType);
						actionItem.execute(_view);
					}else {
						action actionItem = new toLog(logUrl);
						actionItem.execute(_view);
					}
				}
			}
		}
	}	
	
	
	/**
	 * execute action
	 * <pre>
	 * 일반 클릭 및 확장 클릭 처리
	 * stClick 0 : 일반형
	 * stClick 1 : 확장형
	 * </pre>
	 * 
	 * @param v view
	 * @param _dispView dispView
	 * @param stClick stClick
	 * 
	 */
	public void executeActoin(View v ,dispView _dispView,int stClick) {		
		// Nothing is posted when the list is null or empty.
		if(mActions!=null && mActions.size() >0 ) {
			v.post(new actionRun(v , _dispView,stClick));
		}
	}	

}
