/*
 * Keeps the signed-in user's profile, login, ticket, language, popup and gallery settings in a
 * private SharedPreferences file, mirrored in fields. The constructor loads every value once. Each
 * field setter turns null, empty or the text "null" into an empty string, writes it through the
 * shared editor, updates the field and commits synchronously, so getters return cached values
 * without rereading storage. Four getters fall back to the app's default preferences when the
 * cached value is empty. The GCM token lives apart, in a separate preferences file.
 */
package obrovio.com.wyth.Pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import obrovio.com.wyth.Network.request.LoginRequest;

public class ProfileDBHelper {

	/**
	 * preferences is the private profile file, and loginPrefs is the app's default preferences,
	 * used only as a fallback. editor is created once and shared by the setters, setValue and
	 * reset.
	 */
	SharedPreferences preferences;
	private final SharedPreferences loginPrefs;
	SharedPreferences.Editor editor;

	String nickname;
	String email;
	String regid;
	String profile_img;
	String profile_img_type;
	String auth_key;
	String login_type;
	String id;
	private String ticketNo;
	private String ticketType;
	String auth_id;
	String arn;
	String language;
	String languageCode;
	String locale;
	private String popup_use;
	private String popup_url;
	private String popup_type;
	private String exogallery_use;
	private String exogallery_url;

	public enum Key {

		/**
		 * PREF_NAME is the name of the preferences file, not a key inside it.
		 */
		PREF_NAME("profile"),

		NICKNAME ("nickname"),
		EMAIL ("email"),
		REGID ("regid"),
		ARN ("arn"),
		PROFILE_IMG ("profile_img"),
		PROFILE_IMG_TYPE ("profile_img_type"),
		AUTH_KEY ("auth_key"),
		LOGIN_TYPE ("login_type"),
		ID ("id"),
		AUTH_ID ("auth_id"),
		TICKET_NO ("ticketNo"),
		TICKET_TYPE("ticketType"),
		POPUP_USE("popup_use"),
		POPUP_URL("popup_url"),
		POPUP_TYPE("popup_type"),
		EXOGALLERY_USE("exogallery_use"),
		EXOGALLERY_URL("exogallery_url")
		;

		String key;

		Key(String key) {
			this.key = key;
		}

		public String key() {
			return key;
		}
	}

	public ProfileDBHelper(Context context) {
		// Mode 0 is Context.MODE_PRIVATE.
		preferences = context.getSharedPreferences(Key.PREF_NAME.key(), 0);
		loginPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		editor = preferences.edit();

		nickname = preferences.getString(Key.NICKNAME.key(), "");
		email = preferences.getString (Key.EMAIL.key(), "");
		regid = preferences.getString(Key.REGID.key(), "");
		profile_img = preferences.getString(Key.PROFILE_IMG.key(), "");
		profile_img_type = preferences.getString(Key.PROFILE_IMG_TYPE.key(), "");
		auth_key = preferences.getString(Key.AUTH_KEY.key(), "");
		login_type = preferences.getString(Key.LOGIN_TYPE.key(), "");
		id = preferences.getString(Key.ID.key(), "");
		// Ticket number and type are read and written under the literal keys ticket_no and
		// ticket_type. Language, languageCode and locale also use literal keys and have no Key
		// constant.
		ticketNo = preferences.getString("ticket_no", "");
		ticketType = preferences.getString("ticket_type", "");
		auth_id = preferences.getString(Key.AUTH_ID.key(), "");
		arn = preferences.getString (Key.ARN.key(), "");
		language = preferences.getString("language", "");
		languageCode = preferences.getString("languageCode", "");
		locale = preferences.getString("locale", "");
		// The popup and gallery flags default to "0" when never stored; every other value defaults
		// to an empty string.
		popup_use = preferences.getString(Key.POPUP_USE.key(), "0");
		popup_url = preferences.getString(Key.POPUP_URL.key(), "");
		popup_type = preferences.getString(Key.POPUP_TYPE.key(), "");
		exogallery_use = preferences.getString(Key.EXOGALLERY_USE.key(), "0");
		exogallery_url = preferences.getString(Key.EXOGALLERY_URL.key(), "");
	}

	public String getNickname() {
		return nickname.isEmpty() ? loginPrefs.getString("userName", "") : nickname;
	}


	public String getEmail() {
		return email.isEmpty() ? loginPrefs.getString("userEmail", "") : email;
	}
	public String getRegid() {
		return regid;
	}



	public String getProfile_img() {
		return profile_img;
	}

	public String getProfile_img_type() {
		return profile_img_type;
	}


