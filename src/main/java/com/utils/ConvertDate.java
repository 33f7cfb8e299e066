package com.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date conversions between the forms the screens use: yyyy-MM-dd for the server (a trailing time
 * part such as "T00:00:00" or " 00:00:00" is ignored), unpadded yyyy-M-d and d-M-yyyy built from
 * pickers and calendars, and dd-MM-yyyy shown to the user. String results are "" when the input is
 * null, "null", empty or not a date; Date results are then null.
 */
public class ConvertDate {
    private static final String YMD = "yyyy-MM-dd";
    private static final String DMY = "dd-MM-yyyy";

    /** Reads the date at the start of text; one or two digit days and months are accepted. */
    private static Date parse(String text, String pattern, TimeZone zone) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        format.setTimeZone(zone);
        return format.parse(text.trim(), new ParsePosition(0));
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    private static String convert(String text, String from, String to) {
        Date date = parse(text, from, TimeZone.getDefault());
        return date == null ? "" : format(date, to);
    }

    /** Whole days from the first date to the second (negative when the second is earlier). */
    private static String days(String from, String to, String pattern) {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        Date d1 = parse(from, pattern, utc);
        Date d2 = parse(to, pattern, utc);
        if (d1 == null || d2 == null) {
            return "";
        }
        return String.valueOf((d2.getTime() - d1.getTime()) / (24L * 60 * 60 * 1000));
    }

    /** yyyy-M-d (padded or not) to dd-MM-yyyy, for display. */
    public static String yyTOdd2(String ymd) {
        return convert(ymd, YMD, DMY);
    }

    /** d-M-yyyy (padded or not) to yyyy-MM-dd. */
    public static String ddTOyy2(String dmy) {
        return convert(dmy, DMY, YMD);
    }

    /** yyyy-M-d to yyyy-MM-dd, so calendar cells and server dates compare as equal text. */
    public static String sameYMD(String ymd) {
        return convert(ymd, YMD, YMD);
    }

    /** The day of month of a yyyy-M-d date, unpadded ("5"). */
    public static String ymdTOd(String ymd) {
        return convert(ymd, YMD, "d");
    }

    /** The month of a yyyy-M-d date, two digits ("03"). */
    public static String ymdTOMM(String ymd) {
        return convert(ymd, YMD, "MM");
    }

    /** The year of a yyyy-M-d date ("2026"). */
    public static String ymdTOyyyy(String ymd) {
        return convert(ymd, YMD, "yyyy");
    }

    /** Month and year of a yyyy-M-d date as MM-yyyy ("03-2026"), to match entries by month. */
    public static String ymdTOmmyyyy(String ymd) {
        return convert(ymd, YMD, "MM-yyyy");
    }

    /** Month name and year of a yyyy-M-d date ("March-2026"), as in the calendar headers. */
    public static String getMonthFromYMD(String ymd) {
        return convert(ymd, YMD, "MMMM-yyyy");
    }

    /** d-M-yyyy to a Date at the start of that day. */
    public static Date getDateFromDMY(String dmy) {
        return parse(dmy, DMY, TimeZone.getDefault());
    }

    /** Same as getDateFromDMY: any time part in the text is ignored. */
    public static Date getDateFromDMYWithTIme(String dmy) {
        return getDateFromDMY(dmy);
    }

    /** yyyy-M-d to a Date at the start of that day. */
    public static Date getDateFromYMD(String ymd) {
        return parse(ymd, YMD, TimeZone.getDefault());
    }

    /** Same as getDateFromYMD: any time part in the text is ignored. */
    public static Date getDateFromYMDWithTIme(String ymd) {
        return getDateFromYMD(ymd);
    }

    /** yyyy-MM-dd, the form the server receives. */
    public static String getDateToYMD(Date date) {
        return format(date, YMD);
    }

    /** dd-MM-yyyy. */
    public static String getDateToDMY(Date date) {
        return format(date, DMY);
    }

    /** Days from the first yyyy-M-d date to the second, e.g. "-5" when the second is 5 days earlier. */
    public static String getDaysFromTwoDate(String ymdFrom, String ymdTo) {
        return days(ymdFrom, ymdTo, YMD);
    }

    /** Days from one date to another, both in the given pattern; "" if either is not a date. */
    public static String Daybetween(String from, String to, String pattern) {
        return days(from, to, pattern);
    }

    /** The current time as hh:mm AM/PM ("03:45 PM"). */
    public static String getCurrendDateTimehhMMAA() {
        return format(new Date(), "hh:mm aa");
    }
}
