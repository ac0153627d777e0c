package util;

import constants.ScheduleDay;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the weekdays of a recurring recording (recordingSchedules.days). The text is
 * split on every character that is not a letter or digit; each part is an ISO day number
 * (1 = Monday … 7 = Sunday, 0 also Sunday) or a day name or its first three letters, in any case.
 * formatDays writes the names joined by commas, which parseDays reads back to the same list.
 */
public final class DayParser {

    private DayParser() {
    }

    public static List<ScheduleDay> parseDays(String days) {
        List<ScheduleDay> result = new ArrayList<>();
        if (days == null) {
            return result;
        }
        for (String part : days.split("[^A-Za-z0-9]+")) {
            ScheduleDay day = parseDay(part);
            if (day != null && !result.contains(day)) {
                result.add(day);
            }
        }
        return result;
    }

    public static String formatDays(List<ScheduleDay> days) {
        if (days == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (ScheduleDay day : days) {
            if (text.length() > 0) {
                text.append(',');
            }
            text.append(day.name());
        }
        return text.toString();
    }

    private static ScheduleDay parseDay(String part) {
        if (part.isEmpty()) {
            return null;
        }
        if (part.matches("[0-9]+")) {
            int number = Integer.parseInt(part);
            return ScheduleDay.ofDayNumber(number == 0 ? 7 : number).orElse(null);
        }
        if (part.length() < 3) {
            return null;
        }
        String prefix = part.substring(0, 3).toUpperCase();
        for (ScheduleDay day : ScheduleDay.values()) {
            if (day.name().startsWith(prefix) && day.name().startsWith(part.toUpperCase())) {
                return day;
            }
        }
        return null;
    }
}
