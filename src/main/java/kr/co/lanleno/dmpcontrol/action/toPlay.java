package kr.co.lanleno.dmpcontrol.action;

import android.view.View;

import kr.co.lanleno.dmpcontrol.LGUDMPActivity;
import kr.co.lanleno.dmpcontrol.PhoneManager;
import kr.co.lanleno.dmpcontrol.main.adContent;
import kr.co.lanleno.dmpcontrol.util.Utils;

public class toPlay extends action {
	public toPlay(adContent _content){
		super(_content);
	}//end of Constructor
	
	public void doAction(View view){
		PhoneManager.Debug("LOG", "toPlay doAction");
		// The video landing screen picks the URL for the network type from the content.
		Utils.executeActivity(view.getContext(), getContent(), LGUDMPActivity.LANDING_TYPES.VIDEO);
	}
}
