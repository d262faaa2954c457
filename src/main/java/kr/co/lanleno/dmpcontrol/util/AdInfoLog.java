/*
 * Keeps ad view and click counters on the device in SharedPreferences, one preference file per
 * creative id and one per uuid, and answers frequency-cap and click-limit questions from them. The
 * save methods store limits and cycles, then apply a reset. viewAd and clickAd first zero any
 * counters whose time window has passed, then increment them and stamp the current time. A
 * separate CRTVIDS file keeps a comma-joined list of every creative id saved so far, which the
 * validity, exclusion and priority queries walk. All stored dates are getToday strings, and the
 * reset logic slices them at fixed offsets.
 */
package kr.co.lanleno.dmpcontrol.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import kr.co.lanleno.dmpcontrol.PhoneManager;

public class AdInfoLog {
	
	public static final String TAG = "IllegalClickInfo";
	
	/**
	 * Results of getClickState: -1 when CLICKCNT is below bclimit or either value is missing, 0
	 * when they are equal, 1 when CLICKCNT is above.
	 */
	public static final int CLICK_UNDER_ILLEGAL  	  = -1;
	public static final int CLICK_SAME_ILLEGAL  	   =  0;
	public static final int CLICK_OVER_ILLEGAL  	  =  1;

	
	/**
	 * Serves both as the name of the shared preference file and as the single key inside it; the
	 * value looks like "a,b,c".
	 */
	public static final String CRTVID_LIST = "CRTVIDS";

	public static final String CRTV_SEPERATOR = ",";
	
	/**
	 * Keys inside each per-id preference file; the DATE keys hold getToday timestamps and the CNT
	 * keys hold decimal counts stored as strings.
	 */
	public static final String VIEWDATE = "VIEWDATE";
	public static final String VIEWCNT = "VIEWCNT";
	public static final String CLICKDATE = "CLICKDATE";
	public static final String CLICKCNT = "CLICKCNT";
	
