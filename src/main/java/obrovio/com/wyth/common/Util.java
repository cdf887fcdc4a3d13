/*
 * Static helpers for an Android app: formatting the current time, counting whole days between a
 * chosen date and today, colouring one substring, sliding a view vertically by its own height,
 * grouping digits and ending the app process. No method keeps state, so each call stands alone.
 */
package obrovio.com.wyth.common;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.TranslateAnimation;

import androidx.core.app.ActivityCompat;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Util {


    public static String getCurrentDateTime(String pattern) {
        final long now = System.currentTimeMillis();
        final Date dateNow = new Date(now);
        // The pattern is applied in the default locale and time zone; a malformed pattern throws
        // IllegalArgumentException.
        final SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(dateNow);
    }


    /**
     * 날짜 차이
     */
    public static String getDday(int pYear, int pMonth, int pDay) {
        final Calendar dday = Calendar.getInstance();
        // Month is zero-based (0 = January), and set keeps the current time of day, so the two
        // calendars differ by whole days: tomorrow gives "1", yesterday "-1".
        dday.set(pYear, pMonth, pDay);

        final Calendar today = Calendar.getInstance();

        final long day = dday.getTimeInMillis() / 86400000;
        final long tday = today.getTimeInMillis() / 86400000;
        final long count = day - tday; // 계산식



        return String.format("%d", count);
    }


    /**
     * 현재날짜 - 선택날짜 = 시간 값 반환
     */
    public static int caldate(int pYear, int pMonth, int pDay) {
        try {
            final Calendar today = Calendar.getInstance();

            final Calendar dday = Calendar.getInstance();
            dday.set(pYear, pMonth, pDay);

            final long day = dday.getTimeInMillis() / 86400000;
            final long tday = today.getTimeInMillis() / 86400000;
            // The +1 counts the chosen day itself, so today gives 1 and yesterday 2.
            final long count = tday - day + 1; // 계산식

            return (int) count;
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * 글자 중 일부분 색상 변경
     */
    public static SpannableString setColorInPartitial(String sourceStr, String partitialStr, String selectedColor) {
        // Only the first match is coloured; if partitialStr is absent, indexOf gives -1 and
        // setSpan throws.
        int startIndexPrice = sourceStr.indexOf(partitialStr);
        int endIndexPrice = startIndexPrice + partitialStr.length();

        SpannableString spanString = new SpannableString(sourceStr);
        // selectedColor must be a form Color.parseColor accepts, such as "#RRGGBB", or it throws
        // IllegalArgumentException.
        spanString.setSpan(new ForegroundColorSpan(Color.parseColor(selectedColor)), startIndexPrice, endIndexPrice, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanString;
    }


    public static void slideUp(View view) {
        // The view is made visible first so the slide can be seen. It starts one view-height below
        // and ends in place, and fillAfter holds the end position.
        view.setVisibility(View.VISIBLE);

        TranslateAnimation animate = new TranslateAnimation(0, 0, view.getHeight(), 0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }


    public static void slideDown(View view) {
        // Visibility is left unchanged, so the view stays drawn one height lower. Before layout
        // getHeight is 0, so nothing moves.
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, view.getHeight());
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }

    public static String getDecimalFormatToString(long i) {
        // Digits are grouped in threes, so 1234567 becomes "1,234,567", with the separator of the
        // default locale.
        DecimalFormat myFormatter = new DecimalFormat("###,###");
        return myFormatter.format(i);
    }


    /**
     * ActivityCompat.finishAffinity()후에 프로세스 강제 종료
     */
    public static void exit_app(Activity activity) {
        // Finishes this activity and those below it in the task that share its affinity, then
        // System.exit ends the process.
        ActivityCompat.finishAffinity(activity);
        new SecurityManager().checkExit(0);
        System.exit(0);
    }
}
