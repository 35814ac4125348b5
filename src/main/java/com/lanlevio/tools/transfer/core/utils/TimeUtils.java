package com.lanlevio.tools.transfer.core.utils;

import com.lanlevio.tools.R;
import com.lanlevio.tools.ToolApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * The day of the given time as a label: today, yesterday or the date. Equal days give equal
     * labels, since lists group their rows on it.
     */
    public static String descriptiveData(long timeMillis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String day = format.format(new Date(timeMillis));
        long now = System.currentTimeMillis();
        if (day.equals(format.format(new Date(now)))) {
            return ToolApp.toolApp.getString(R.string.today);
        }
        if (day.equals(format.format(new Date(now - 24L * 60 * 60 * 1000)))) {
            return ToolApp.toolApp.getString(R.string.yestory);
        }
        return day;
    }
}
