/*
 * Keeps app-wide settings in the private SharedPreferences file "system": an alarm flag, a login
 * flag, an anti_capture flag, up to three saved BLE devices (address, name and version each) and
 * an integer star value. The constructor reads every key once into fields, and the getters return
 * those cached fields rather than reading the file again. Each setter puts one key, commits it
 * synchronously and updates its field, so a value written through another instance is seen here
 * only once a new instance is constructed.
 */
package obrovio.com.wyth.Pref;

import android.content.Context;
import android.content.SharedPreferences;

public class SystemInfoDBHelper {
	/**
	 * One editor is shared by every setter, so each commit flushes whatever puts are pending on
	 * it, not only that setter's own key.
	 */
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	private Boolean alarm_check;
	private Boolean login_check;
	private Boolean anti_capture;
	private String ble_address1;
	private String ble_address2;
	private String ble_address3;
	private String ble_name1;
	private String ble_version1;
	private String ble_name2;
	private String ble_version2;
	private String ble_name3;
	private String ble_version3;
	/**
	 * Defaults to 10 when the "mystar" key is absent, the same value reset() writes back.
	 */
	private int myStar;

	public SystemInfoDBHelper(Context context) {
		this.preferences = context.getSharedPreferences("system", Context.MODE_PRIVATE);
		this.editor = preferences.edit();
		// The key is spelled "alram_check" both here and in setAlram_check, so the two must change
		// together; an absent key reads as true.
		this.alarm_check = preferences.getBoolean("alram_check", true); // 알림 체크확인
		this.login_check = preferences.getBoolean("login_check", false); // 자동로그인
		this.anti_capture = preferences.getBoolean("anti_capture", false); // 화면 보호
		this.ble_address1 = preferences.getString("ble_address1", "");
		this.ble_name1 = preferences.getString("ble_name1", "");
		this.ble_version1 = preferences.getString("ble_version1", "");
		this.ble_address2 = preferences.getString("ble_address2", "");
		this.ble_name2 = preferences.getString("ble_name2", "");
		this.ble_version2 = preferences.getString("ble_version2", "");
		this.ble_address3 = preferences.getString("ble_address3", "");
		this.ble_name3 = preferences.getString("ble_name3", "");
		this.ble_version3 = preferences.getString("ble_version3", "");
		this.myStar = preferences.getInt("mystar", 10);
	}

	//set값은 변경시마다 즉시 변경한다.
	public void setAlram_check(Boolean alrams){
		// putBoolean takes a primitive, so a null argument throws on unboxing before anything is
		// written or cached.
		this.editor.putBoolean("alram_check", alrams);
		this.editor.commit();
		this.alarm_check = alrams;
	}

	//사용자 로그인 유무 확인.
	public void setLogin_check(Boolean alrams){
		this.editor.putBoolean("login_check", alrams); // true or false
		this.editor.commit();
		this.login_check = alrams;
	}
	public Boolean getLogin_check() {
		return login_check;
	}
	public Boolean getAlram_check() {
		return alarm_check;
	}

	//화면 보호.
	public Boolean getAnti_capture() {
		return anti_capture;
	}
	public String getBle_address1() {
		return ble_address1;
	}

	public String getBle_address2() {
		return ble_address2;
	}

	public String getBle_address3() {
		return ble_address3;
	}

	/**
	 * Counts the non-empty saved addresses only when the first slot is filled. With address1 ""
	 * and address2 "AA:BB" it returns 0, and with address1 and address3 filled but address2 "" it
	 * returns 2. A null slot counts as filled because "".equals(null) is false.
	 */
	public int getRegisteredBleCount() {
		int count = 0;
		if("".equals(getBle_address1())){
			count = 0;
		}else{
			if(!"".equals(getBle_address1())){
				count++;
			}
			if(!"".equals(getBle_address2())){
				count++;
			}
			if(!"".equals(getBle_address3())){
				count++;
			}

		}

		return count;
	}

	public int getmyStar() {
		return myStar;
	}
	public String getBle_name1() {
		return ble_name1;
	}

	public String getBle_version1() {
		return ble_version1;
	}

	public String getBle_name2() {
		return ble_name2;
	}

	public String getBle_version2() {
		return ble_version2;
	}

	public String getBle_name3() {
		return ble_name3;
	}

	public String getBle_version3() {
		return ble_version3;
	}

	public void setBle_name1(String ble_name) {
		this.editor.putString("ble_name1", ble_name);
		this.ble_name1 = ble_name;
		this.editor.commit();
	}

	public void setBle_version1(String ble_version) {
		this.editor.putString("ble_version1", ble_version);
		this.ble_version1 = ble_version;
		this.editor.commit();
	}

	public void setBle_name2(String ble_name) {
		this.editor.putString("ble_name2", ble_name);
		this.ble_name2 = ble_name;
		this.editor.commit();
	}

	public void setBle_version2(String ble_version) {
		this.editor.putString("ble_version2", ble_version);
		this.ble_version2 = ble_version;
		this.editor.commit();
	}

	public void setBle_name3(String ble_name) {
		this.editor.putString("ble_name3", ble_name);
		this.ble_name3 = ble_name;
		this.editor.commit();
	}

	public void setBle_version3(String ble_version) {
		this.editor.putString("ble_version3", ble_version);
		this.ble_version3 = ble_version;
		this.editor.commit();
	}

	public void setmyStar(int mystar){
		this.editor.putInt("mystar", mystar);
		this.myStar = mystar;
		this.editor.commit();
	}


	public void setBle_address1(String ble_address1) {
		this.editor.putString("ble_address1", ble_address1);
		this.ble_address1 = ble_address1;
		this.editor.commit();
	}

	public void setBle_address2(String ble_address2) {
		this.editor.putString("ble_address2", ble_address2);
		this.ble_address2 = ble_address2;
		this.editor.commit();
	}

	public void setBle_address3(String ble_address3) {
		this.editor.putString("ble_address3", ble_address3);
		this.ble_address3 = ble_address3;
		this.editor.commit();
	}

	public void setAnti_capture(Boolean anti_capture) {
		// A null argument is stored as false while the field keeps the null, so getAnti_capture
		// returns null on this instance until a new instance reads false back.
		this.editor.putBoolean("anti_capture", Boolean.TRUE.equals(anti_capture));
		this.anti_capture = anti_capture;
		this.editor.commit();
	}

	/**
	 * Each call below commits on its own, so the file is rewritten once per setting; anti_capture
	 * is not among them and keeps its stored value.
	 */
	public void reset(){
		setBle_address3("");
		setBle_address2("");
		setBle_address1("");
		setmyStar(10);
		setBle_version3("");
		setBle_version2("");
		setBle_version1("");
		setBle_name3("");
		setBle_name2("");
		setBle_name1("");
		setAlram_check(true); // 알림 체크확인
		setLogin_check(false);
	}
}
