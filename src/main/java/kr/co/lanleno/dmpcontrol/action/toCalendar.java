/*
 * Turns an ad's "dateTime" value into a confirmation dialog and, on confirmation, into a calendar
 * event editor pre-filled from the ad content. doAction parses the date, sets the display view's
 * busy flag and shows the dialog. Each of the three ways out (confirm, cancel button, back or
 * outside tap) clears that flag again. Confirming first fires a log action for "logUrl2" when one
 * is set, then calls addToCalendar.
 */
package kr.co.lanleno.dmpcontrol.action;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kr.co.lanleno.dmpcontrol.PhoneManager;
import kr.co.lanleno.dmpcontrol.main.adContent;

public class toCalendar extends action
{
    private static final String TAG = "toCalendar";

	public toCalendar(adContent _content)
	{
		super(_content);
	}//end of Constructor

	public void doAction(View view)
	{
		final String sDateTime = getContent().get("dateTime");
		// The value must be twelve digits: four for the year, then two each for month, day, hour
		// on a 24-hour clock and minute; anything that fails to parse leaves date null.
		String sFormat = "yyyyMMddHHmm";
		final SimpleDateFormat format = new SimpleDateFormat(sFormat);
		PhoneManager.Debug(TAG, sDateTime);
		Date date = null;
		try
		{
			date = format.parse(sDateTime);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		
		// Marks the ad view as busy until the dialog is answered or cancelled; a date that does
		// not parse shows no dialog and marks nothing.
		if (getDispView() != null && date != null) {
			getDispView().isRunAction(true);
		}
		if (date != null)
		{
			final Calendar c = Calendar.getInstance();
			c.setTime(date);
			// Calendar.MONTH counts from zero, hence the +1; the text gives month, day, hour and
			// minute followed by their Korean unit words.
			String sDate = String.format("%d월 %d일 %d시 %d분", c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
					c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));

			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			builder.setTitle("일정등록");
			String sMessage = String.format("%s\n%s\n\n일정 등록하시겠습니까?", getContent().get("schTitle"), sDate);
			final Context context = view.getContext();
			builder.setMessage(sMessage);
			builder.setPositiveButton("확인", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					String logUrl = getContent().getLogUrl("logUrl2");
                	if(!TextUtils.isEmpty(logUrl)){
                		action actionItem = new toLog(logUrl);
                		actionItem.execute(view);
                	}
					// The same instant is passed as both start and end, so the event has no
					// length; the alarm value is read from "schAlarm" as an int.
					addToCalendar(context, getContent().get("schTitle"), getContent().get("schDetail"), c.getTimeInMillis(), c.getTimeInMillis(),getContent().getInt("schAlarm"));
					if (getDispView() != null)
					{
						getDispView().isRunAction(false);
					}
				}
			});

			builder.setNegativeButton("취소", new DialogInterface.OnClickListener()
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

	/**
	 * Hands the event to whichever app handles calendar event items through an edit intent, with
	 * hasAlarm always 1. Any exception, such as no app answering the intent, is printed and
	 * dropped, so the caller never learns that it failed.
	 */
	private void addToCalendar(Context ctx, String title, String desc, long dtstart, long dtend, int nSchAlarm)
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_EDIT);
			intent.setType("vnd.android.cursor.item/event");
			intent.putExtra("title", title);
			intent.putExtra("description", desc);
			intent.putExtra("beginTime", dtstart);
			intent.putExtra("endTime", dtend);
			intent.putExtra("hasAlarm", 1);
			intent.putExtra("alarmTime", nSchAlarm);
			ctx.startActivity(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

}
