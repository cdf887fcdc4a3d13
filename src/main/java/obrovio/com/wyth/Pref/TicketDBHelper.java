/*
 * Stores the currently selected ticket in a private SharedPreferences file, "ticket" by default or
 * a caller-given name, so different names give independent stores. Construction loads most keys
 * into cached string fields, and the getters return those fields; the coordinate getters instead
 * pass the stored string through StaticHelper.dec and return its int. Setters write one key,
 * commit it and refresh the field. update() copies a SeatInfoManualRequest into the store,
 * hasConcertInf() checks the two keys that update() writes first and last, and reset() blanks most
 * keys.
 */
package obrovio.com.wyth.Pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import obrovio.com.wyth.Network.request.SeatInfoManualRequest;
import obrovio.com.wyth.Option.StaticHelper;

public class TicketDBHelper {

	/**
	 * Fixed before preferences are opened; only the two-argument constructor overwrites it, and
	 * nothing changes it afterwards.
	 */
	private String prefName = "ticket";
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	private String title;
	private String concertMainTitle;
	private String sub_title;
	private String date;
	private String stage;
	private String no;
	private String name;
	private String type;
	private String floor;
	private String zone;
	private String row;
	private String col;
	/**
	 * The coordinate fields hold the raw strings as stored; they are converted only when read, by
	 * the int getters.
	 */
	private String x2;
	private String x1;
	private String x2e;
	private String x1e;
	private String y1;
	private String y2;
	private String y2e;
	private String y1e;
	private String gx;
	private String gy;
	private String text_x;
	private String text_xe;
	private String text_y;
	private String concert_no;

	/**
	 * These three are not read by loadValues, so they are null on a fresh instance until the
	 * matching setter runs, even if the file holds values for them.
	 */
	private String company;
	private String block;
	private String status;

	private String log_seq;
	private String schedule_seq;


	private String country;
	private String concert_start_date;
	private String concert_end_date;
	private String concert_seq;

	private String img_url;
	private String seatCode;

	/**
	 * Both constructors must open preferences before calling loadValues, which reads from it and
	 * creates the shared editor.
	 */
	public TicketDBHelper(Context context) {
		this.preferences = context.getSharedPreferences(this.prefName, Context.MODE_PRIVATE);
		loadValues();
	}

	public TicketDBHelper(Context context, String prefName) {
		this.prefName = prefName;
		this.preferences = context.getSharedPreferences(this.prefName, Context.MODE_PRIVATE);
		loadValues();
	}
	
	/**
	 * Every key loaded here reads as "" when missing, never null; company, block and status are
	 * skipped and stay null.
	 */
	private void loadValues() {
		this.editor = preferences.edit();
		this.title = preferences.getString("title", ""); // 공연 이름
		this.concertMainTitle = preferences.getString("concertMainTitle", ""); // 공연 이름
		this.sub_title = preferences.getString("sub_title", ""); // 해당 내용
		this.date = preferences.getString("date", ""); //날짜 정보
		this.stage = preferences.getString("stage", ""); //공연 장소 
		this.no = preferences.getString("no", ""); //주문 번호
		this.name = preferences.getString("name", ""); // 회원 아이디
		this.type = preferences.getString("type", ""); // 구분
		this.floor = preferences.getString("floor", ""); //층 정보
		this.zone = preferences.getString("zone", ""); // 구역
		this.row = preferences.getString("row", "");
		this.col = preferences.getString("col", ""); // 열 -> 좌석번호
		this.x2 = preferences.getString("x2", ""); // 사용가능영역
		this.x1 = preferences.getString("x1", ""); // 사용가능영역
		this.x2e = preferences.getString("x2e", ""); // 좌석위치
		this.x1e = preferences.getString("x1e", ""); // 좌석위치
		this.y1 = preferences.getString("y1", ""); // 사용가능영역
		this.y2 = preferences.getString("y2", ""); // 사용가능영역
		this.y2e = preferences.getString("y2e", ""); // 좌석위치
		this.y1e = preferences.getString("y1e", ""); // 좌석위치
		
		this.gx = preferences.getString("gx", ""); // 등장 위치
		this.gy = preferences.getString("gy", ""); // 등장 위치
		
		this.text_x = preferences.getString("text_x", ""); // 등장 위치
		this.text_xe = preferences.getString("text_xe", ""); // 등장 위치
		this.text_y = preferences.getString("text_y", ""); // 등장 위치
		this.concert_no = preferences.getString("concert_no", "");
		this.log_seq = preferences.getString("log_seq", "");
		this.country = preferences.getString("country", "");
		this.seatCode = preferences.getString("seatCode", "");
		this.img_url = preferences.getString("img_url", "");
		this.concert_start_date = preferences.getString("concert_start_date", "");
		this.concert_end_date = preferences.getString("concert_end_date", "");

		this.schedule_seq = preferences.getString("schedule_seq", "");
		this.concert_seq = preferences.getString("concert_seq", "");
	}
	
