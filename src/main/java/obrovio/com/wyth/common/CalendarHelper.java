/*
 * Turns server date strings of the form yyyy-MM-dd, optionally followed by a space and an HH:mm
 * time, into display text, and counts days from today. The layout is chosen by the country of the
 * activity's configuration locale. KR, JP and CN get numeric dates with year, month and day
 * resource suffixes, TH puts the day first, and other countries start with a short month name.
 * Month names come from getshortMonth, which looks up a 1-based month in the JVM default locale's
 * DateFormatSymbols. Every method is static and no state is kept between calls.
 */
package obrovio.com.wyth.common;

import android.app.Activity;
import android.content.Context;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import obrovio.com.wyth.R;

public class CalendarHelper {

	/**
	 * Days from today until the given date. textDate starts with yyyy-MM-dd.
	 */
	public static int cal_day(Context context, String textDate){
		// Stays 0 when textDate is empty.
		int calday = 0;
		if(!"".equals(textDate)){
			// Only the first 10 characters are read, so any trailing time is ignored; a shorter
			// non-empty string throws StringIndexOutOfBoundsException.
			String[] tmpDate = textDate.substring(0, 10).split("-");
			Calendar today = Calendar.getInstance();
			int sYear = Integer.parseInt(tmpDate[0]);
			int sMonth = Integer.parseInt(tmpDate[1]);
			int sDay = Integer.parseInt(tmpDate[2]);
			
			GregorianCalendar currentTime = new GregorianCalendar();
			Calendar uploadDate = Calendar.getInstance();
			// The parsed month is moved to 0-based, as Calendar counts months. Both calendars keep
			// the time of day from their getInstance() calls.
			today.set(currentTime.get(Calendar.YEAR), currentTime.get(Calendar.MONTH), currentTime.get(Calendar.DAY_OF_MONTH));
			uploadDate.set(sYear, sMonth - 1, sDay);
			
			long todayMillis = today.getTimeInMillis();
			long uploadMillis = uploadDate.getTimeInMillis();
			// One day is 86,400,000 ms, which fits in int before widening to long.
			long oneDay = 1000 * 60 * 60 * 24;
			long diff = uploadMillis - todayMillis;
			
			// Integer division truncates toward zero, e.g. a date three days after today gives
			// 259,200,000 / 86,400,000 = 3, and a past date gives a negative count.
			calday = (int)(diff / oneDay);
		}
		return calday;
	}

	/**
	 * time is an hour of day. Values above 12 lose 12, so 15 shows as 3, while 0 and 12 pass
	 * through, except in TH, which labels noon 12PM and midnight 12AM. Outside KR, JP and CN, mon
	 * must parse to 1–12.
	 */
	public static String getCalender(String year, String mon, String day, int time, Activity act){
		String locale = act.getResources().getConfiguration().locale.getCountry();

		String year_s = act.getString(R.string.year);
		String mon_s = act.getString(R.string.month);
		String day_s = act.getString(R.string.day_hour);
		String time_s = act.getString(R.string.time);
		String str_cal = "";

		// For year 2019, mon 07, day 14 and time 15 in KR, this gives 2019, the year text, 07, the
		// month text, 14, the day_hour text, then 3 and the time text.
		if(locale.equals("KR") || locale.equals("JP") || locale.equals("CN")){
			if(time > 12)
				time = time-12;
			str_cal = year + year_s + " " + mon + mon_s+ " " + day + day_s + time + time_s;

		}else if(locale.equals("TH")){
			String time_t = null;
			// 12-hour clock: noon is 12PM and midnight 12AM
			if(time >= 12){
				time = time -12;
				time_t = (time == 0 ? 12 : time) + "PM";
			}else{
				time_t = (time == 0 ? 12 : time) + "AM";
			}
			str_cal = day + " "+ getshortMonth(Integer.parseInt(mon)) + " "  + year+  " " + time_t;
		}
		else{
			if(time > 12)
				time = time-12;

			// With an English default locale, mon "7", day "14", year "2019" and time 15 give
			// "Jul.14.2019 " plus the day_hour text and "3:00".
			str_cal = getshortMonth(Integer.parseInt(mon)) + "." + day + "." + year  + " " + day_s + time + ":00";
		}
		return str_cal;
	}

