/*
 * Turns server date strings of the form yyyy-MM-dd, optionally followed by a space and a time,
 * into display text chosen by the country of the device locale. Each formatter reads that country
 * from the activity's resources and branches on it: KR, JP and CN mostly get numeric text joined
 * with localized unit strings, TH puts the day first, and other countries get short month names
 * from getshortMonth. cal_day separately counts whole days between today and a given date. All
 * methods are static and keep no state.
 */
package obrovio.com.wyth.Option;

import android.app.Activity;
import android.content.Context;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import obrovio.com.wyth.R;

public class CalendarHelper{
	
	/**
	 * Returns the number of days from today to strDDay, whose first ten characters must be
	 * yyyy-MM-dd. An empty string returns 0, and a shorter string makes substring throw. Example:
	 * a date three days ahead gives 3.
	 */
	public static int cal_day(Context context, String strDDay)
	{
		int result = 0;
		
		if (!"".equals(strDDay)) 
		{
			strDDay = strDDay.substring(0, 10);
			String[] strarry = strDDay.split("-");
			
			
			Calendar tCalendar = Calendar.getInstance();
			int tYear = Integer.parseInt(strarry[0]);
			int tMonth = Integer.parseInt(strarry[1]);
			int tDay = Integer.parseInt(strarry[2]);
			
			GregorianCalendar today = new GregorianCalendar(); 
			Calendar dCalendar = Calendar.getInstance();
			
			
			// Only year, month and day are set, so each calendar keeps the time of day its
			// getInstance call captured, and those time parts largely cancel in the subtraction.
			tCalendar.set(today.get(Calendar.YEAR),today.get(Calendar.MONTH),today.get(Calendar.DAY_OF_MONTH)); 
			// Calendar months are zero-based, so the parsed month 1 through 12 is shifted down by
			// one.
			dCalendar.set(tYear, tMonth - 1, tDay); 
			
			
			long todayMillis = tCalendar.getTimeInMillis();
			long dDayMillis = dCalendar.getTimeInMillis(); 
			
			// Integer division by the milliseconds in a day truncates toward zero, so any fraction
			// of a day is dropped.
			long days = (dDayMillis-todayMillis)/(86400*1000); 
			
			result = (int) days;
		}
		return result;
	}
	
	
	/**
	 * Builds a date-and-hour label from separate string parts. Wherever getshortMonth is used,
	 * month must parse as 1 through 12, or parsing or indexing throws.
	 */
	public static String getCalender(String year, String month, String day, int hour, Activity activity){
		String result = "";
		Locale l = activity.getResources().getConfiguration().locale ;
		String country = l.getCountry();
		String yeart = activity.getString(R.string.year);
		String montht = activity.getString(R.string.month);
		String dayt = activity.getString(R.string.day_hour);
		String time = activity.getString(R.string.time);
		
		
		// KR, JP and CN reduce hours above 12 by 12 and add no AM or PM marker, so 15 and 3 both
		// print as 3, and hour 0 stays 0.
		if(country.equals("KR") || country.equals("JP") || country.equals("CN")){
			if(hour >12){
				hour = hour-12;
			}
			
			result = year+yeart+ " " + month+montht + " " + day+dayt + hour + time;
		}
		else if(country.equals("TH")){
			String AMPM = "";
			// Example for TH: hour 13 gives 1PM, hour 12 becomes 0 and then 12PM, and hour 0 gives
			// 12AM.
			if(hour >=12){
				hour = hour-12;
				AMPM="PM";
			}
			else {
				AMPM="AM";
			}
			// 12-hour clock: noon is 12PM and midnight 12AM
			if(hour == 0){
				hour = 12;
			}
			
			result = day + " " + 
					getshortMonth(Integer.parseInt(month))+ " " + 
					year + " " + 
					hour + AMPM;
		}
		else{
			// Other countries also fold hours above 12 without a marker and append :00, so 14
			// prints as 2:00.
			if(hour >12){
				hour = hour-12;
				
			}
			result =  getshortMonth(Integer.parseInt(month)) + 
					"." + 
					day + 
					"." + 
					year + " "+
					dayt + 
					hour + ":00" ;
		}
		
		return result;
	}
	