	public String getTitle() {
		return title;
	}

	public String getSub_title() {
		return sub_title;
	}

	public String getDate() {
		return date;
	}

	public String getStage() {
		return stage;
	}

	public String getNo() {
		return no;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getFloor() {
		return floor;
	}

	public String getZone() {
		return zone;
	}

	public String getRow() {
		return row;
	}

	public String getCol() {
		return col;
	}

	public String getCompany() {
		return company;
	}

	public String getBlock() {
		return block;
	}

	public String getStatus() {
		return status;
	}

	public String getSeatCode() {
		return seatCode;
	}

	public String getCountry() {
		return country;
	}

	public String getLog_seq() {
		return log_seq;
	}

	public String getConcertMainTitle() {
		return concertMainTitle;
	}

	public String getImg_url() {
		return img_url;
	}

	/**
	 * Decodes on every call instead of caching the int, and an empty string left by reset() or
	 * update() is handed to StaticHelper.dec unchanged.
	 */
	public int getX2() {
		return StaticHelper.dec(x2);
	}

	public int getX1() {
		return StaticHelper.dec(x1);
	}

	public int getX2e() {
		return StaticHelper.dec(x2e);
	}

	public int getX1e() {
		return StaticHelper.dec(x1e);
	}

	public int getY1() {
		return StaticHelper.dec(y1);
	}

	public int getY2() {
		return StaticHelper.dec(y2);
	}

	public int getY2e() {
		return StaticHelper.dec(y2e);
	}

	public int getY1e() {
		return StaticHelper.dec(y1e);
	}

	public int getGx() {
		return StaticHelper.dec(gx);
	}

	public int getGy() {
		return StaticHelper.dec(gy);
	}

	public int getText_x() {
		return StaticHelper.dec(text_x);
	}

	public int getText_xe() {
		return StaticHelper.dec(text_xe);
	}

	public int getText_y() {
		return StaticHelper.dec(text_y);
	}

	/**
	 * Unlike the other identifiers, concert_no is read back as an int through the same
	 * StaticHelper.dec path as the coordinates.
	 */
	public int getConcert_no() {
		return StaticHelper.dec(concert_no);
	}

	public String getConcert_start_date() {
		return concert_start_date;
	}

	public String getConcert_end_date() {
		return concert_end_date;
	}

	/**
	 * Each setter commits at once; because the editor is shared, that commit also writes any puts
	 * left pending on it.
	 */
	public void setImg_url(String url){
		editor.putString("img_url", url);
		this.img_url = url;
		this.editor.commit();
	} // 특정 콘서트 이미지 url

	public void setTitle(String title){
		editor.putString("title", title); //공연이름
		this.title = title;
		this.editor.commit();
	}

	public void setConcertMainTitle(String concertMainTitle){
		editor.putString("concertMainTitle", concertMainTitle); //공연이름
		this.concertMainTitle = concertMainTitle;
		this.editor.commit();
	}

	public void setSub_title(String subTitle){
		editor.putString("sub_title", subTitle); //해당 내용
		this.sub_title = subTitle;
		this.editor.commit();
	}
	public void setDate(String date){
		editor.putString("date", date); //날짜 정보
		this.date = date;
		this.editor.commit();
	}
	public void setStage(String stage){
		editor.putString("stage", stage); //공연 장소
		this.stage = stage; 
		this.editor.commit();
	}
	public void setNo(String no){
		editor.putString("no", no); //주문 번호
		this.no = no;
		this.editor.commit();
	}
	public void setName(String name){
		editor.putString("name", name); //회원 아이디
		this.name = name;
		this.editor.commit();
	}
	public void setType(String type){
		editor.putString("type", type); // 타입 정보
		this.type = type; 
		this.editor.commit();
	}
	public void setFloor(String floor){
		editor.putString("floor", floor); //층 정보
		this.floor = floor; 
		this.editor.commit();
	}
	public void setZone(String zone){
		editor.putString("zone", zone); // 구역
		this.zone = zone; 
		this.editor.commit();
	}
	public void setRow(String row){
		editor.putString("row", row);
		this.row = row; 
		this.editor.commit();
	}
	public void setCol(String col){
		editor.putString("col", col); // 열 -> 좌석번호
		this.col = col; 
		this.editor.commit();
	}
	public void setX2(String x2){
		editor.putString("x2", x2); // 사용가능영역
		this.x2 = x2;
		this.editor.commit();
	}
	public void setX1(String x1){
		editor.putString("x1", x1); // 사용가능영역
		this.x1 = x1; 
		this.editor.commit();
	}
	public void setX2e(String x2e){
		editor.putString("x2e", x2e); // 좌석위치
		this.x2e = x2e; 
		this.editor.commit();
	}
	public void setX1e(String x1e){
		editor.putString("x1e", x1e); // 좌석위치
		this.x1e = x1e; 
		this.editor.commit();
	}
	public void setY1(String y1){
		editor.putString("y1", y1); // 사용가능영역
		this.y1 = y1;
		this.editor.commit();
	}
	public void setY2(String y2){
		editor.putString("y2", y2); // 사용가능영역
		this.y2 = y2;
		this.editor.commit();
	}
	public void setY2e(String y2e){
		editor.putString("y2e", y2e); // 좌석위치
		this.y2e = y2e; 
		this.editor.commit();
	}
	public void setY1e(String y1e){
		editor.putString("y1e", y1e); // 좌석위치
		this.y1e = y1e; 
		this.editor.commit();
	}
	public void setGx(String gx){
		editor.putString("gx", gx); // 등장위치
		this.gx = gx;
		this.editor.commit();
	}
	public void setGy(String gy){
		editor.putString("gy", gy); // 등장위치
		this.gy = gy;
		this.editor.commit();
	}
	public void setText_x(String text_x){
		editor.putString("text_x", text_x); // 등장위치
		this.text_x = text_x;
		this.editor.commit();
	}
	public void setText_xe(String text_xe){
		editor.putString("text_xe", text_xe); // 등장위치
		this.text_xe = text_xe;
		this.editor.commit();
	}
	public void setText_y(String text_y){
		editor.putString("text_y", text_y); // 등장위치
		this.text_y = text_y;
		this.editor.commit();
	}
	public void setConcert_no(String concert_no){
		editor.putString("concert_no", concert_no);
		this.concert_no = concert_no;
		this.editor.commit();
	}
	/**
	 * The lower-case names setcountry and setseatCode are the ones that reset() and update() call.
	 */
	public void setcountry(String country){
		editor.putString("country", country);
		this.country = country;
		this.editor.commit();
	}
	public void setseatCode(String seatCode){
		editor.putString("seatCode", seatCode);
		this.seatCode = seatCode;
		this.editor.commit();
	}

	public void setCompany(String company){
		editor.putString("company", company);
		this.company = company;
		this.editor.commit();
	}
	public void setBlock(String block){
		editor.putString("block", block);
		this.block = block;
		this.editor.commit();
	}
	public void setStatus(String status){
		editor.putString("status", status);
		this.status = status;
		this.editor.commit();
	}
	public void setLog_seq(String log_seq){
		editor.putString("log_seq", log_seq);
		this.log_seq = log_seq;
		this.editor.commit();
	}
	public void setConcert_start_date(String date){
		editor.putString("concert_start_date", date);
		this.concert_start_date = date;
		this.editor.commit();
	}
	public void setConcert_end_date(String date){
		editor.putString("concert_end_date", date);
		this.concert_end_date = date;
		this.editor.commit();
	}

	public String getSchedule_seq() {
		return schedule_seq;
	}

	public String getConcert_seq() {
		return concert_seq;
	}

	public void setSchedule_seq(String schedule_seq) {
		editor.putString("schedule_seq", schedule_seq);
		this.schedule_seq = schedule_seq;
		this.editor.commit();
	}

	public void setConcert_seq(String concert_seq) {
		editor.putString("concert_seq", concert_seq);
		this.concert_seq = concert_seq;
		this.editor.commit();
	}

	/**
	 * True only when both the seat code and the log sequence are non-empty; update() may leave
	 * either null when the answer lacks it. update() writes the seat code first and the log
	 * sequence last.
	 */
	public boolean hasConcertInf(){
		return !TextUtils.isEmpty(this.seatCode) && !TextUtils.isEmpty(this.log_seq);
	}
	
	/**
	 * The setters below commit one at a time and refresh their cached fields. img_url,
	 * concertMainTitle, company, block, status and the concert start and end dates are not cleared
	 * and keep their stored values.
	 */
	public void reset(){
		setcountry("");
		setseatCode("");
		setLog_seq("");
		setCol("");
		setRow("");
		setZone("");
		setTitle("");
		setSub_title("");
		setDate("");
		setStage("");
		setNo("");
		setName("");
		setType("");
		setFloor("");
		setSchedule_seq("");
		setConcert_seq("");

		// These puts bypass the setters: the file gets blanks at the single commit below, but on
		// this instance the cached x2 through concert_no fields keep their old strings, and the
		// int getters still decode them until a new instance is loaded.
		editor.putString("x2", "");
		editor.putString("x1", "");
		editor.putString("x2e", "");
		editor.putString("x1e", "");
		editor.putString("y1", "");
		editor.putString("y2", "");
		editor.putString("y2e", "");
		editor.putString("y1e", "");
		editor.putString("gx", "");
		editor.putString("gy", "");
		editor.putString("text_x", "");
		editor.putString("text_xe", "");
		editor.putString("text_y", "");
		editor.putString("concert_no", "");
		this.editor.commit();
	}

	/**
	 * Returns false for a null request without touching the store; otherwise every step runs and
	 * it returns true. A missing seat block leaves company through status as they were, whereas a
	 * missing location blanks all fourteen coordinate keys. A null field in the request is passed
	 * to putString, which treats null as removing the key, so the next load reads "" while this
	 * instance caches null.
	 */
	public boolean update(SeatInfoManualRequest seatInfo) {
		if (seatInfo == null)
			return false;

		// Written whether or not seatInfo.seat is present, so the seat code and the seat details
		// can come from different requests.
		setseatCode(seatInfo.seatCode);

		if (seatInfo.seat != null) {
			setCompany(seatInfo.seat.company);
			setType(seatInfo.seat.type);
			setFloor(seatInfo.seat.floor);
			setZone(seatInfo.seat.zone);
			setRow(seatInfo.seat.row);
			setCol(seatInfo.seat.col);
			setBlock(seatInfo.seat.block);
			setStatus(seatInfo.seat.status);
		}

		// Each request field maps to one key here despite the mixed letter case of the request
		// names (X2, x2e, Y2e, Text_x), so a change on either side must keep these pairs aligned.
		if (seatInfo.location != null) {
			setX2(seatInfo.location.X2); // 사용가능영역
			setX1(seatInfo.location.X1); // 사용가능영역
			setX2e(seatInfo.location.x2e); // 좌석위치
			setX1e(seatInfo.location.x1e); // 좌석위치
			setY1(seatInfo.location.Y1); // 사용가능영역
			setY2(seatInfo.location.Y2); // 사용가능영역
			setY2e(seatInfo.location.Y2e); // 좌석위치
			setY1e(seatInfo.location.Y1e); // 좌석위치
			setGx(seatInfo.location.Gx); // 등장위치
			setGy(seatInfo.location.Gy); // 등장위치
			setText_x(seatInfo.location.Text_x); // 등장위치
			setText_xe(seatInfo.location.Text_xe); // 등장위치
			setText_y(seatInfo.location.Text_y); // 등장위치
			setConcert_no(seatInfo.location.Concert_no);
		}
		else {
			setX2(""); // 사용가능영역
			setX1(""); // 사용가능영역
			setX2e(""); // 좌석위치
			setX1e(""); // 좌석위치
			setY1(""); // 사용가능영역
			setY2(""); // 사용가능영역
			setY2e(""); // 좌석위치
			setY1e(""); // 좌석위치
			setGx(""); // 등장위치
			setGy(""); // 등장위치
			setText_x(""); // 등장위치
			setText_xe(""); // 등장위치
			setText_y(""); // 등장위치
			setConcert_no("");
		}

		// Last of the writes, so by the time it commits, the seat code, seat details and
		// coordinates are already stored.
		setLog_seq(seatInfo.logSeq);

		return true;
	}

}