	// uuid:유효노출,유효클릭
	public static void saveIllegalClickInfo(Context c, String uuid, String illegalclick, String belimit, String bclimit) {
		
		// The uuid file holds belimit, bclimit, the period illegalclick in seconds, and the
		// VIEWCNT/CLICKCNT counters with their dates.
		SharedPreferences sPref = c.getSharedPreferences(uuid, Activity.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sPref.edit();
		editor.putString("belimit", belimit);
		editor.putString("bclimit", bclimit);
		editor.putString("illegalclick", illegalclick);
		// commit writes synchronously, so the reset below rereads the new illegalclick period from
		// this file.
		editor.commit();
		
		// 새롭게
		resetIllegalclick(c, uuid);
	}
	
	// 제어의 기반: 리타겟팅용
	public static void saveRetargetingInfo(Context c, String crtv_id, String resetCycle, String frequency, String retargetYn) {
		
		// The id is added to the CRTVIDS list before its settings are stored, which makes it
		// visible to hasCrtvId and both list queries; saving the same id again leaves the list
		// unchanged.
		SharedPreferences sPref = c.getSharedPreferences(crtv_id, Activity.MODE_PRIVATE);
		
		// 저장된 crtv_id list에도 배분
		updateCrtvId(c,  crtv_id);
		
		SharedPreferences.Editor editor = sPref.edit();
		editor.putString("frequency", frequency);
		editor.putString("retargetYn", retargetYn);
		editor.putString("resetCycle", resetCycle);
		// resetCycle is a day count and frequency a view cap; the reset below clears both counters
		// if the last click is older than the new cycle.
		editor.commit();
		
		// 새롭게
		resetRetargeting(c, crtv_id);
	}
	
	
	/**
	 * Counts one view for the creative and one for the uuid. Retargeting counters are not reset
	 * here; their window is checked only on clicks and in saveRetargetingInfo.
	 */
	public static void viewAd(Context c, String crtv_id, String uuid) {
		
		viewAdRetargeting(c, crtv_id);
		
		// 초기화일 경우 새롭게 
		resetIllegalclick(c, uuid);
		
		// Must follow the uuid reset above: it overwrites VIEWDATE with now, so a reset run after
		// it would always see the current window and keep the count.
		viewAdIllegalClick(c, uuid);
	}
	
	public static void clickAd(Context c, String crtv_id, String uuid) {
		
		// 초기화일 경우 새롭게 
		resetRetargeting(c, crtv_id);
		
		// Runs after resetRetargeting because it stamps CLICKDATE with today, the date the reset
		// measures its day cycle from; in reverse order the difference would be 0 and nothing
		// would clear.
		clickAdRetargeting(c, crtv_id);
		
		// 초기화일 경우 새롭게 
		resetIllegalclick(c, uuid);
		
		clickAdIllegalClick(c, uuid);
	}
	
	
	
	private static void clickAdRetargeting(Context c, String crtv_id) {
		
		int retarget_click_num = 0;
		SharedPreferences sPref = c.getSharedPreferences(crtv_id, Activity.MODE_PRIVATE);
		String today = getToday();
		
		// A missing count reads as "0" and an unparseable one leaves 0, so the stored count
		// becomes 1 in either case.
		try {
			String click_cnt =  sPref.getString(CLICKCNT, "0");
			retarget_click_num = Integer.parseInt(click_cnt);
		} catch(Exception ne) {}
		
		SharedPreferences.Editor editor = sPref.edit();
		editor.putString(CLICKDATE, today);
		editor.putString(CLICKCNT, "" + (retarget_click_num+1) );
		editor.commit();
		
		PhoneManager.Debug(TAG, "[LANLENO] CrtvInfoLog:clickCrtvInfo[" + crtv_id + "] clickdate : " + today + 
		"retarget_clickcnt : " + (retarget_click_num+1));
	}
	
	
	/**
	 * Same steps as clickAdRetargeting on the uuid file, without logging; the CLICKDATE written
	 * here drives the window check in resetIllegalclick.
	 */
	private static void clickAdIllegalClick(Context c, String uuid) {
		
		int click_num = 0;
		SharedPreferences sPref = c.getSharedPreferences(uuid, Activity.MODE_PRIVATE);
		String today = getToday();
		
		try {
			String click_cnt =  sPref.getString(CLICKCNT, "0");
			click_num = Integer.parseInt(click_cnt);
		} catch(Exception ne) {}
		
		SharedPreferences.Editor editor = sPref.edit();
		editor.putString(CLICKDATE, today);
		editor.putString(CLICKCNT, "" + (click_num+1) );
		editor.commit();
		
	}
	
	
	
	/**
	 * isValidCrtvInfo and getCrtvInfo compare the VIEWCNT incremented here with the creative's
	 * frequency.
	 */
	private static void viewAdRetargeting(Context c, String crtv_id) {
		
		int view_num = 0;
		SharedPreferences sPref = c.getSharedPreferences(crtv_id, Activity.MODE_PRIVATE);
		String today = getToday();
		
		try {
			String act_cnt =  sPref.getString(VIEWCNT, "0");
			view_num = Integer.parseInt(act_cnt);
		} catch(Exception ne) {}
		
		SharedPreferences.Editor editor = sPref.edit();
		editor.putString(VIEWDATE, today);
		editor.putString(VIEWCNT, "" + (view_num+1) );
		editor.commit();
		
		PhoneManager.Debug(TAG, "[LANLENO] CrtvInfoLog:viewCrtvInfo[" + crtv_id + "] viewDate : " + today + ", viewCnt : "+(view_num+1) );
	}
	
	/**
	 * The uuid view count kept here is compared with belimit by getIllegalMaxID and
	 * getIllegalOverID.
	 */
	private static void viewAdIllegalClick(Context c, String uuid) {
		
		int view_num = 0;
		SharedPreferences sPref = c.getSharedPreferences(uuid, Activity.MODE_PRIVATE);
		String today = getToday();
		
		try {
			String act_cnt =  sPref.getString(VIEWCNT, "0");
			view_num = Integer.parseInt(act_cnt);
		} catch(Exception ne) {}
		
		SharedPreferences.Editor editor = sPref.edit();
		editor.putString(VIEWDATE, today);
		editor.putString(VIEWCNT, "" + (view_num+1) );
		editor.commit();
	}
	
	
	/**
	 * Turns the mmss tail of a getToday string into seconds past the hour, e.g. "3015" gives
	 * 30*60+15 = 1815; it needs at least four digits and throws on non-numeric text.
	 */
	private static int getCurentSecondsInHour(String MMss) {
		
		// MM
		int m = Integer.parseInt(MMss.substring(0, 2));
		int s = Integer.parseInt(MMss.substring(2, 4));
		
		int secs = m*60 + s;
		
		return secs;
	}
	
	/**
	 * Returns the largest multiple of illegalclick strictly below dest, or 0 when dest or
	 * illegalclick is 0. With
	 * illegalclick 600 and dest 1815 it returns 1800; with dest 1800 it returns 1200.
	 */
	private static int getLastPeriod(int illegalclick, int dest) {
		
		int i = 0;
		for (i=0;illegalclick > 0 && i*illegalclick < dest ; i++) ;
		
		if (i > 0) i--;
		
		return (illegalclick*i);
	}
	
	/**
	 * When no period has been saved yet, the empty default makes the overload return without
	 * touching the counters.
	 */
	private static void resetIllegalclick(Context c, String uuid) {
		
		SharedPreferences sPref = c.getSharedPreferences(uuid, Activity.MODE_PRIVATE);
		
		String illegal_click = sPref.getString("illegalclick", "");
		resetIllegalclick(c, uuid, illegal_click);
	}
	
	private static void resetIllegalclick(Context c, String uuid, String illegalclick) {
		
		if (illegalclick == null || illegalclick.length() == 0) return;
		
		// A counter resets when its stored time differs from now in the first ten characters (date
		// and hour), or when a period boundary within the same hour lies strictly after the stored
		// time.
		String current = getToday();
		
		// 마지막 광고노출시간 비교 :  VIEWDATE: date,mmss
		SharedPreferences sPref = c.getSharedPreferences(uuid, Activity.MODE_PRIVATE);
		String last_view_date = sPref.getString(VIEWDATE, "");
		if (last_view_date.length() > 0) {
			
			String date = last_view_date.substring(0, 10);
			String current_date = current.substring(0, 10);
			
			// 같은 날, 같은 시간대이면 비교
			if (date.equals(current_date)) {
				
				// Example with period 600: last view at minute 5 (300 s) and now at 30:15 (1815 s)
				// gives lastPeriod 1800 > 300, so VIEWCNT resets. Last view at 31:00 (1860) and
				// now at 32:00 (1920) keeps it, since 1800 is not after 1860. At exactly 30:00 the
				// boundary used is 1200, because getLastPeriod is strict.
				int view_time = getCurentSecondsInHour(last_view_date.substring(10));
				int current_time = getCurentSecondsInHour(current.substring(10));
				
				// illegalclick must be integer text, or parseInt throws out of this method and out
				// of viewAd or clickAd.
				int period = Integer.parseInt(illegalclick);
				int lastPeriod = getLastPeriod(period, current_time);
				if (lastPeriod > view_time) {
					
					SharedPreferences.Editor editor = sPref.edit();
					editor.putString(VIEWCNT, "0");
					editor.commit();
				}
			} else {
				// 날짜 또는 시간대가 변경된 경우
				SharedPreferences.Editor editor = sPref.edit();
				editor.putString(VIEWCNT, "0");
				editor.commit();
			}
		}
		
		// 마지막 광고클릭시간 비교
		String last_click_date = sPref.getString(CLICKDATE, "");
		if (last_click_date.length() > 0) {
			
			String date = last_click_date.substring(0, 10);
			String current_date = current.substring(0, 10);
			// 같은 날, 같은 시간대이면 비교
			if (date.equals(current_date)) {
				
				// Same window rule as for views, applied to CLICKCNT and the last click time.
				int click_time = getCurentSecondsInHour(last_click_date.substring(10));
				int current_time = getCurentSecondsInHour(current.substring(10));
				
				int period = Integer.parseInt(illegalclick);
				int lastPeriod = getLastPeriod(period, current_time);
				if (lastPeriod > click_time) {
					
					SharedPreferences.Editor editor = sPref.edit();
					editor.putString(CLICKCNT, "0");
					editor.commit();
				}
			} else {
				// 날짜 또는 시간대가 변경된 경우
				SharedPreferences.Editor editor = sPref.edit();
				editor.putString(CLICKCNT, "0");
				editor.commit();
			}
		}
	}
	
	// 리타겟팅용 노출, 클릭정보 리셋: CLICKDATE기준
	private static void resetRetargeting(Context c, String crtv_id) {
		
		SharedPreferences sPref = c.getSharedPreferences(crtv_id, Activity.MODE_PRIVATE);
		String reset_cycle = sPref.getString("resetCycle", "");
		
		resetRetargeting(c, crtv_id, reset_cycle);
	}
	
	// 리타겟팅용 노출, 클릭정보 리셋: CLICKDATE기준
	private static void resetRetargeting(Context c, String crtv_id, String resetCycleStr) {
		
		if (resetCycleStr == null || resetCycleStr.length() == 0) return;
		
		SharedPreferences sPref = c.getSharedPreferences(crtv_id, Activity.MODE_PRIVATE);
		boolean bClear = false;
		int resetCycle = Integer.parseInt(resetCycleStr);
		if (resetCycle == 0) return;
		
		// CLICKDATE defaults to today, so a creative that was never clicked gives a difference of
		// 0 and is never cleared; only the yyyyMMdd part is compared.
		String today = getToday();
		String todayDate = today.substring(0, 8);
		String lastReset = sPref.getString(CLICKDATE, today);
		String lastResetDate = lastReset.substring(0, 8);
		
		// Clears only when strictly more days than resetCycle have passed: with resetCycle 3, a
		// last click four days ago gives 4 > 3 and both counts go to 0, while three days keeps
		// them.
		if (diffOfDate(todayDate, lastResetDate) > resetCycle) bClear = true;
		
		if (bClear) {
			
			SharedPreferences.Editor editor = sPref.edit();
			editor.putString(CLICKCNT, "0");
			editor.putString(VIEWCNT, "0");
			editor.commit();
		}
	}
	
	
	// 광고 노출 유효성검사
	public static boolean isValidCrtvInfo(Context c, String crtv_id) {
		
		boolean ret = false;
		
		if (hasCrtvId(c, crtv_id)) {
			
			SharedPreferences sPref = c.getSharedPreferences(crtv_id, Activity.MODE_PRIVATE);
			
			String freq =  sPref.getString("frequency", "");
			// A missing VIEWCNT counts as 0 views, so any positive frequency is not yet reached.
			String act_cnt =  sPref.getString(VIEWCNT, "0");
			
			// An empty or zero frequency means there is no cap. Otherwise the id is valid only
			// while VIEWCNT is below frequency, and a parse failure leaves it invalid.
			if (freq.length() == 0) {
				
				ret = true;
			} else {
			
			try {
					int freq_num =  Integer.parseInt(freq);
					int act_num =  Integer.parseInt(act_cnt);
					
					if (freq_num == 0 || freq_num > act_num) ret = true;
			} catch (Exception ne) {
				}
			}
		} else {
			
			// 저장된 crtv_id가 없으면 첫 광고노출할 경우임
			ret = true;
		}
		
		PhoneManager.Debug(TAG, "[LANLENO] CrtvInfoLog:isValidCrtvInfo[" + crtv_id + "] - " + ret );
		return ret;
	}
	
	
	// 해당 crtv_id 저장여부 검색
	private static boolean hasCrtvId(Context c, String crtv_id) {
		
		boolean ret = false;
		
		SharedPreferences sPref = c.getSharedPreferences(CRTVID_LIST, Activity.MODE_PRIVATE);
		String crtvids = sPref.getString(CRTVID_LIST, "");
		if (crtvids.length() > 0) {
			
			try {
				// Matches whole entries only, so "a" is not found in "ab,b".
				String[] crtvid_list = crtvids.split(CRTV_SEPERATOR);
				
				for (int i=0; i < crtvid_list.length ; i++) {
					if (crtv_id.equals(crtvid_list[i])) {
						
						ret = true;
						break;
					}
				}
			} catch (Exception ne) {
			}
		}
		
		return ret;
	}
	
	// crtv_id 정보 업데이트
	private static void updateCrtvId(Context c, String crtv_id) {
		
		SharedPreferences sPref = c.getSharedPreferences(CRTVID_LIST, Activity.MODE_PRIVATE);
		String crtvids = sPref.getString(CRTVID_LIST, "");
		
		String newCrtvids = "";
		
		// Example: stored "a,b" and id "c" rebuild "a,b" in the loop, then append ",c" to give
		// "a,b,c"; id "b" sets the result to null on the match and nothing is written.
		if (crtvids.length() == 0) {
			
			newCrtvids = crtv_id;
		} else {
			
			try {
				String[] crtv_list = crtvids.split(CRTV_SEPERATOR);
				
				// crtv_id 중복 제거
				for (int i=0; i < crtv_list.length ; i++) {
					
					if (crtv_id.equals(crtv_list[i]) ) {
						
						newCrtvids = null; break;
					} else {
						
						if (i > 0) newCrtvids += CRTV_SEPERATOR;
						newCrtvids += crtv_list[i];
					}
				}
				
				if (newCrtvids != null) {
					newCrtvids += CRTV_SEPERATOR + crtv_id;
				}
				
			} catch (Exception ne) {
			}
		}
		
		// null marks an id already in the list, so the file is written only when the list grows.
		if (newCrtvids != null) {
			
			SharedPreferences.Editor editor = sPref.edit();
			editor.putString(CRTVID_LIST, newCrtvids);
			editor.commit();
			
			PhoneManager.Debug(TAG, "[LANLENO] CrtvInfoLog:updateCrtvId(" + crtv_id + ") - " + newCrtvids);
		} else
			PhoneManager.Debug(TAG, "[LANLENO] CrtvInfoLog:updateCrtvId()- no update");
	}
	
	
	
	// 제외광고 검색
	public static String getExCrtvIDs(Context c) {
		
		// Builds a comma-joined string of the ids whose view count has reached their frequency
		// cap, as decided by isValidCrtvInfo.
		String exCrtvIds = "";
		ArrayList<CrtvInfo> exIdList = new ArrayList<CrtvInfo>();
	
		SharedPreferences sPref = c.getSharedPreferences(CRTVID_LIST, Activity.MODE_PRIVATE);
		String crtvids = sPref.getString(CRTVID_LIST, "");
		if (crtvids.length() > 0) {
			
			try {
				String[] crtvid_list = crtvids.split(CRTV_SEPERATOR);
				
				for (int i=0; i < crtvid_list.length ; i++) {
					
					if (isValidCrtvInfo(c, crtvid_list[i]) ==  false) {
						
						CrtvInfo info = getCrtvInfo(c, crtvid_list[i]);
						exIdList.add(info);
					}
				}
				
				// 노출횟수가 큰순으로 조건에 맞도록 선택
				
				if (exIdList.size() > 20) exIdList = sortViewCountDesc(exIdList);
				
				// The list is sorted by views only when more than 20 ids qualify, so up to 20 ids
				// keep their CRTVIDS order; the break after index 19 caps the output at 20 ids,
				// the most viewed when sorted.
				for (int i=0; i < exIdList.size(); i++) {
					
					if (exCrtvIds.length() != 0) exCrtvIds += CRTV_SEPERATOR;
					exCrtvIds += exIdList.get(i).getCrtvID();
					
					if (i >= 19) break;
				}
				
			} catch (Exception ne) {
			}
		}
		
		PhoneManager.Debug(TAG, "[LANLENO] CrtvInfoLog:getExCrtvIDs() - " + exCrtvIds);
		return exCrtvIds;
	}
	
	public static String getPriorityCrtvIDs(Context c) {
		
		// Selects ids with retargetYn "Y" (any case, and "Y" when unset) that are still under
		// their frequency cap, ordered by click count, at most 20.
		String priorityCrtvIDs = "";
		ArrayList<CrtvInfo> priIdList = new ArrayList<CrtvInfo>();
		
		SharedPreferences sPref = c.getSharedPreferences(CRTVID_LIST, Activity.MODE_PRIVATE);
		String crtvids = sPref.getString(CRTVID_LIST, "");
		if (crtvids.length() > 0) {
			
			try {
				String[] crtvid_list = crtvids.split(CRTV_SEPERATOR);
				
				for (int i=0; i < crtvid_list.length ; i++) {
					
					CrtvInfo info = getCrtvInfo(c, crtvid_list[i]);
					// An empty frequency parses to 0 in CrtvInfo and is treated as no cap,
					// matching isValidCrtvInfo.
					if ("Y".equalsIgnoreCase(info.getRetargetYn())
						&& (info.getFrequency() == 0 || (info.getFrequency() > info.getViewCount()))
							) {
						priIdList.add(info);
					}
				}
				
				// 클릭횟수가 큰순으로 조건에 맞도록 선택
				// 20개 미만일때도 정렬해야 함
				priIdList = sortPriorityClickCountDesc(priIdList);
				
				for (int i=0; i < priIdList.size(); i++) {
					
					if (priorityCrtvIDs.length() != 0) priorityCrtvIDs += CRTV_SEPERATOR;
					priorityCrtvIDs += priIdList.get(i).getCrtvID();
					
					if (i >= 19) break;
				}
				
			} catch (Exception ne) {
			}
		}
		
		PhoneManager.Debug(TAG, "[LANLENO] CrtvInfoLog:getPriorityCrtvIDs() - " + priorityCrtvIDs);
		return priorityCrtvIDs;
	}
	
	
	
	
	//--	b)  유효한 노출수(VIEWCNT)가 ==제어노출수 (belimit)이면 해당 이미지만 보여줌 ---
	// 결과는 uuid가 리턴된다
	public static String getIllegalMaxID(Context c, String uuid) {
		
		SharedPreferences sPref = c.getSharedPreferences(uuid, Activity.MODE_PRIVATE);

		String view_str = sPref.getString(VIEWCNT, "");
		String belimit_str = sPref.getString("belimit", "");
		
		// Returns uuid only when VIEWCNT exactly equals belimit; a missing value on either side
		// gives "".
		if (view_str.length() > 0  && belimit_str.length() > 0) {

			int view_cnt = Integer.parseInt(view_str);
			int belimit_cnt = Integer.parseInt(belimit_str);
			
			if (view_cnt == belimit_cnt) return uuid;
		}
		
		return "";
	}
	
	//--c)   유효한 노출수(VIEWCNT)가 >제어노출수 (belimit)이면 해당 이미지는 보여주면 안됨 ---
	// 결과는 uuid가 리턴된다
	public static String getIllegalOverID(Context c, String uuid) {
		
		SharedPreferences sPref = c.getSharedPreferences(uuid, Activity.MODE_PRIVATE);

		String view_str = sPref.getString(VIEWCNT, "");
		String belimit_str = sPref.getString("belimit", "");
		
		// Strictly greater than belimit, so equal and over are reported by separate methods.
		if (view_str.length() > 0  && belimit_str.length() > 0) {

			int view_cnt = Integer.parseInt(view_str);
			int belimit_cnt = Integer.parseInt(belimit_str);
			
			if (view_cnt > belimit_cnt) return uuid;
		} 
		
		return "";
	}
	
	
	//--d)  유효한 클릭수와 제어클릭수(bclimit) 비교 ---
	public static int getClickState(Context c, String uuid) {
		
		SharedPreferences sPref = c.getSharedPreferences(uuid, Activity.MODE_PRIVATE);
	
		String click_str = sPref.getString(CLICKCNT, "");
		String bclimit_str = sPref.getString("bclimit", "");
		
		// Example with bclimit 3: CLICKCNT 4 gives 1, 3 gives 0, and 2 or a missing value gives
		// -1.
		if (click_str.length() > 0  && bclimit_str.length() > 0) {

			int click_cnt = Integer.parseInt(click_str);
			int bclimit_cnt = Integer.parseInt(bclimit_str);
			
			if (click_cnt > bclimit_cnt) return AdInfoLog.CLICK_OVER_ILLEGAL;
			else if (click_cnt == bclimit_cnt) return AdInfoLog.CLICK_SAME_ILLEGAL;
		}
		
		return AdInfoLog.CLICK_UNDER_ILLEGAL;
	}
	
	
	
	private  static String getToday() {
		
         // Fourteen characters yyyyMMddkkmmss: the first 8 are the date used by resetRetargeting,
         // the first 10 add the hour for resetIllegalclick, and the last 4 are minutes and seconds
         // for getCurentSecondsInHour.
         Date today = new Date();
       	 CharSequence outDate = DateFormat.format("yyyyMMddkkmmss", today); 
       	 
       	 return outDate.toString();
	}
	
	
	/**
	 * Returns whole days from begin to end, negative if end is earlier, and 0 for null,
	 * wrong-length or unparseable input; integer division drops any partial day.
	 */
	private static int diffOfDate(String end, String begin) {
		
		if (end == null || begin == null || end.length() != 8 || begin.length() != 8) return 0;
		
		int diff = 0;
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

        try {

            Date endDate =format.parse(end);
            Date beginDate =format.parse(begin);
            long diffDays = (endDate.getTime() - beginDate.getTime()) / (24 * 60 * 60 * 1000);

            diff = (int) diffDays;
        } catch (Exception e) {
        }

        return diff;
	}
	
	
	/**
	 * Insertion sort into a new list, descending by view count: each item goes before the first
	 * entry whose count is less than or equal to its own, so ties come out in reverse input order,
	 * e.g. 3, 5a, 5b becomes 5b, 5a, 3. The list must be non-empty because of get(0); getExCrtvIDs
	 * calls it only with more than 20 items.
	 */
	private static ArrayList<CrtvInfo> sortViewCountDesc(ArrayList<CrtvInfo> list) {
		
		ArrayList<CrtvInfo> newList = new ArrayList<CrtvInfo>();
		
		newList.add(list.get(0));
	
		for (int i=1 ; i<list.size(); i++) {
			
			CrtvInfo info = list.get(i);
			
			int j = 0;
			for (j=0; j<newList.size();j++) {
				
				int actCount 	= info.getViewCount();
				int jActCount 	= newList.get(j).getViewCount();
				
				if (jActCount <= actCount)  {
					
					break;
				}
			}
			
			newList.add(j, info);
		}
		
		return newList;
	}
	
	
	/**
	 * Same insertion order as sortViewCountDesc, keyed on click count; an empty input throws
	 * IndexOutOfBoundsException at get(0), and the caller's catch then returns an empty string.
	 */
	private static ArrayList<CrtvInfo> sortPriorityClickCountDesc(ArrayList<CrtvInfo> list) {
		
		ArrayList<CrtvInfo> newList = new ArrayList<CrtvInfo>();
		
		newList.add(list.get(0));
	
		for (int i=1 ; i<list.size(); i++) {
			
			CrtvInfo info = list.get(i);
			
			int j = 0;
			for (j=0; j<newList.size();j++) {
				
				int retargetClickCount 		= info.getRetargetClickCount();
				int jRetargetClickCount 	= newList.get(j).getRetargetClickCount();
				
				if (jRetargetClickCount <= retargetClickCount)  {
					
					break;
				}
			}
			
			newList.add(j, info);
		}
		
		return newList;
	}
	
	
	private static CrtvInfo getCrtvInfo(Context c, String crtv_id) {
		
		CrtvInfo info = new CrtvInfo();
		
		SharedPreferences sPref = c.getSharedPreferences(crtv_id, Activity.MODE_PRIVATE);
		
		// Defaults for unset keys: no frequency (parsed as 0, uncapped), zero counts, retargetYn
		// "Y" and resetCycle 0.
		String frequency =  sPref.getString("frequency", "");
		String view_cnt = sPref.getString(VIEWCNT, "0");
		String click_cnt = sPref.getString(CLICKCNT, "0");
		String retargetYn = sPref.getString("retargetYn", "Y");
		String resetCycle = sPref.getString("resetCycle", "0");
		
		info.setCrtvID(crtv_id);
		info.setFrequency(frequency);
		info.setViewCount(view_cnt);
		info.setRetargetClickCount(click_cnt);
		info.setRetargetYn(retargetYn);
		info.setResetCycle(resetCycle);
		
		return info;
	}
	
	
	/**
	 * Holds one creative's stored values as parsed fields; the setters take the stored strings and
	 * keep 0 for anything that does not parse.
	 */
	public static class CrtvInfo {
		
		String  crtvID;
		int 	frequency;		// 0=무한대
		int 	view_cnt;
		int 	click_cnt;
		String 	retargetYn;
		int 	resetCycle;		// 0=무한대
		
		void setCrtvID(String id) 			{ crtvID = id;}
		void setFrequency(String data) 		{ frequency = stringToInteger(data);}
		void setViewCount(String data) 		{ view_cnt = stringToInteger(data);}
		void setRetargetClickCount(String data) 	{ click_cnt = stringToInteger(data);}
		void setRetargetYn(String retarget_yn) 	{ retargetYn = retarget_yn;}
		void setResetCycle(String data) 	{ resetCycle = stringToInteger(data);}

		String getCrtvID() 					{ return crtvID; }
		int getFrequency() 			{ return frequency; }
		int getViewCount() 			{ return view_cnt; }
		int getRetargetClickCount() 		{ return click_cnt; }
		String getRetargetYn() 				{ return retargetYn; }
		int getResetCycle() 				{ return resetCycle; }
		
		/**
		 * Integer.parseInt throws NumberFormatException for null, "" or text like "abc"; the catch
		 * turns each of these into 0.
		 */
		private int stringToInteger(String str) {
			
			int ret = 0;
			
			try {
				ret = Integer.parseInt(str);
			} catch(Exception ne) {}
			
			return ret;
		}
		
	}
	
}