	/** Here and in getId, getNickname and getEmail: this store's value, else the program login's. */
	public String getAuth_key() {
		return auth_key.isEmpty() ? loginPrefs.getString("authKey", "") : auth_key;
	}

	public String getLogin_type() {
		return login_type;
	}

	public String getId() {
		return id.isEmpty() ? loginPrefs.getString("smId", "") : id;
	}

	public String getTicketNo() {
		return ticketNo;
	}


	public String getArn() {
		return arn;
	}

	public String getTicketType() {
		return ticketType;
	}

	public String getAuth_id() {
		return auth_id;
	}

	public String getLanguage() {
		return language;
	}
	public String getLanguageCode() {
		return languageCode;
	}
	public String getLocale() {
		return locale;
	}

	public String getPopup_use() {
		return popup_use;
	}

	public String getPopup_url() {
		return popup_url;
	}

	public String getPopup_type() {
		return popup_type;
	}

	public String getGallery_use() {
		return exogallery_use;
	}

	public String getGallery_url() {
		return exogallery_url;
	}

	/**
	 * isStringValue rejects null, "" and "null", so any of them is stored and cached as an empty
	 * string; the other setters follow the same pattern.
	 */
	public void setPopup_use(String use) {

		if (isStringValue(use) == false) {
			use = "";
		}
		editor.putString(Key.POPUP_USE.key(), use);
		popup_use = use;
		// The field is updated before the commit and whatever the commit returns, so the cache
		// holds the new value even if the write fails.
		editor.commit();

	}

	public void setPopup_url(String url) {

		if (isStringValue(url) == false) {
			url = "";
		}
		editor.putString(Key.POPUP_URL.key(), url);
		popup_url = url;
		editor.commit();

	}

	public void setPopup_type(String type) {

		if (isStringValue(type) == false) {
			type = "";
		}
		editor.putString(Key.POPUP_TYPE.key(), type);
		popup_type = type;
		editor.commit();

	}

	public void setGallery_use(String use) {

		if (isStringValue(use) == false) {
			use = "";
		}
		editor.putString(Key.EXOGALLERY_USE.key(), use);
		exogallery_use = use;
		editor.commit();
	}

	public void setGallery_url(String url) {

		if (isStringValue(url) == false) {
			url = "";
		}
		editor.putString(Key.EXOGALLERY_URL.key(), url);
		exogallery_url = url;
		editor.commit();
	}

	public void setArn(String arn) {
		if (isStringValue(arn) == false) {
			arn = "";
		}
		editor.putString (Key.ARN.key(), arn);
		this.arn = arn;
		editor.commit();
	}


	public void setAuth_id(String auth_id) {
		if (isStringValue(auth_id) == false) {
			auth_id = "";
		}
		editor.putString(Key.AUTH_ID.key(), auth_id);
		this.auth_id = auth_id;
		editor.commit();
	}


	public void setNickname(String nickname) {
		if (isStringValue(nickname) == false) {
			nickname = "";
		}
		editor.putString (Key.NICKNAME.key(), nickname);
		this.nickname = nickname;
		editor.commit();
	}

	public void setLoginType(String login_type) {
		if (isStringValue(login_type) == false) {
			login_type = "";
		}
		editor.putString (Key.LOGIN_TYPE.key(), login_type);
		this.login_type = login_type;
		editor.commit();
	}

	public void setEmail(String email) {
		if (isStringValue(email) == false) {
			email = "";
		}
		editor.putString (Key.EMAIL.key(), email);
		this.email = email;
		editor.commit();
	}

	public void setRegid(String regid) {
		if (isStringValue(regid) == false) {
			regid = "";
		}
		editor.putString (Key.REGID.key(), regid);
		this.regid = regid;
		editor.commit();
	}

	public void setProfile_img(String profile_img) {
		if (isStringValue(profile_img) == false) {
			profile_img = "";
		}
		editor.putString (Key.PROFILE_IMG.key(), profile_img);
		this.profile_img = profile_img;

		editor.commit();
	}

	public void setProfile_img_type(String profile_img_type) {
		if (isStringValue(profile_img_type) == false) {
			profile_img_type = "";
		}
		editor.putString (Key.PROFILE_IMG_TYPE.key(), profile_img_type);
		this.profile_img_type = profile_img_type;

		editor.commit();
	}



	public void setAuth_key(String auth_key) {
		if (isStringValue(auth_key) == false) {
			auth_key = "";
		}
		editor.putString (Key.AUTH_KEY.key(), auth_key);
		this.auth_key = auth_key;
		editor.commit();
	}

