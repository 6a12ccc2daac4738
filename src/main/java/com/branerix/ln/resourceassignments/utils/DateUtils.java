/*
 * Static helpers that turn date strings in the patterns below into Date objects and display text,
 * and that do arithmetic on durations and decimal hours. Most methods parse with SimpleDateFormat
 * in one pattern and print with another. Some pin the zone to UTC when parsing or printing; the
 * rest use the device's default zone. Parse failures are caught and their stack trace printed, so
 * callers get "" or null instead of an exception. The getDateFormat overloads and
 * getUTCFormattedString do throw when the output pattern is null or empty. Each call builds its
 * own formatter, so no formatter state is shared between calls.
 */
package com.branerix.ln.resourceassignments.utils;

import android.text.TextUtils;

import com.branerix.ln.resourceassignments.models.PeriodResponseValues;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class represents Date Utility functions
 */

public class DateUtils {

    /**
     * DATE_FORMAT_1 and DATE_FORMAT_2 have two spaces between date and time, and input must match
     * that exactly. _1 uses 24-hour HH; _2 uses 12-hour hh with no AM/PM marker. DATE_FORMAT_9 and
     * STANDARD_TIME_FORMAT are the same pattern.
     */
    public static final String DATE_FORMAT_1 = "MM/dd/yyyy  HH:mm:ss";
    public static final String DATE_FORMAT_2 = "MM/dd/yyyy  hh:mm:ss";
    public static final String DATE_FORMAT_3 = "yyyy-MM-dd";
    public static final String DATE_FORMAT_4 = "MM/dd/yyyy";
    public static final String DATE_FORMAT_5 = "yyyy/MM/dd";
    public static final String DATE_FORMAT_6 = "dd/MM/yy";
    public static final String DATE_FORMAT_7 = "EEE MMM dd, yyyy";
    public static final String DATE_FORMAT_8 = "hh:mm a";
    public static final String DATE_FORMAT_9 = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String DATE_FORMAT_10 = "dd/MM";
    public static final String DATE_FORMAT_11 = "dd";
    public static final String DATE_FORMAT_12 = "dd/MM/yyyy  hh:mm a";
    public static final String DATE_FORMAT_13 = "dd/MM/yyyy";
    public static final String TIME_FORMAT_HOURS_MINUTES = "HH:mm";
    public static final String STANDARD_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * Zone ID given to TimeZone.getTimeZone wherever a formatter is pinned to UTC.
     */
    public static final String GET_UTC = "UTC";

    /**
     * Private constructor so the class is never instantiated; every member is static.
     */
    private DateUtils() {
    }

