/*
 * Pins ConvertDate's conversions on fixed inputs. It covers server dates with or without a time
 * part, unpadded picker dates, and null, empty, "null" or impossible text, which give "" (or null
 * for a Date). It also pins the sign of day counts and the twelve-hour format of the current time.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConvertDateTest {
    @Test
    public void serverAndPickerDatesShowDayFirst() {
        assertEquals("05-12-2026", ConvertDate.yyTOdd2("2026-12-05"));
        // Unpadded month and day come out zero-padded: "2026-3-1" gives "01-03-2026".
        assertEquals("01-03-2026", ConvertDate.yyTOdd2("2026-3-1"));
        // A time part after 'T' or after a space is dropped, so both server forms give the same
        // date text.
        assertEquals("05-12-2026", ConvertDate.yyTOdd2("2026-12-05T00:00:00"));
        assertEquals("05-12-2026", ConvertDate.yyTOdd2("2026-12-05 00:00:00"));
        assertEquals("", ConvertDate.yyTOdd2("null"));
        assertEquals("", ConvertDate.yyTOdd2(""));
        assertEquals("", ConvertDate.yyTOdd2(null));
        // February 2026 has 28 days, so a lenient parse would roll the 30th over to 2 March and
        // give "02-03-2026"; the expected "" requires impossible dates to be rejected.
        assertEquals("", ConvertDate.yyTOdd2("2026-02-30"));
    }

    @Test
    public void calendarAndServerDatesNormaliseToTheSameText() {
        assertEquals("2026-03-01", ConvertDate.sameYMD("2026-3-1"));
        assertEquals("2026-03-01", ConvertDate.sameYMD("2026-03-01T00:00:00"));
        assertEquals("", ConvertDate.sameYMD(null));
        assertEquals("2026-03-05", ConvertDate.ddTOyy2("5-3-2026"));
        // The day comes back unpadded ("01" gives "1"), while ymdTOMM on the next line keeps the
        // zero ("03").
        assertEquals("1", ConvertDate.ymdTOd("2026-3-01"));
        assertEquals("03", ConvertDate.ymdTOMM("2026-03-05"));
        assertEquals("2026", ConvertDate.ymdTOyyyy("2026-03-05"));
        assertEquals("03-2026", ConvertDate.ymdTOmmyyyy("2026-3-01"));
        assertEquals("03-2026", ConvertDate.ymdTOmmyyyy("2026-03-15T00:00:00"));
        assertEquals("", ConvertDate.ymdTOmmyyyy(null));
        assertEquals("March-2026", ConvertDate.getMonthFromYMD("2026-03-05"));
    }

    @Test
    public void pickerDatesBecomeDatesAndBack() {
        assertEquals("2026-03-05", ConvertDate.getDateToYMD(ConvertDate.getDateFromDMY("5-3-2026")));
        assertEquals("05-03-2026", ConvertDate.getDateToDMY(ConvertDate.getDateFromDMY("5-3-2026")));
        // Date equality compares instants, so both DMY parsers must give the same time of day for
        // the same calendar day.
        assertEquals(ConvertDate.getDateFromDMY("5-3-2026"), ConvertDate.getDateFromDMYWithTIme("05-03-2026"));
        assertEquals(ConvertDate.getDateFromYMD("2026-03-05"), ConvertDate.getDateFromYMDWithTIme("2026-3-5"));
        // Day-first and year-first text for the same day parse to the same instant.
        assertEquals(ConvertDate.getDateFromDMY("5-3-2026"), ConvertDate.getDateFromYMD("2026-03-05"));
        // Year-first text given to the day-first parser yields null rather than a misread date.
        assertNull(ConvertDate.getDateFromDMY("2026-03-05"));
    }

    @Test
    public void dayCountsGoFromFirstDateToSecond() {
        // The count runs from the first date to the second, so an earlier second date gives a
        // negative count: 10 March to 5 March is "-5".
        assertEquals("-5", ConvertDate.getDaysFromTwoDate("2026-03-10", "2026-03-05"));
        assertEquals("5", ConvertDate.getDaysFromTwoDate("2026-03-05", "2026-3-10"));
        // March has 31 days, so 1 March to 1 April is "31".
        assertEquals("31", ConvertDate.getDaysFromTwoDate("2026-03-01", "2026-04-01"));
        // The time part on the second date is ignored, so 5 March to 8 March is "3".
        assertEquals("3", ConvertDate.Daybetween("2026-03-05", "2026-03-08T00:00:00", "yyyy-MM-dd"));
        assertEquals("", ConvertDate.Daybetween("null", "2026-03-08", "yyyy-MM-dd"));
    }

    @Test
    public void currentTimeIsTwelveHour() {
        // Two digits are required for the hour, so hours below ten must be zero-padded, as in
        // "09:05 PM".
        assertTrue(ConvertDate.getCurrendDateTimehhMMAA().matches("\\d\\d:\\d\\d (AM|PM)"));
    }
}
