package com.welvelia.android.appliscope.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.Time;

import com.welvelia.android.appliscope.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a timestamp relative to the current day, using prefixes read once from string resources.
 */
public class RelativeTimeFormatter {

    private static final String logTag = RelativeTimeFormatter.class.getSimpleName();

    String todayFormat;
    String yesterdayFormat;
    String anydayFormat;

    /**
     * Created on the first getInstance call and then kept for the whole process.
     */
    public static RelativeTimeFormatter instance = null;
    
	
	// Constructeur
	private RelativeTimeFormatter(Context context){
		Resources res = context.getResources();
		todayFormat = res.getString(R.string.msg_datetime_format_today);
		yesterdayFormat = res.getString(R.string.msg_datetime_format_yesterday);
		anydayFormat = res.getString(R.string.msg_datetime_format_anyday);
	}

    /**
     * Parses a date looking like this :
     * "Tue, 10 Nov 2009 09:10:10 +0100"
     *
     * @param mDate   String containing the date
     * @return the time of the parsed date, in milliseconds
     */
    public static long parseDate(String mDate) {

		// Locale.US lets English day and month names such as "Tue" and "Nov" parse on any device
		// locale.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
		Date date = null;
		try {
			date = sdf.parse(mDate);
		} catch (ParseException pe) {
			throw new IllegalArgumentException("Unparseable date: " + mDate, pe);
		}
    	
       return date.getTime();
    }

	public static RelativeTimeFormatter getInstance(Context context){
		
		// Only the first context's resources are read; contexts passed on later calls are ignored.
		if (instance == null){
			instance = new RelativeTimeFormatter(context);
		}
		return instance;
	}
    
	
	/**
	 * Appends the hour and minutes of the given time to the given prefix.
	 */
	private static String formatWithTime(String date, long pattern){
		Date date2 = new Date(pattern);
		// The quotes make 'à' literal text, so a prefix P becomes, for example, "P à 09:10".
		SimpleDateFormat sdf = new SimpleDateFormat(" '"+'\u00E0'+"' HH:mm", Locale.FRANCE);
		String formatted = sdf.format(date2);
		StringBuilder sb = new StringBuilder();
		sb.append(date);
		sb.append(formatted);
		return sb.toString();
	}
	
	
	
	/**
	 * Gives "today" or "yesterday" plus the time, or else the full French date with the time.
	 */
	public final String format2(long time){
		//get Now date
		long now = System.currentTimeMillis();
		Time now_time = new Time();
		now_time.set(now);
		int now_day = now_time.yearDay;
		int now_year = now_time.year;
		
		
		//get received message date
		Time msg_time = new Time();
		msg_time.set(time);
		int msg_day = msg_time.yearDay;
		int msg_year = msg_time.year;

		//computes
		if ((msg_day == now_day) && (msg_year == now_year)){
			return formatWithTime(todayFormat, time);
		}
		else{
			// Adding a day and then normalizing handles month and year ends: 31 Dec 2009 becomes 1
			// Jan 2010, which matches a "now" of 1 Jan 2010.
			msg_time.monthDay = msg_time.monthDay + 1; //shift the message date by one day : if it is then today, the message is from yesterday
			// Normalizing recomputes yearDay and year from the overflowed monthDay.
			msg_time.normalize(true);
			if ( (msg_time.yearDay == now_day) && (msg_time.year == now_year)){

				return formatWithTime(yesterdayFormat, time);
			}
			else{
				// Day name, day, month, year and time, with French names.
				SimpleDateFormat sdf = new SimpleDateFormat("EEE d MMM yyyy '"+'\u00E0'+"' HH:mm", Locale.FRANCE);
				Date date = new Date(time);
				return sdf.format(date);
			}
		}
	}	
	
}
