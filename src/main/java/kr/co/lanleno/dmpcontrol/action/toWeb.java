/*
 * Opens the ad's web landing through Utils.executeActivity with the WEB landing type when "url" is
 * set. The URL is only checked here; the whole content object, not the URL alone, is passed on.
 */
package kr.co.lanleno.dmpcontrol.action;

import android.text.TextUtils;
import android.view.View;

import kr.co.lanleno.dmpcontrol.LGUDMPActivity;
import kr.co.lanleno.dmpcontrol.PhoneManager;
import kr.co.lanleno.dmpcontrol.main.adContent;
import kr.co.lanleno.dmpcontrol.util.Utils;

public class toWeb extends action {	
	public toWeb(adContent _content){
		super(_content);
	}//end of Constructor
	
	public void doAction(View view){
		PhoneManager.Debug("LOG", "toWeb doAction");
		String webUrl =  getContent().get("url");
		PhoneManager.Debug("LOG", "toWeb webUrl = "+webUrl);
		if(!TextUtils.isEmpty(webUrl)){
			Utils.executeActivity(view.getContext(), getContent(), LGUDMPActivity.LANDING_TYPES.WEB);
		}
	}
}