	/**
	 * Formats a start-to-end range from two yyyy-MM-dd strings. Each may be followed by a space
	 * and a time, which is discarded. The end part omits the year in every branch.
	 */
	public static String getConcertDate(Activity activity, String startDate, String endDate){

		String array1[] = startDate.split(" ");    
		String array2[] = endDate.split(" ");
		String array3[] = array1[0].split("-");
		String array4[] = array2[0].split("-");
		String result = "";
		Locale l = activity.getResources().getConfiguration().locale ;
		String country = l.getCountry();
		String year = activity.getString(R.string.year);
		String month = activity.getString(R.string.month);
		String day = activity.getString(R.string.day);
		String time = activity.getString(R.string.time);
		
		if(array3.length >= 2)
		{
			if(country.equals("KR") || country.equals("JP") || country.equals("CN"))
			{
				result = array3[0] + year +  array3[1] + month + array3[2]+ day+ " ~ " + array4[1] + month + array4[2]+ day ;
			}
			else if(country.equals("TH")){
				result = array3[2] + " " + getshortMonth(Integer.parseInt(array3[1])) + " " + array3[0] + " ~ " 
						+ array4[2] + " " + getshortMonth(Integer.parseInt(array4[1])); 
			}
			else {
				result = getshortMonth(Integer.parseInt(array3[1])) + "." + array3[2] + "." + array3[0] +" ~ " + getshortMonth(Integer.parseInt(array4[1])) +"." + array4[2]; 
			}
		}
		return result;
	}

	
	/**
	 * Reformats one yyyy-MM-dd string. KR, JP and CN keep year.month.day with dots. TH gives day,
	 * short month, then year. Others give shortMonth.day.year.
	 */
	public static String getDate(Activity activity, String date){
		String array1[] = date.split("-");    

		String result = "";
		Locale l = activity.getResources().getConfiguration().locale ;
		String country = l.getCountry();
		
		
		if(array1.length >= 2)
		{
			if(country.equals("KR") || country.equals("JP") || country.equals("CN"))
			{
				result = array1[0] + "." + array1[1] + "." + array1[2];
			}
			else if(country.equals("TH")){
				result = array1[2] + " " + getshortMonth(Integer.parseInt(array1[1])) + " " + array1[0];
			}
			else {
				result = getshortMonth(Integer.parseInt(array1[1])) + "." + array1[2] + "." + array1[0] ; 
			}
		}
		return result;
	}
	/**
	 * Expects yyyy-MM-dd, a space, then HH:mm. Without a space, reading the time part throws.
	 * Minutes are ignored, and the hour becomes a 12-hour value with AM or PM: 00 gives 12AM and
	 * 15 gives 3PM.
	 */
	public static String getDateDetail(Activity activity, String dateTime){
		String array0[] = dateTime.split(" ");
		String array1[] = array0[0].split("-");    
		String array2[] = array0[1].split(":");

		String result = "";
		Locale l = activity.getResources().getConfiguration().locale ;
		String country = l.getCountry();
		String year = activity.getString(R.string.year);
		String month = activity.getString(R.string.month);
		String day = activity.getString(R.string.day);
		String time = activity.getString(R.string.time);
		String ampm = "AM";
		int hour = Integer.parseInt(array2[0]);
		
		if(hour >= 12){
			hour -= 12;
			ampm = "PM";
		}
		// 12-hour clock: noon is 12PM and midnight 12AM
		if(hour == 0){
			hour = 12;
		}
		
		if(array1.length >= 2)
		{
			if(country.equals("KR")) // 한국
			{
				result = array1[1] + month +  array1[2] + day + " " + hour + ampm;
			}
			else if(country.equals("JP") || country.equals("CN")) // 일본,중국
			{
				result = array1[1] + month + array1[2]+ day + hour + time;
			}
			else if(l.getLanguage().equals("en")){ // 영어
				result = getshortMonth(Integer.parseInt(array1[1])) + "." + array1[2] + "  " + hour + ampm; 
			} 
			else if(country.equals("TH")){ // 태국
				result = array1[2] + " " + getshortMonth(Integer.parseInt(array1[1])) + "  " + hour + ampm; 
			}
			else {
				result = getshortMonth(Integer.parseInt(array1[1])) + array1[2] + "  " + hour + ampm;
			}
		}
		return result;
	}
	
	/**
	 * Both month lookups use DateFormatSymbols for the JVM default locale, not the activity's, and
	 * take month 1 through 12. Month 0 throws, and 13 hits the trailing empty entry of the array.
	 */
	public static String getMonth(int month) {
		return new DateFormatSymbols().getMonths()[month - 1];
	}
	
	public static String getshortMonth(int month){
		return new DateFormatSymbols().getShortMonths()[month - 1];
	}
}
