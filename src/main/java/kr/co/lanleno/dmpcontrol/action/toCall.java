/*
 * Asks the user to confirm the phone number in the ad's "url" value and, on yes, opens the dialer
 * with it. The display view is marked busy before the dialog shows, and every way out of the
 * dialog clears that flag. Yes also fires a "logUrl2" log action first when that URL is set.
 */
package kr.co.lanleno.dmpcontrol.action;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import kr.co.lanleno.dmpcontrol.main.adContent;

public class toCall extends action
{

	public toCall(adContent _content)
	{
		super(_content);
	}//end of Constructor

	public void doAction(View view)
	{
		final String sCallNumber = getContent().get("url");
		final Context context = view.getContext();
		// Copied into final locals so the anonymous listeners can use the view and its context.
		final View v = view;
		if (getDispView() != null)
		{
			getDispView().isRunAction(true);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		builder.setTitle("전화걸기");
		String sMessage = String.format("%s\n해당 번호로 전화를 거시겠습니까?", sCallNumber);
		builder.setMessage(sMessage);
		builder.setPositiveButton("예", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				String logUrl = getContent().getLogUrl("logUrl2");
            	if(!TextUtils.isEmpty(logUrl)){
            		action actionItem = new toLog(logUrl);
            		actionItem.execute(v);
            	}
				// ACTION_DIAL only fills the number into the dialer; the user still places the
				// call. The number is not checked, so whatever "url" holds follows "tel:".
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:" + sCallNumber));
				context.startActivity(callIntent);

				if (getDispView() != null)
				{
					getDispView().isRunAction(false);
				}
			}
		});

		builder.setNegativeButton("아니오", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if (getDispView() != null)
				{
					getDispView().isRunAction(false);
				}
			}

		});
		builder.setCancelable(true);
		// Back or a tap outside clears the busy flag too
		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				if (getDispView() != null)
				{
					getDispView().isRunAction(false);
				}
			}
		});
		builder.create().show();
	}
}
