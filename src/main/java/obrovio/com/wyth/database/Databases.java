package obrovio.com.wyth.database;

import android.provider.BaseColumns;

public class Databases {

    /**
     * 콘서트 가이드 테이블
     */

    public static final class CreateDB implements BaseColumns {
        public static final String _TABLENAME_CONCERT = "concertTable"; // 콘서트 가이드


        // 데이터 필드 ======================================================================
        public static final String _USEREMAIL = "userEmail";             // 적은 사람의 고유 이메일

        public static final String _ARTISTSEQ = "artistSeq";             // 아티스트 고유번호
        /**
         * DbOpenHelper also writes "seq", "subSeq" and "_id" literally in its where clauses.
         * Renaming a column here means changing those strings too.
         */
        public static final String _SEQ = "seq";                         // 아티스트 콘서트 또는 팬사인회 고유번호
        public static final String _SUBSEQ = "subSeq";                   // 아티스트 콘서트 및 팬사인회 분류
        public static final String _CONCERTTITLE = "concertTitle";       // 아티스트 콘서트 또는 팬사인회 제목
        public static final String _CONCERTSUBTITLE = "concertSubTitle"; // 아티스트 콘서트 또는 팬사인회 부제목

        // 콘서트 다이어리 쓰기 필드 ==================================================================
        public static final String _CONCERTDATE = "concertDate";         // 콘서트 날짜
        public static final String _CONCERTNAME = "concertName";         // 콘서트 이름
        public static final String _CONCERTSTAGE = "concertStage";       // 스테이지
        public static final String _STICKCOUNT = "stickCount";           // 같이 찍은 스티커 수
        public static final String _STICKNAME = "stickName";             // 같이 찍은 스티커 이름
        public static final String _SEATFLOOR = "seatFloor";             // 좌석 층
        public static final String _SEATZONE = "seatZone";               // 좌석 ZONE
        public static final String _SEATROW = "seatRow";                 // 좌석 열
        public static final String _SEATNUM = "seatNum";                 // 좌석 번호


        /**
         * Every data column is text, so numbers such as artistSeq are stored and compared as
         * strings. Changing this schema requires raising DATABASE_VERSION, and an upgrade drops
         * the whole table.
         */
        public static final String _CREATE_CONCERTTABLE =

                "create table " + _TABLENAME_CONCERT + "(" + _ID
                        + " integer primary key autoincrement, " +

                        _USEREMAIL + " text, " +

                        _ARTISTSEQ + " text, " + _SEQ + " text, " + _SUBSEQ + " text, " + _CONCERTTITLE + " text, " + _CONCERTSUBTITLE + " text, " +

                        _CONCERTDATE + " text, " + _CONCERTNAME + " text, " + _CONCERTSTAGE + " text, " + _STICKCOUNT + " text, " + _STICKNAME + " text, " +

                        _SEATFLOOR + " text, " + _SEATZONE + " text, " + _SEATROW + " text, " + _SEATNUM + " text " +


                        " );";
    }
}
