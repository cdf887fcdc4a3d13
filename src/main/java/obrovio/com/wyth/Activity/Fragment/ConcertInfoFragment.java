/*
 * Home-screen fragment that shows the user's profile, the chosen artist skin, the current concert
 * schedule with a day countdown, and the light-stick registration state, and sends taps on these
 * to other screens. onCreateView inflates the layout, then loadViews binds the widgets, setValues
 * takes the three database helpers from the application and fills each section, and
 * setEventListener attaches click handling. The fill methods need both the bound widgets and the
 * helpers, so this order is required. The schedule is kept in a field set by newInstance or
 * setSchedule, and most display and click choices depend on it through hasAvailableConcert.
 * setConcertInfo picks an empty state, a gift mode or a countdown mode, and in countdown mode
 * setRegisterSeatInfo then overwrites the dates with stored ticket data when that data exists.
 */
package obrovio.com.wyth.Activity.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ssomai.android.scalablelayout.ScalableLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import obrovio.com.wyth.Activity.MainActivity;
import obrovio.com.wyth.Activity.MyProfileHistoryActivity;
import obrovio.com.wyth.Activity.SkinChoiceActivity_Re;
import obrovio.com.wyth.Activity.TicketActivity;
import obrovio.com.wyth.Activity.ToolListActivity;
import obrovio.com.wyth.WebActivity;
import obrovio.com.wyth.common.Constants;
import obrovio.com.wyth.App.WythApplication;
import obrovio.com.wyth.Network.request.ConcertScheduleRequest;
import obrovio.com.wyth.Option.CalendarHelper;
import obrovio.com.wyth.Pref.ProfileDBHelper;
import obrovio.com.wyth.Pref.SystemInfoDBHelper;
import obrovio.com.wyth.Pref.TicketDBHelper;
import obrovio.com.wyth.R;

