/*
 * Holds one call-to-action icon of a video ad, built from JSON by valueOf or rebuilt from a Parcel
 * when it is passed between components.
 */
package kr.co.lanleno.dmpcontrol.main;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * <pre>
 * 동영상 광고의 Call-to-action 아이콘 정보
 * begin: 표시 시작 초 (음수는 끝에서부터), dpTime: 표시 유지 초
 * </pre>
 */
public class icon implements Parcelable {
	public int begin;
	public int dpTime;
	public boolean canAction;
	public String banner;
	public String url;

	public static icon valueOf(JSONObject json) {
		icon _icon = new icon();
		// Missing keys give 0 and the empty string; canAction is not read from JSON and stays
		// false.
		_icon.begin = json.optInt(adInfo.TAGS.BEGIN, 0);
		_icon.dpTime = json.optInt(adInfo.TAGS.DP_TIME, 0);
		_icon.banner = json.optString(adInfo.TAGS.BANNER, "");
		_icon.url = json.optString(adInfo.TAGS.URL, "");
		return _icon;
	}

	private icon() {
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them, canAction as an int with 1
	 * for true; changing one order without the other shifts every later field.
	 */
	private icon(Parcel in) {
		begin = in.readInt();
		dpTime = in.readInt();
		canAction = in.readInt() != 0;
		banner = in.readString();
		url = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(begin);
		dest.writeInt(dpTime);
		dest.writeInt(canAction ? 1 : 0);
		dest.writeString(banner);
		dest.writeString(url);
	}

	public static final Parcelable.Creator<icon> CREATOR = new Parcelable.Creator<icon>() {
		@Override
		public icon createFromParcel(Parcel source) {
			return new icon(source);
		}

		@Override
		public icon[] newArray(int size) {
			return new icon[size];
		}
	};
}