    /**
     * Reads a yyyy-MM-dd value and rewrites it as dd/MM/yy. Parsing and printing both use the
     * default zone, so the day cannot shift. A null or unparsable input returns "".
     */
    public static String getPeriodText(String periodText) {
        SimpleDateFormat inputformat = new SimpleDateFormat(DATE_FORMAT_3);
        String desiredFormat = "";
        try {
            desiredFormat = new SimpleDateFormat(DATE_FORMAT_6).format(inputformat.parse(periodText));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return desiredFormat;
    }

    /**
     * periodNumber is treated as 1-based: 1 maps to Calendar month 0 (January), and 0 is also
     * mapped to month 0. The day is set explicitly, so the month cannot roll over from today's day
     * of month; for example, a 31st would spill February into March.
     */
    public static String getMonthNameFromNumber(PeriodResponseValues periodValues){
        Calendar calendar = Calendar.getInstance();
        if(periodValues.periodNumber == 0){
            calendar.set(periodValues.year, periodValues.periodNumber, 5);
        }else{
            calendar.set(periodValues.year, (periodValues.periodNumber - 1), 5);
        }
        SimpleDateFormat month_date = new SimpleDateFormat("MMMM yyyy");
        String month_name = month_date.format(calendar.getTime());
        // Uppercases the first character, because in some locales the "MMMM" month name starts in
        // lower case. The formatted text is never empty, so substring(0, 1) is safe.
        return month_name.substring(0, 1).toUpperCase() + month_name.substring(1);
    }

    /**
     * Reads dateStr as UTC wall-clock time. It then prints that instant with a new formatter,
     * which uses the device's default zone, so a UTC timestamp is shown as local time. An empty
     * expectedFormat throws before any parsing; a ParseException returns "".
     */
    public static String getDateFormat(String dateStr, String inputFormat, String expectedFormat) throws Exception {
        if (TextUtils.isEmpty(expectedFormat)) throw new Exception("Date conversion failed. Unknown required format " + expectedFormat);
        String finalFormattedDate = "";
        try {
            SimpleDateFormat dateFormatter = new SimpleDateFormat(inputFormat);
            dateFormatter.setTimeZone(TimeZone.getTimeZone(GET_UTC));
            Date date = dateFormatter.parse(dateStr);
            dateFormatter.setTimeZone(TimeZone.getDefault());
            finalFormattedDate = new SimpleDateFormat(expectedFormat).format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return finalFormattedDate;
    }

    /**
     * Same as the three-argument overload with the input fixed to yyyy-MM-dd. A date-only value is
     * midnight UTC, so in a zone behind UTC the text can land on the previous day. For example, at
     * UTC-5 midnight becomes 19:00 the day before.
     */
    public static String getDateFormat(String dateStr, String expectedFormat) throws Exception {
        if (TextUtils.isEmpty(expectedFormat))
            throw new Exception("Date conversion failed. Unknown required format " + expectedFormat);
        String dateStrRes = "";
        SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_FORMAT_3);
        dateFormatter.setTimeZone(TimeZone.getTimeZone(GET_UTC));
        try {
            Date date = dateFormatter.parse(dateStr);
            dateFormatter.setTimeZone(TimeZone.getDefault());
            dateStrRes = new SimpleDateFormat(expectedFormat).format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateStrRes;
    }

    /**
     * Prints dateEntry as UTC. Any exception, such as an invalid pattern, is caught and gives "".
     * getUTCFormattedString instead lets that exception reach the caller.
     */
    public static String getDateFormat(Date dateEntry, String expectedFormat) throws Exception {
        if (TextUtils.isEmpty(expectedFormat)) throw new Exception("Date conversion failed. Unknown required format " + expectedFormat);
        String dateStrRes = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(expectedFormat);
            sdf.setTimeZone(TimeZone.getTimeZone(GET_UTC));
            dateStrRes = sdf.format(dateEntry);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateStrRes;
    }

    /**
     * Formats the given date in UTC and leaves it unchanged. Throws if expectedFormat is null or
     * empty.
     */
    public static String getUTCFormattedString(Date dateEntry, String expectedFormat) throws Exception {
        if (TextUtils.isEmpty(expectedFormat))
            throw new Exception("Date conversion failed. Unknown required format " + expectedFormat);

        SimpleDateFormat format = new SimpleDateFormat(expectedFormat);
        format.setTimeZone(TimeZone.getTimeZone(GET_UTC));
        return format.format(dateEntry);
    }

    /**
     * Adds the hours through Calendar, so day boundaries are handled, and negative hours subtract.
     * The result is written back into the caller's Date, and that same instance is returned.
     */
    public static Date addHours(Date date, int hours) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        long timeInMillis = calendar.getTimeInMillis();
        date.setTime(timeInMillis);
        return date;
    }

    /**
     * The no-argument SimpleDateFormat uses the locale's default short date-time pattern, so only
     * text in that pattern parses. This matches what convertLocalToUTC prints. Failure returns
     * null.
     */
    public static Date getDate(String dateStr) {
        Date date = null;
        try {
            date = new SimpleDateFormat().parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Parses in the default zone; unparsable text returns null. An illegal pattern throws
     * IllegalArgumentException, which is not caught.
     */
    public static Date getDate(String dateTimeStr, String dateFormat) {
        Date date = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat(dateFormat);
            date = format.parse(dateTimeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Prints the instant as UTC wall-clock text, then reparses that text as local time. The result
     * is a Date whose local fields equal the UTC fields. For example, at UTC+2, 14:00 local
     * becomes text for 12:00 and then a Date at 12:00 local. The default short pattern has no
     * seconds, so seconds and milliseconds are dropped.
     */
    public static Date convertLocalToUTC(Date localDate) {
        SimpleDateFormat dateFormatLocal = new SimpleDateFormat();
        dateFormatLocal.setTimeZone(TimeZone.getTimeZone("UTC"));

        String localDateStr = dateFormatLocal.format(localDate);
        return getDate(localDateStr);
    }

    /**
     * Adds the default zone's offset, taken at the current moment rather than at date's own
     * instant. For example, at UTC+2 this adds 7,200,000 ms.
     */
    public static Date convertUTCToLocal(Date date) {
        return new Date(date.getTime()
                + TimeZone.getDefault().getOffset(new Date().getTime()));
    }

    public static String changeDateFormat(Date date, String dateFormat) {
        SimpleDateFormat myFormat = new SimpleDateFormat(dateFormat);
        return myFormat.format(date);
    }

    /**
     * Current device time in DATE_FORMAT_1, in the default zone.
     */
    public static String getCurrentDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_1);
        return sdf.format(new Date());
    }

    /**
     * Same behaviour as changeDateFormat: formats in the default zone with the given pattern.
     */
    public static String getTimeFormatFromDate(Date date, String dateFormat) {
        SimpleDateFormat myFormat = new SimpleDateFormat(dateFormat);
        return myFormat.format(date);
    }

    /**
     * Returns whole hours and leftover minutes, both truncated and unpadded, and hours are not
     * capped at 24. For example, 5,430,000 ms gives 1 hour and 90 % 60 = 30 minutes, so "1:30"; 26
     * hours gives "26:0".
     */
    public static String getPlannedDurationFormat(Date startDt , Date endDt){
        long difference = endDt.getTime() - startDt.getTime();
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;
        long elapsedSeconds = difference / secondsInMilli % 60;
        long elapsedMinutes = difference / minutesInMilli % 60;
        long elapsedHours = difference / hoursInMilli;
        long elapsedDays = difference / daysInMilli;
        return elapsedHours+":"+elapsedMinutes;
   }

    /**
     * Formats a millisecond count as HH:mm:ss. Using GMT keeps the epoch-based value free of the
     * local offset; for example, 3,723,000 gives "01:02:03". The hour wraps at 24, so 25 hours
     * prints "01:00:00".
     */
    public static String getDateFromMillis(long millis){
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(millis);
    }

    /**
     * Turns decimal hours into hours:minutes. 1.5 gives "01:30", 2.25 gives "02:15", and 1.05
     * gives "01:03": minutes are truncated and padded to two digits. Only hours below 10 get a
     * leading zero. Zero or negative input returns "0.0".
     */
    public static String getHoursOrMinutesFromLN(double value) {
        if (value <= 0.0) return "0.0";
        // Double's string form supplies the split point; for example, 2.25 becomes "2.25", with
        // "2" as the whole hours.
        String hoursText = value+"";
        String parts[] = {};
        String fractionText = "";
        float fraction = 0.0f;
        int wholeHours;
        int extra = 0;
        if (hoursText.contains(".")) {
            parts = hoursText.split("\\.");
            wholeHours = Integer.parseInt(parts[0]);
            // Rebuilds the fraction from the digits after the point, so only that part becomes
            // minutes: "0.25" × 60 = 15.
            fractionText = "0."+parts[1];
            fraction = Float.parseFloat(fractionText);
            extra = (int) (fraction * 60);
            String minutes = (extra < 10 ? "0" : "") + extra;
            if (wholeHours < 10) {
                hoursText = "0"+wholeHours+":"+minutes;
            } else {
                hoursText = wholeHours +":"+minutes;
            }
        }
        return hoursText;
    }

    /**
     * Converts minutes to decimal hours with two decimals, for example 90 gives "1.50" and 50
     * gives "0.83". String.format uses the default locale, so the separator may be a comma.
     */
    public static String convertMinutesToLNHours(int minutes){
        if(minutes <= 0) return "0.0";
        float hours  = minutes / 60.0f;
        return String.format("%.2f", hours);
    }

    /**
     * Parses in the local zone and prints HH:mm in that same zone, as the gateway answers in local
     * time. Null, empty or unparsable input gives "".
     */
    public static String getTimeFormat(String timeVal){
        String timeformat = "";
        if(timeVal != null && !timeVal.isEmpty()){
            SimpleDateFormat inputFormat = new SimpleDateFormat(STANDARD_TIME_FORMAT);
            Date date = null;
            try {
                date = inputFormat.parse(timeVal);
            } catch (ParseException e) {
                e.printStackTrace();
                // An unparsable value returns the still-empty result at once, so the formatter
                // never receives a null date.
                return timeformat;
            }
            SimpleDateFormat outputFormat = new SimpleDateFormat(TIME_FORMAT_HOURS_MINUTES);
            timeformat = outputFormat.format(date);
        }
        return timeformat;
    }
}
