package com.evnoren.syna.model;

import android.text.Html;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ads.AppLog;
import ads.DeviceUtils;

/**
 * One log line as AppLog writes it: "dd-MM-yyyy HH:mm:ss.SSSZ message".
 */
public class LogModel {

    private final Date time;

    private final String message;

    public LogModel(String rawLine) throws ParseException {
        // The date and time are the first two space-separated fields.
        int first = rawLine.indexOf(' ');
        int second = first < 0 ? -1 : rawLine.indexOf(' ', first + 1);
        if (second < 0) {
            throw new ParseException("Unparseable log line: " + rawLine, 0);
        }
        time = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSSZ", Locale.ENGLISH).parse(rawLine.substring(0, second));
        message = rawLine.substring(second + 1);
    }

    public Date getTime() {
        return time;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The line as the log page shows it: the time, then the message without its markup.
     */
    @Override
    public String toString() {
        String line = AppLog.timeFormat.format(time) + " " + message;
        return DeviceUtils.containsHtmlTag(line) ? Html.fromHtml(line).toString() : line;
    }
}
