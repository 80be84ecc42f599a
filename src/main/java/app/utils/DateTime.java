package app.utils;

import android.text.format.DateUtils;

import java.text.DateFormat;

public class DateTime {

    /**
     * The time alone when {@code millis} is today, else the date alone.
     */
    public static String formatSameDayTime(long millis) {
        return DateUtils.formatSameDayTime(millis, System.currentTimeMillis(), DateFormat.MEDIUM, DateFormat.SHORT)
                .toString();
    }// formatSameDayTime()

}// DateTime