	public void setId(String id) {
		if (isStringValue(id) == false) {
			id = "";
		}
		editor.putString (Key.ID.key(), id);
		this.id = id;
		editor.commit();
	}

	public void setTicketNo(String ticketNo) {
		if (isStringValue(ticketNo) == false) {
			ticketNo = "";
		}
		editor.putString ("ticket_no", ticketNo);
		this.ticketNo = ticketNo;
		editor.commit();

	}

	public void setTicketType(String ticketType) {
		if (isStringValue(ticketType) == false) {
			ticketType = "";
		}
		editor.putString ("ticket_type", ticketType);
		this.ticketType = ticketType;
		editor.commit();

	}
	public void setLanguage(String language) {
		if (isStringValue(language) == false) {
			language = "";
		}
		editor.putString ("language", language);
		this.language = language;
		editor.commit();

	}


	public void setLanguageCode(String languageCode) {
		if (isStringValue(languageCode) == false) {
			languageCode = "";
		}
		editor.putString ("languageCode", languageCode);
		this.languageCode = languageCode;
		editor.commit();

	}

	public void setLocale(String locale) {
		if (isStringValue(locale) == false) {
			locale = "";
		}
		editor.putString ("locale", locale);
		this.locale = locale;
		editor.commit();

	}

	/**
	 * Writes any key but updates no cached field. A getter for that key keeps returning the old
	 * value until a new instance is constructed.
	 */
	public void setValue(String key, String value){
		if (isStringValue(value) == false) {
			value = "";
		}
		editor.putString (key, value);

		editor.commit();
	}

	/**
	 * Each setter commits on its own, so reset performs twenty separate commits. loginPrefs is
	 * left alone, so getNickname, getEmail, getAuth_key and getId can still return the login
	 * values afterwards.
	 */
	public void reset() {
		setArn ("");
		setTicketType ("");
		setTicketNo ("");
		setId ("");
		setAuth_key ("");
		setProfile_img_type ("");
		setProfile_img ("");
		setRegid ("");
		setEmail ("");
		setLoginType("");
		setNickname ("");
		setAuth_id ("");
		setLanguage("");
		setLocale("");
		setLanguageCode("");

		// These keys match the POPUP and EXOGALLERY Key strings. Because setValue leaves fields
		// alone, the assignments below bring the cache in line.
		setValue("popup_use", "0");
		setValue("popup_url", "");
		setValue("popup_type", "");

		setValue("exogallery_use", "0");
		setValue("exogallery_url", "");

		popup_use="0";
		popup_url="";
		popup_type="";

		exogallery_use="0";
		exogallery_url="";

	}

	private boolean isStringValue(String str) {
		boolean ret = true;
		// Literal-first equals calls return false for null instead of throwing, so the final null
		// test is reached and catches it.
		if("".equals(str) || "null".equals(str) || str == null) {
			ret = false;
		}
		return ret;
	}

	/**
	 * Reads the cached id and auth_id directly, so the default-preferences fallback used by getId
	 * does not count here. Both must be non-empty.
	 */
	public boolean hasLoginInfo() {
		if (!id.equals("") &&
				!auth_id.equals("")) {
			return true;
		}

		return false;
	}

	/**
	 * Copies four fields from the login response; any that is null or "null" is stored as empty.
	 */
	public void updateLoginInfo(LoginRequest response) {
		setNickname(response.nickName);
		setEmail(response.email);
		setProfile_img (response.profileImg);
		setProfile_img_type(response.profileImgType);
	}

	public boolean isNicknameValid() {
		// getNickname defaults to an empty string rather than null, so an empty value in both
		// stores yields false.
		String nickname = getNickname();
		if (nickname != null &&
				( nickname == null || !nickname.equals("") && nickname != "null")) {
			return true;
		}
		return false;
	}

	public boolean isSameRegId(String regid) {
		// Reads storage rather than the regid field; the two agree after a successful setRegid. A
		// null argument gives false.
		String storedRegid = preferences.getString(Key.REGID.key(), "");
		return storedRegid.equals(regid);
	}

	public String getGCMTocken(Context c) {
		// The token is kept in a separate private file named pref under gcmkey, so reset does not
		// clear it.
		SharedPreferences pref = c.getSharedPreferences("pref", Context.MODE_PRIVATE);
		return pref.getString("gcmkey", "");
	}

	public boolean setGCMTocken(Context c, String value) {
		SharedPreferences pref = c.getSharedPreferences("pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// The value is stored as given, without the empty-string mapping, and the return value
		// reports whether the commit succeeded.
		editor.putString("gcmkey", value);
		return editor.commit();
	}

}
