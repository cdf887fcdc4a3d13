/*
 * Checks CalendarHelper's dates under Robolectric: cal_day must count whole calendar days up to
 * 400 ahead, and both getDateDetail and the Thai getCalender must show hour 12 as 12PM and hour 0
 * as 12AM.
 */
package obrovio.com.wyth;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

import obrovio.com.wyth.Option.CalendarHelper;
import start.AppRunner;

import static org.junit.Assert.assertEquals;

/** The other version's dates: the home card's countdown and ticket time, the ticket screen's time. */
@RunWith(AppRunner.class)
public class CalendarTest {
    @Test
    public void countdownCountsCalendarDaysAndTimesNameNoon() {
        for (int days = 0; days <= 400; days++) {
            // Going 400 days ahead crosses month ends and at least one year end; the first
            // argument is null, so cal_day is called here without a screen.
            assertEquals(days, CalendarHelper.cal_day(null, LocalDate.now().plusDays(days).toString()));
        }
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // 12:30 must read 12PM and 00:30 must read 12AM, not 0PM or 0AM; the minutes are dropped.
        assertEquals("Dec.24  12PM", CalendarHelper.getDateDetail(screen, "2026-12-24 12:30:00"));
        assertEquals("Dec.24  12AM", CalendarHelper.getDateDetail(screen, "2026-12-24 00:30:00"));
    }

    @Test
    @Config(qualifiers = "th-rTH")
    public void thaiTicketTimesNameNoonAndMidnight() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the last word, after the final space, is checked, so the Thai wording of the date
        // before it is free to change.
        String noon = CalendarHelper.getCalender("2026", "12", "24", 12, screen);
        assertEquals("12PM", noon.substring(noon.lastIndexOf(' ') + 1));
        String midnight = CalendarHelper.getCalender("2026", "12", "24", 0, screen);
        assertEquals("12AM", midnight.substring(midnight.lastIndexOf(' ') + 1));
    }
}
