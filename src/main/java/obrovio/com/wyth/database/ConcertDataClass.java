package obrovio.com.wyth.database;

/**
 * Holds one row of concertTable. Every field is a String except _id, even counts, because every
 * column is declared text.
 */
public class ConcertDataClass {

    /**
     * This is the row's autoincrement primary key, and db_concert_update and deleteRow take it as
     * their id.
     */
    public int _id;

    public String userEmail;                // 글 작성자 E-MAIL

    // 콘서트 가이드 리스트 필드 ==================================================================
    public String artistSeq;                // 아티스트 고유번호
    public String seq;                      // 아티스트 콘서트 또는 팬사인회 고유번호
    public String subSeq;                   // 아티스트 콘서트 및 팬사인회 분류
    public String concertTitle;             // 아티스트 콘서트 또는 팬사인회 제목
    public String concertSubTitle;          // 아티스트 콘서트 또는 팬사인회 부제목

    // 콘서트 다이어리 쓰기 필드 ==================================================================
    public String concertDate;              // 콘서트 날짜
    public String concertName;              // 콘서트 이름
    public String concertStage;             // 스테이지
    public String stickCount;               // 같이 찍은 스티커 수
    public String stickName;                // 같이 찍은 스티커 이름
    public String seatFloor;                // 좌석 층
    public String seatZone;                 // 좌석 ZONE
    public String seatRow;                  // 좌석 열
    public String seatNum;                  // 좌석 번호


    public ConcertDataClass() {

    }

    /**
     * The parameter order must match the argument order in DbOpenHelper.concert_data_setting,
     * because every argument is a String and a swap compiles silently.
     */
    public ConcertDataClass(int _id, String userEmail, String artistSeq, String seq, String subSeq, String concertTitle, String concertSubTitle,
                            String concertDate, String concertName, String concertStage, String stickCount, String stickName,
                            String seatFloor, String seatZone, String seatRow, String seatNum) {

        this._id = _id;
        this.userEmail = userEmail;
        this.artistSeq = artistSeq;
        this.seq = seq;
        this.subSeq = subSeq;
        this.concertTitle = concertTitle;
        this.concertSubTitle = concertSubTitle;
        this.concertDate = concertDate;
        this.concertName = concertName;
        this.concertStage = concertStage;
        this.stickCount = stickCount;
        this.stickName = stickName;
        this.seatFloor = seatFloor;
        this.seatZone = seatZone;
        this.seatRow = seatRow;
        this.seatNum = seatNum;

    }


}