public class ConcertInfoFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Request code used when opening the skin chooser; onActivityResult matches it to refresh the
	 * skin in the host activity.
	 */
	public static final int SKIN_SELECT_REQUEST = 18;

	/**
	 * Null until newInstance or setSchedule sets it; null gives the empty "prepare" state in
	 * setConcertInfo and makes hasAvailableConcert return false.
	 */
	ConcertScheduleRequest.Schedule schedule;
	WythApplication app;

	View rootView;

	ScalableLayout scale_root;
	CircleImageView skin_img;
	TextView nickname_text;
	CircleImageView profile_img;
	TextView starname_detail_text;
	TextView skin_text;

	ViewGroup concert_info_layout;
	TextView concert_name_text;
	TextView concert_singer_text;
	TextView country_text;
	TextView date_text;
	CircleImageView home_date_img;
	TextView d_day_text;

	CircleImageView concert_img;
	TextView concert_country_text;
	TextView mytool_insert_text;
	TextView myconcert_date_text;
	TextView remember_text;

	CircleImageView ledstick_img;
	TextView stick_connect_text;

	ProfileDBHelper profDBHelper;
	SystemInfoDBHelper systemInfoDBHelper;
	TicketDBHelper ticketDBHelper;

	/**
	 * The schedule is put straight into a field rather than an arguments Bundle, so it lasts only
	 * as long as this instance; setRetainInstance(true) in onCreateView keeps the instance across
	 * configuration changes.
	 */
	public static ConcertInfoFragment newInstance(ConcertScheduleRequest.Schedule schedule) {
		ConcertInfoFragment f = new ConcertInfoFragment();
		f.schedule = schedule;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		setRetainInstance(true);

		rootView = inflater.inflate(R.layout.fragment_concert_info,
				container, false);
		// app must be set before setValues, which pulls all three database helpers from it.
		app = (WythApplication) getActivity().getApplication();

		loadViews();
		setValues();
		setEventListener();

		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case SKIN_SELECT_REQUEST: {

				// getActivity() is cast to MainActivity, so this fragment must be hosted by
				// MainActivity; any result other than RESULT_OK leaves the skin as it was.
				if (resultCode == Activity.RESULT_OK) {
					((MainActivity) getActivity()).updateSkin();
				}
			}
			break;
		}
	}

	/**
	 * Needs a schedule whose end date starts with yyyy-MM-dd; with no schedule nothing is
	 * available. In that zero-padded form text order matches date order, so plain string
	 * comparison works. An end date equal to today still counts as available.
	 */
	public boolean hasAvailableConcert() {
		if (schedule == null) {
			return false;
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String nowDate = sdf.format(new Date());
		// Only the text before the first space is compared, so a time part after the date is
		// ignored.
		String[] endDates = schedule.getEndDate().split(" ");
		if( endDates[0].compareTo(nowDate) >= 0 ) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Redraws the concert section at once, so it must only be called after onCreateView has bound
	 * the widgets; the light-stick section also depends on the schedule and is refreshed only
	 * through setBleStickInfo.
	 */
	public void setSchedule(ConcertScheduleRequest.Schedule schedule)  {
		this.schedule = schedule;

		setConcertInfo(this.schedule);

	}
	public ConcertScheduleRequest.Schedule getSchedule() {
		return this.schedule;
	}

	/**
	 * A null or blank URL does nothing; otherwise the URL opens in WebActivity with
	 * BACK_BTN_HIDDEN set to "n".
	 */
	private void startGiftControlAcitvity(String url) {
		if (url == null || url.trim().length() == 0) {
			return;
		}

		Intent intent = new Intent(getActivity(), WebActivity.class);
		intent.putExtra(Constants.WEB_URL, url);
		intent.putExtra(Constants.BACK_BTN_HIDDEN, "n");
		startActivity(intent);
	}

	private void setGiftSetting() {

		setDateBtnImage(R.drawable.home_btn_gift);
		// The view_gift string is formatted with the artist's name to make the gift label.
		d_day_text.setText(String.format(getResources().getString(R.string.view_gift), app.getArtist().toString()));
	}

	private void setDateBtnImage(int id) {
		home_date_img.setImageDrawable(getResources().getDrawable(id));
		// The tag records which drawable is shown, so isGiftButton can later tell gift mode from
		// countdown mode without inspecting the image.
		home_date_img.setTag(id);

	}

	public boolean isGiftButton() {
		// The tag holds a boxed Integer, and the resource id is boxed for equals, so values are
		// compared; before any setDateBtnImage call the tag is null and the result is false.
		return home_date_img.getTag() != null && home_date_img.getTag().equals(R.drawable.home_btn_gift);
	}

	private void startActivity(Class<?> cls) {

		Intent i = new Intent(getActivity(), cls);
		// The argument is an Intent, so this resolves to Fragment.startActivity(Intent) and not
		// back to this overload.
		startActivity(i);
	}

	private void startActivityForResult(Class<?> cls, int request) {

		Intent i = new Intent(getActivity(), cls);
		// Same as above: the Intent argument picks Fragment's own startActivityForResult, so
		// results come back to this fragment's onActivityResult.
		startActivityForResult(i, request);
	}

	private void setEventListener() {
		profile_img.setOnClickListener(this);
		skin_img.setOnClickListener(this);
		concert_img.setOnClickListener(this);
		ledstick_img.setOnClickListener(this);
		home_date_img.setOnClickListener(this);
		nickname_text.setOnClickListener(this);
		mytool_insert_text.setOnClickListener(this);
	}

	private void loadViews() {
		scale_root = (ScalableLayout) rootView.findViewById(R.id.scale_root);

		nickname_text = (TextView) rootView.findViewById(R.id.nickname_text);
		// Only the nickname gets the sans-serif normal typeface; the other texts keep the layout's
		// fonts.
		final Typeface sansNormal = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
		nickname_text.setTypeface(sansNormal);

		profile_img = (CircleImageView) rootView.findViewById(R.id.profile_img);
		starname_detail_text = (TextView) rootView.findViewById(R.id.starname_detail_text);

		skin_img = (CircleImageView) rootView.findViewById(R.id.skin_img);
		skin_text = (TextView) rootView.findViewById(R.id.skin_text);

		concert_info_layout = (ViewGroup) rootView.findViewById(R.id.concert_info_layout);
		concert_name_text = (TextView) rootView.findViewById(R.id.concert_name_text);
		date_text = (TextView) rootView.findViewById(R.id.date_text);
		home_date_img = (CircleImageView) rootView.findViewById(R.id.home_date_img);
		d_day_text = (TextView) rootView.findViewById(R.id.d_day_text);
		remember_text = (TextView) rootView.findViewById(R.id.remember_text);
		country_text = (TextView) rootView.findViewById(R.id.country_text);
		concert_singer_text = (TextView) rootView.findViewById(R.id.concert_singer_text);
		concert_country_text = (TextView) rootView.findViewById(R.id.concert_country_text);
		concert_img = (CircleImageView) rootView.findViewById(R.id.concert_img);
		myconcert_date_text = (TextView) rootView.findViewById(R.id.myconcert_date_text);
		mytool_insert_text = (TextView) rootView.findViewById(R.id.mytool_insert_text);

		ledstick_img = (CircleImageView) rootView.findViewById(R.id.ledstick_img);
		stick_connect_text = (TextView) rootView.findViewById(R.id.stick_connect_text);
	}

	/**
	 * Each getmyStar value from 0 to 8 selects one image and label; 8 and 10 both show the suho
	 * image and label, and only 10 also sets starname_detail_text. Any other value leaves these
	 * views unchanged.
	 */
	public void setMyStarPic() {
		if (systemInfoDBHelper.getmyStar() == 10) {
			skin_img.setImageResource(R.drawable.profile_suho);
			skin_text.setText(R.string.suho);
			starname_detail_text.setText(R.string.with_text2);
		} else if (systemInfoDBHelper.getmyStar() == 0) {
			skin_text.setText(R.string.xiumin);
			skin_img.setImageResource(R.drawable.profile_xiumin);
		} else if (systemInfoDBHelper.getmyStar() == 1) {
			skin_text.setText(R.string.baekhyun);
			skin_img.setImageResource(R.drawable.profile_baekhyun);
		} else if (systemInfoDBHelper.getmyStar() == 2) {
			skin_text.setText(R.string.chanyeol);
			skin_img.setImageResource(R.drawable.profile_chanyeol);
		} else if (systemInfoDBHelper.getmyStar() == 3) {
			skin_text.setText(R.string.chen);
			skin_img.setImageResource(R.drawable.profile_chen);
		} else if (systemInfoDBHelper.getmyStar() == 4) {
			skin_text.setText(R.string.d_o);
			skin_img.setImageResource(R.drawable.profile_do);
		} else if (systemInfoDBHelper.getmyStar() == 5) {
			skin_text.setText(R.string.kai);
			skin_img.setImageResource(R.drawable.profile_kai);
		} else if (systemInfoDBHelper.getmyStar() == 6) {
			skin_text.setText(R.string.lay);
			skin_img.setImageResource(R.drawable.profile_lay);
		} else if (systemInfoDBHelper.getmyStar() == 7) {
			skin_text.setText(R.string.sehun);
			skin_img.setImageResource(R.drawable.profile_sehun);
		} else if (systemInfoDBHelper.getmyStar() == 8) {
			skin_text.setText(R.string.suho);
			skin_img.setImageResource(R.drawable.profile_suho);
		}
	}

	public void updateProfileImg() {
		Activity activity = getActivity();
		// An empty string and the literal text "null" both count as having no picture and show the
		// default image.
		if (!"".equals(profDBHelper.getProfile_img())
				&& !"null".equals(profDBHelper.getProfile_img())) {
			try {

				// .error covers URLs that fail while loading; the catch below covers paths Picasso
				// rejects before loading starts.
				Picasso.with(activity)
						.load(profDBHelper.getProfile_img())
						.error(R.drawable.oc_profile_image_default)
						.transform(new CropCircleTransformation())
						.into(profile_img);
			} catch (IllegalArgumentException e) {

				Picasso.with(activity)
						.load(R.drawable.oc_profile_image_default)
						.transform(
								new CropCircleTransformation())
						.into(profile_img);
			}
		} else {
			Picasso.with(activity).load(R.drawable.oc_profile_image_default)
					.transform(new CropCircleTransformation()).into(profile_img);
		}
	}

	public void updateName() {

		// An empty nickname falls back to showing the email address.
		if ("".equals(profDBHelper.getNickname())) {
			nickname_text.setText(profDBHelper.getEmail());
		} else
			nickname_text.setText(profDBHelper.getNickname());
	}

	private void setValues() {
		// The helpers are assigned before the update calls below because each of them reads from
		// these fields.
		profDBHelper = app.getProfileDBHelper();
		systemInfoDBHelper = app.getSystemInfoDBHelper();
		ticketDBHelper = app.getTicketDBHelper();

		updateProfileImg();
		updateName();
		setMyStarPic();

		setConcertInfo(this.schedule);

		setBleStickInfo();
	}

	/**
	 * Gift mode shows the subtitle, the full date range and the gift button with the default
	 * concert image; it neither calls setRegisterSeatInfo nor changes the visibility of
	 * concert_info_layout or remember_text.
	 */
	private void setGiftMode() {
		concert_name_text.setText(schedule.getSubTitle());
		date_text.setText(concert_term_string());
		setGiftSetting();

		concert_img.setImageResource(R.drawable.home_btn_concert_register_normal);

		country_text.setVisibility(View.VISIBLE);
		country_text.setText(schedule.getArea() + " , " + schedule.getCountry());
		concert_country_text.setText(schedule.getArea());
	}
	/**
	 * Builds "year.month.day~month.day" from the start and end dates. The end year is dropped, so
	 * a range across a year end reads ambiguously. Any parse failure returns an empty string.
	 */
	private String concert_term_string() {
		String term_date;
		try {
			String startdate = schedule.getStartDate();
			String enddate = schedule.getEndDate();

			String[] start = startdate.split(" ");
			String[] end = enddate.split(" ");

			// A date with fewer than three dash-separated parts throws an index exception here,
			// and a null date throws earlier; both are caught below.
			String[] start_date = start[0].split("-");
			String[] end_date = end[0].split("-");

			term_date = start_date[0] + "." + start_date[1] + "." + start_date[2] + "~" + end_date[1] + "." + end_date[2];
		} catch (Exception e) {
			e.printStackTrace();
			term_date = "";
		}

		return term_date;
	}

	/**
	 * Called from setValues and from setSchedule, so it may run again on a fragment that is
	 * already filled, and every text it sets overwrites the previous value.
	 */
	private synchronized void setConcertInfo(ConcertScheduleRequest.Schedule schedule) {

		if (schedule == null) {
			myconcert_date_text.setText(R.string.conert_prepare);
			d_day_text.setText("Remember");

			concert_img.setImageResource(R.drawable.home_btn_concert_register_normal);
			mytool_insert_text.setText(R.string.regist_ticket);
			return;
		}
		// gift mode
		if (schedule.getGiftInfo().status == 1) {
			setGiftMode();
		} else {
			boolean findNextConcert = false;
			String concertDate = null;
			// Resetting the button image also resets its tag, so isGiftButton returns false in
			// countdown mode.
			setDateBtnImage(R.drawable.home_dday_bg);

			// Concerts are scanned in list order, and the first one dated today or later sets the
			// countdown. If none qualifies, concertDate still holds the last concert's date for
			// date_text.
			for (ConcertScheduleRequest.Concert concert : schedule.getConcerts()) {
				concertDate = concert.date.split(" ")[0];
				// The code treats 0 as the concert day and positive values as days left: 3, for
				// example, shows " - 3". A negative value lets the scan continue.
				int dday = CalendarHelper.cal_day(getActivity(), concert.date.split(" ")[0]);
				Log.e("tag", String.valueOf(dday));

				if (dday == 0) {
					d_day_text.setText(" day");
					findNextConcert = true;
					break;
				} else if (dday > 0) {
					d_day_text.setText(" - " + dday);
					findNextConcert = true;
					break;
				}
			}

			if (!findNextConcert) {
				d_day_text.setText("Remember");
				concert_info_layout.setVisibility(View.GONE);
				remember_text.setVisibility(View.VISIBLE);
				remember_text.setText(String.format("Remember %s", schedule.getSubTitle()));
			} else {
				concert_info_layout.setVisibility(View.VISIBLE);
				remember_text.setVisibility(View.GONE);
			}

			concert_name_text.setText(schedule.getSubTitle());
			// If the concert list is empty, the loop never runs and concertDate is still null
			// here.
			date_text.setText(CalendarHelper.getDate(getActivity(), concertDate));
			country_text.setText(schedule.getArea() + " , " + schedule.getCountry());
			concert_singer_text.setText("EXO");
			concert_country_text.setText(schedule.getArea());

			country_text.setVisibility(View.VISIBLE);

			mytool_insert_text.setText(R.string.conert_prepare);

			// Runs last so that its ticket-based dates, countdown and visibility replace those set
			// above.
			setRegisterSeatInfo();
		}
	}

	/**
	 * Returns early when the fragment is detached. With an available concert and stored ticket
	 * data the dates come from the ticket; otherwise they come from
	 * app.getNearestConcert(schedule), which then needs a non-null schedule.
	 */
	public void setRegisterSeatInfo() {
		if (getActivity() == null) {
			return;
		}
		TicketDBHelper ticket = app.getTicketDBHelper();

		if (hasAvailableConcert() && ticket.hasConcertInf()) {

			myconcert_date_text.setText(CalendarHelper.getDateDetail(getActivity(), ticket
					.getDate()));
			mytool_insert_text.setText(R.string.conert_prepare);

			date_text.setText(CalendarHelper.getDate(getActivity(), ticket
					.getDate().split(" ")[0]));
			int dday = CalendarHelper.cal_day(getActivity(), ticket
					.getDate().split(" ")[0]);

			// A negative ticket countdown leaves d_day_text as setConcertInfo set it, while the
			// layout is still made visible.
			if (dday == 0) {
				d_day_text.setText(" day");
			} else if (dday > 0)
				d_day_text.setText(" - " + dday);

			concert_info_layout.setVisibility(View.VISIBLE);
			remember_text.setVisibility(View.GONE);

		} else {
			myconcert_date_text.setText(R.string.conert_prepare);
			mytool_insert_text.setText(R.string.regist_ticket);

			date_text.setText(CalendarHelper.getDate(getActivity(), app.getNearestConcert(schedule).date.split(" ")[0]));
			int dday = CalendarHelper.cal_day(getActivity(), app.getNearestConcert(schedule).date.split(" ")[0]);
			// Same mapping as in setConcertInfo: 0 shows " day", 5 shows " - 5", and a past date
			// switches to the "Remember" view.
			if (dday == 0) {
				d_day_text.setText(" day");

				concert_info_layout.setVisibility(View.VISIBLE);
				remember_text.setVisibility(View.GONE);
			} else if (dday > 0) {
				d_day_text.setText(" - " + dday);

				concert_info_layout.setVisibility(View.VISIBLE);
				remember_text.setVisibility(View.GONE);

			} else {
				d_day_text.setText("Remember");
				concert_info_layout.setVisibility(View.GONE);
				remember_text.setVisibility(View.VISIBLE);
				remember_text.setText(String.format("Remember %s", schedule.getSubTitle()));
			}

		}
		// The schedule icon is shown only when the concert is available, an icon exists and ticket
		// data is stored; in every other case the default register image is used.
		if (hasAvailableConcert() && schedule.getIcon() != null && ticket.hasConcertInf()) {
			try {
				Picasso.with(getActivity()).load(schedule.getIcon())
						.error(R.drawable.home_btn_concert_register_normal)
						.into(concert_img);
			} catch (Exception e) {
				Picasso.with(getActivity()).load(R.drawable.home_btn_concert_register_normal).into(concert_img);
			}
		} else {
			concert_img.setImageResource(R.drawable.home_btn_concert_register_normal);
		}
	}

	public void setBleStickInfo() {
		// With no registered sticks or no available concert, the section shows the unconnected
		// image and text and skips the duplicate cleanup.
		if (systemInfoDBHelper.getRegisteredBleCount() == 0 || !hasAvailableConcert()) {
			ledstick_img.setImageResource(R.drawable.home_btn_lightstick_normal);
			stick_connect_text.setText(R.string.ble_connect_0);
			return;
		}
		// These local copies are read before cleanup, so each comparison below uses the values as
		// first stored.
		String ble_address1 = systemInfoDBHelper.getBle_address1();
		String ble_address2 = systemInfoDBHelper.getBle_address2();
		String ble_address3 = systemInfoDBHelper.getBle_address3();

		// drop duplicate stick registrations
		if (!"".equals(ble_address1)) {
			if (ble_address1.equals(ble_address2)) {
				systemInfoDBHelper.setBle_address2("");
				systemInfoDBHelper.setBle_name2("");
			}
			if (ble_address1.equals(ble_address3)) {
				systemInfoDBHelper.setBle_address3("");
				systemInfoDBHelper.setBle_name3("");
			}
		}
		if (!"".equals(ble_address2)) {
			if (ble_address2.equals(ble_address3)) {
				systemInfoDBHelper.setBle_address3("");
				systemInfoDBHelper.setBle_name3("");
			}
		}

		// The display reads the helper again, so it sees the cleared slots; the pressed image
		// depends only on slot 1, and the last non-empty slot in order sets the text.
		if (!"".equals(systemInfoDBHelper.getBle_address1())) {
			ledstick_img.setImageResource(R.drawable.home_btn_lightstick_press);
			stick_connect_text.setText(R.string.ble_connect_1);
		}
		if (!"".equals(systemInfoDBHelper.getBle_address2())) {
			stick_connect_text.setText(R.string.ble_connect_2);
		}
		if (!"".equals(systemInfoDBHelper.getBle_address3())) {
			stick_connect_text.setText(R.string.ble_connect_3);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.header_profile_img:
				startActivity(MyProfileHistoryActivity.class);
				break;
			case R.id.nickname_text:
				// Opens the profile screen with request code 1, which onActivityResult does not
				// act on.
				Intent intent = new Intent(getActivity(),
						MyProfileHistoryActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.profile_img:
				startActivity(MyProfileHistoryActivity.class);
				break;
			case R.id.skin_img:
				startActivityForResult(SkinChoiceActivity_Re.class, SKIN_SELECT_REQUEST);
				break;
			case R.id.home_date_img:
				// Acts only while the gift image is shown; in countdown mode a tap does nothing.
				if(isGiftButton()){
					startGiftControlAcitvity(schedule.getGiftInfo().url);
				}
				break;
			case R.id.concert_img:
			case R.id.mytool_insert_text:

				// Opens the ticket screen only while the schedule's end date has not passed,
				// passing the schedule and concert sequence numbers held by MainActivity.
				if (hasAvailableConcert()) {
					MainActivity activity = (MainActivity) getActivity();
					Intent i = new Intent(activity, TicketActivity.class);
					i.putExtra("schedule_seq", activity.getCurrentScheduleSeq());
					i.putExtra("concert_seq", activity.getCurrentConcertSeq());
					startActivity(i);
				}

				break;
			case R.id.ledstick_img:
				// The tool list opens only while a concert is available, the same condition that
				// enables the light-stick section.
				if (hasAvailableConcert()) {
					startActivity(ToolListActivity.class);
				}
				break;
			default:
				break;
		}
	}
}
