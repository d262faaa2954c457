package kr.co.lanleno.dmpcontrol.main;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * 광고 컨텐츠 정보를 저장 하고 있는 클래스
 * SDK 근간 객체 (JSONObject에서 실제 데이터 추출)
 * </pre>
 */
public class adContent implements Parcelable {
	/**
	 * JSON의 오브젝트를 파싱하여 맵에 저장함
	 */
	private HashMap<String, String> mOptions = new HashMap<String, String>();

	/**
	 * ICON 정보
	 */
	private icon mIcon;

	/**
	 * put value into the content map, key is defined in adInfo.TAGS
	 * @param key
	 * @param value
	 */
	public void put(String key, String value) {
		mOptions.put(key, value);
	}
	
	/**
	 * get value with Key in mOption Map
	 * 
	 * @param key
	 * @return
	 */
	public String get(String key) {
		if (this.mOptions == null) {
			return "";
		}
		// A missing key and a stored empty value both come back as "", so callers cannot tell the
		// two apart.
		String value = this.mOptions.get(key);
		return value == null ? "" : value;
	}

	/**
	 * get Integer value from mOption Map
	 * 
	 * @param key
	 * @return
	 */
	public int getInt(String key) {
		// Only an absent or empty value gives 0. Any other non-numeric text, such as "12a", throws
		// NumberFormatException.
		String value = get(key);
		return Integer
				.valueOf(value.length() == 0 ? "0" : value);
	}

	public long getLong(String key) {
		// Same rule as getInt. Empty gives 0 and non-numeric text throws NumberFormatException.
		String value = get(key);
		return Long.valueOf(value.length() == 0 ? "0" : value);
	}
	
	/**
	 * get Boolean value from mOption Map
	 * 
	 * @param key
	 * @return
	 */
	public Boolean getBoolean(String key) {
		// Never throws. Only "true", in any letter case, gives true. Empty or any other text gives
		// false.
		String value = get(key);
		return Boolean.valueOf(value.length() == 0 ? "false" : value);
	}

	/**
	 * 로그 호출 URL 가져오기.
	 * @param log 로그 키값
	 * @return String log url
	 * <pre>
	 * cdNavi/createAdLog.dm경로가 있을 경우 cdNavi/createAdnLog.dm로 변경
	 * </pre>
	 */
	public String getLogUrl(String log) {

		String logUrl = this.get(log);
		// Every "cdNavi/createAdLog.dm" becomes "cdNavi/createAdnLog.dm", so
		// "x/cdNavi/createAdLog.dmd?a=1" turns into "x/cdNavi/createAdnLog.dmd?a=1".
		if (logUrl != null && logUrl.contains("cdNavi/createAdLog.dm")) {
			logUrl = logUrl.replace("cdNavi/createAdLog.dm", "cdNavi/createAdnLog.dm");
		}
		return logUrl;
	}


	/**
	 * clear the option map
	 */
	public void clear() {
		this.mOptions.clear();
	}
	
	/**
	 * get ICON Set
	 * 
	 * @return
	 */
	public icon getIcon() {
		return this.mIcon;
	}

	/**
	 * set icon info
	 * 
	 * @param _icon
	 */
	public void setIcon(icon _icon) {
		this.mIcon = _icon;
	}

	/**
	 * make string format : {key1=value2,key2=value3,...}
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");

		// HashMap order is not fixed, and a comma follows every entry, e.g. "{a=1,b=2,}". An empty
		// map gives "{}".
		Object[] hmKeys = mOptions.keySet().toArray();
		for (int i = 0; i < hmKeys.length; i++) {
			String key = (String) hmKeys[i];
			sb.append(key + "=" + mOptions.get(key) + ",");
		}
		sb.append("}");

		return sb.toString();
	}

	/**
	 * set JSON Object
	 * 
	 * @param json
	 *            JSONObject
	 */
	private void set(JSONObject json) {
		// Adds to the existing entries without clearing them: keys already present are overwritten
		// and the others are kept.
		Iterator<?> it = json.keys();
		while (it.hasNext()) {
			String key = (String) it.next();
			this.mOptions.put(key,getString(json, key));
		}

		// ICON 예외 처리
		if (json.has("icon")) {
			// If "icon" is not a JSON object, the exception is caught here and mIcon keeps its
			// previous value.
			try {
				JSONObject json_icon = json.getJSONObject("icon");
				this.mIcon = icon.valueOf(json_icon);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * get instance of class from JSON Object
	 * 
	 * @param json
	 *            JSONObject
	 * @return new instance of class
	 */
	public static adContent valueOf(JSONObject json) {
		// Builds a fresh instance with the same key copying and icon handling as set(JSONObject).
		adContent _content = new adContent();
		Iterator<?> it = json.keys();
		while (it.hasNext()) {
			String key = (String) it.next();
			_content.mOptions.put(key,getString(json, key));
		}
		
		// ICON 예외 처리
		if (json.has("icon")) {
			try {
				JSONObject json_icon = json.getJSONObject("icon");
				_content.mIcon = icon.valueOf(json_icon);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return _content;
	}

	/**
	 * set data with JSON string
	 * 
	 * @param strJson
	 *            string JSON
	 * @throws JSONException
	 *             JSON Exception
	 */
	public void set(String strJson) throws JSONException {
		set(new JSONObject(strJson));
	}
	

	/**
	 * get String from JSON OBJECT with key, KEY is defined in adInfo.TAGS
	 * 
	 * @param json
	 *            JSONObject
	 * @param key
	 *            KEY
	 * @return String
	 */
	private static String getString(JSONObject json, String key) {
		String value = "";
		try {
			// A missing key leaves the value as "", so a bad key never aborts the copy loop.
			value = json.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * get integer from JSON OBECT
	 * 
	 * @param json
	 *            JSONObject
	 * @param key
	 *            KEY
	 * @return integer
	 */
	private static int getInt(JSONObject json, String key) {
		String value = "";
		try {
			value = json.getString(key);
			// A non-numeric value throws NumberFormatException, which this catch does not handle.
			return Integer.valueOf(value);
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * default constructor
	 */
	public adContent() {
		super();
	}

	/**
	 * constructor for Parcelable
	 * 
	 * @param in
	 *            parcel
	 */
	private adContent(Parcel in) {
		super();
		// Must read in the same order writeToParcel writes: the map first, then the icon.
		in.readMap(this.mOptions, null);
		this.mIcon = in.readParcelable(icon.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order must match the Parcel constructor.
		dest.writeMap(this.mOptions);
		dest.writeParcelable(this.mIcon, 0);
		
	}

	/**
	 * parcel creator
	 */
	public static final Parcelable.Creator<adContent> CREATOR = new Parcelable.Creator<adContent>() {

		@Override
		public adContent createFromParcel(Parcel source) {
			return new adContent(source);
		}

		@Override
		public adContent[] newArray(int size) {
			return new adContent[size];
		}
	};
	
}
