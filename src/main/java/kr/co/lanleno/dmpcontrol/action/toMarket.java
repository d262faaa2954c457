/*
 * Opens the ad's "url" with a generic view intent and leaves the choice of app to the system.
 */
package kr.co.lanleno.dmpcontrol.action;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import kr.co.lanleno.dmpcontrol.PhoneManager;
import kr.co.lanleno.dmpcontrol.main.adContent;

public class toMarket extends action
{
    private static final String TAG = "toMarket";

	public toMarket(adContent _content)
	{
		super(_content);
		PhoneManager.Debug("LOG", "toMarket");
	}//end of Constructor

	public void doAction(View view)
	{

		PhoneManager.Debug("LOG", "doAction");
		String webUrl = getContent().get("url");
		PhoneManager.Debug("LOG", "URL = "+webUrl);
		if (!TextUtils.isEmpty(webUrl))
		{
			try {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
				// NEW_TASK lets the start work when the view's context is not an activity.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				view.getContext().startActivity(i);
			}catch(Exception e)
			{
				// A URL that no app handles ends up here and is only logged.
				PhoneManager.Error(TAG,webUrl,e);
			}
		}
	}//end of doAction
}
