package com.dorredor.moa.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorredor.moa.AppTestCase;
import com.dorredor.moa.CommonData;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;

/** The working-day rules that the request forms' durations rest on (the calendar of getWorkDay.action). */
public class DateUtilsTest extends AppTestCase {
    private final DateUtils du = DateUtils.getIns();

    @Before
    public void calendar() {
        CommonData.amBegin = "08:30:00";
        CommonData.amEnd = "12:00:00";
        CommonData.pmBegin = "13:30:00";
        CommonData.pmEnd = "17:30:00";
        CommonData.dateWork = new HashMap<>();
        CommonData.dateWork.put("2025-03-03", "11");
        CommonData.dateWork.put("2025-03-04", "01");
        CommonData.dateWork.put("2025-03-05", "10");
        CommonData.dateWork.put("2025-03-06", "00");
        CommonData.dateWork.put("2025-03-07", "11");
    }

    private Date at(String s) throws Exception {
        return du.forStr2DateTime(s);
    }

    @Test
    public void holidayMarksAndHalfDays() throws Exception {
        assertFalse(du.isInHoliday(at("2025-03-03 15:00:00")));
        assertTrue(du.isInHoliday(at("2025-03-06 10:00:00")));
        assertFalse("01 works the morning", du.isInHoliday(at("2025-03-04 10:00:00")));
        assertTrue(du.isInHoliday(at("2025-03-04 15:00:00")));
        assertTrue("10 works the afternoon", du.isInHoliday(at("2025-03-05 10:00:00")));
        assertFalse(du.isInHoliday(at("2025-03-05 15:00:00")));
        assertFalse("a day without a mark", du.isInHoliday(at("2025-03-10 10:00:00")));

        // 7.5 h + the morning 3.5 h + the afternoon 4 h + rest + 7.5 h = 22.5 h, three 7.5-hour days
        assertEquals(3.0, DateUtils.getSubHoliday(at("2025-03-03 08:30:00"), at("2025-03-07 17:30:00")), 0);
        // 10:00-12:00 and 13:30-15:00 of one day: 3.5 h
        assertEquals(0.47, DateUtils.getSubHoliday(at("2025-03-03 10:00:00"), at("2025-03-03 15:00:00")), 0);
        assertEquals("a day missing from the calendar", -1,
                DateUtils.getSubHoliday(at("2025-03-07 08:30:00"), at("2025-03-10 17:30:00")), 0);
    }

    @Test
    public void middayBreakOnAnotherDate() throws Exception {
        assertTrue(du.isInWuxiu(at("2025-03-03 12:30:00")));
        assertFalse(du.isInWuxiu(at("2025-03-03 11:30:00")));
        assertFalse(du.isInWuxiu(at("2025-03-03 13:30:00")));
    }

    @Test
    public void longSpansKeepTheirHours() throws Exception {
        // 30 days and 4 hours: the 4 hours are half of an 8-hour day
        assertEquals(30.5, du.getIntervalDays(at("2025-06-01 08:00:00"), at("2025-07-01 12:00:00")), 0);
    }

    @Test
    public void realLeaveLengthAtTheBreakAndOverDays() throws Exception {
        String[] day = {"08:30:00", "12:00:00", "13:30:00", "17:30:00"};
        long hour = 3600 * 1000;
        // from the end of the morning into the afternoon: 13:30-15:00
        assertEquals(hour * 3 / 2, DateUtils.getIntervalSecond(at("2025-03-03 12:00:00"), at("2025-03-03 15:00:00"), day[0], day[1], day[2], day[3]));
        // up to the end of the morning, and into the break: 10:00-12:00 both
        assertEquals(hour * 2, DateUtils.getIntervalSecond(at("2025-03-03 10:00:00"), at("2025-03-03 12:00:00"), day[0], day[1], day[2], day[3]));
        assertEquals(hour * 2, DateUtils.getIntervalSecond(at("2025-03-03 10:00:00"), at("2025-03-03 12:30:00"), day[0], day[1], day[2], day[3]));
        // an afternoon and the next morning: 2.5 h + 1.5 h of a 7.5-hour day
        assertEquals(0.53, DateUtils.getIntervalR(at("2025-03-03 15:00:00"), at("2025-03-04 10:00:00"), day[0], day[1], day[2], day[3]), 0.001);
        // Monday to Wednesday, whole working days
        assertEquals(3.0, DateUtils.getIntervalR(at("2025-03-03 08:30:00"), at("2025-03-05 17:30:00"), day[0], day[1], day[2], day[3]), 0);
    }

    @Test
    public void theDaysOfARangeOverTheAutumnClockChange() throws Exception {
        // a device in a zone with daylight saving: its 2025-10-26 has 25 hours
        Field f = DateUtils.class.getDeclaredField("format");
        f.setAccessible(true);
        SimpleDateFormat format = (SimpleDateFormat) f.get(null);
        TimeZone was = format.getTimeZone();
        format.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            List<?>[] days = new List<?>[1];
            Thread t = new Thread(() -> days[0] = DateUtils.processList("2025-10-25", "2025-10-27"));
            t.setDaemon(true);
            t.start();
            t.join(5000);
            assertEquals(Arrays.asList("2025-10-25", "2025-10-26", "2025-10-27"), days[0]);
        } finally {
            format.setTimeZone(was);
        }
    }
}