	public static String getConcertDate(Activity act, String StartDate, String EndDate){
		// Only the part before the first space is used from each argument, so times are dropped.
		String[] startDate = StartDate.split(" ");
		String[] endDate = EndDate.split(" ");

		String[] sDate = startDate[0].split("-");
		String[] eDate = endDate[0].split("-");

		String dateStr = "";
		// A start date without a dash returns an empty string; the end date must still hold month
		// and day parts.
		if(sDate.length >= 2){

			String locale = act.getResources().getConfiguration().locale.getCountry();

			String year_s = act.getString(R.string.year);
			String mon_s = act.getString(R.string.month);
			String day_s = act.getString(R.string.day);
			String time_s = act.getString(R.string.time);

			if(locale.equals("KR") || locale.equals("JP") || locale.equals("CN")){

				// Parts are copied as text, so leading zeros stay, and the end side omits its year
				// here and in the TH branch.
				dateStr =sDate[0]+year_s+sDate[1]+mon_s+sDate[2]+day_s + " ~ " + eDate[1]+mon_s+eDate[2]+day_s;

			}else if(locale.equals("TH")){

				dateStr = sDate[2] + " " + getshortMonth(Integer.parseInt(sDate[1])) + " " + sDate[0]+ " ~ " + eDate[2] + " " + getshortMonth(Integer.parseInt(eDate[1]));

			}

			else{
				// With an English default locale, 2019-07-14 to 2019-07-20 gives Jul.14.2019 ~
				// Jul.20.
				dateStr =getshortMonth(Integer.parseInt(sDate[1]))+"."+sDate[2]+"."+sDate[0]+" ~ "+
						getshortMonth(Integer.parseInt(eDate[1]))+"."+eDate[2];
			}
		}

		return dateStr;
	}

	/**
	 * date must be yyyy-MM-dd with no time part; a trailing time would stay attached to the day
	 * field.
	 */
	public static String getDate(Activity act, String date){
		String[] sDate = date.split("-");

		String locale = act.getResources().getConfiguration().locale.getCountry();

		String dateStr = "";
		if(sDate.length >= 2){

			if(locale.equals("KR") || locale.equals("JP") || locale.equals("CN")){
				// 2019-07-04 becomes 2019.07.04, with the zeros kept.
				dateStr =sDate[0] + "." + sDate[1] + "." + sDate[2];
			}
			else{
				if(locale.equals("TH")){
					dateStr = sDate[2] + " " + getshortMonth(Integer.parseInt(sDate[1])) + " " + sDate[0];
				}
				else{
					// parseInt turns "07" into 7 before the lookup, so 2019-07-04 gives
					// Jul.04.2019 with an English default locale.
					dateStr =getshortMonth(Integer.parseInt(sDate[1]))+"."+sDate[2]+"."+sDate[0];
				}

			}
		}

		return dateStr;
	}

	public static String getDateDetail(Activity act, String date){
		// date must contain a space followed by a time; without one, Dates[1] throws
		// ArrayIndexOutOfBoundsException. Minutes are read but never shown.
		String[] Dates = date.split(" ");
		String[] sDate = Dates[0].split("-");
		String[] sTime = Dates[1].split(":");
		Locale loc = act.getResources().getConfiguration().locale;
		String locale = loc.getCountry();

		String year_s = act.getString(R.string.year);
		String mon_s = act.getString(R.string.month);
		String day_s = act.getString(R.string.day);

		String time_s = act.getString(R.string.time);

		int time = Integer.parseInt(sTime[0]);
		String time_d = "AM";
		// Hours 12–23 become 12 and 1–11 with PM, hour 0 becomes 12 with AM.
		if(time >= 12){
			time 	= time - 12;
			time_d	= "PM";
		}
		if(time == 0){
			time	= 12;
		}

		String sTimeStr = "";
		if( sDate.length >= 2){

			// KR uses the AM/PM marker, so 2019-07-14 15:30 gives 07, the month text, 14, the day
			// text, a space, then 3PM. JP and CN put the time text after the hour instead.
			if(locale.equals("KR")){
				sTimeStr = sDate[1] + mon_s + sDate[2] + day_s +" "+ time +time_d;
			}

			else if(locale.equals("JP") || locale.equals("CN")){
				sTimeStr = sDate[1] + mon_s + sDate[2] + day_s + time + time_s;
			}
			else{
				// Language is checked before the TH country, so an English-language TH locale gets
				// the Jul.14 3PM form.
				if(loc.getLanguage().equals("en")){
					sTimeStr =getshortMonth(Integer.parseInt(sDate[1]))+"."+sDate[2]+"  "+time+time_d;
				}
				else if(locale.equals("TH")){
					sTimeStr = sDate[2] + " " + getshortMonth(Integer.parseInt(sDate[1])) + "  "+ time +time_d;
				}
				else{
					// The month name and the day run together here, e.g. Jul14.
					sTimeStr =getshortMonth(Integer.parseInt(sDate[1]))+sDate[2]+"  "+time+time_d;
				}
			}

		}

		return sTimeStr;
	}
	/**
	 * mon is 1-based, so 1 reads index 0, the first month name of the default locale; 0 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String getMonth(int mon){
		DateFormatSymbols sym = new DateFormatSymbols();
		return sym.getMonths()[mon-1];
	}

	/**
	 * This uses the same 1-based lookup on the short names. The default locale can differ from the
	 * configuration locale that picked the layout.
	 */
	public static String getshortMonth(int mon){
		DateFormatSymbols sym = new DateFormatSymbols();
		return sym.getShortMonths()[mon-1];
	}

}
