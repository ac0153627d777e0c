package constants;

import java.util.Optional;

/**
 * A weekday of a recurring recording, in ISO order: MONDAY is day 1, SUNDAY day 7.
 */
public enum ScheduleDay {
    MONDAY,
    TUESDAY,
    WEDNESDAY,
    THURSDAY,
    FRIDAY,
    SATURDAY,
    SUNDAY;

    /**
     * The day with this ISO number (1 = Monday … 7 = Sunday); empty for any other number.
     */
    public static Optional<ScheduleDay> ofDayNumber(int dayNumber) {
        if (dayNumber < 1 || dayNumber > 7) {
            return Optional.empty();
        }
        return Optional.of(values()[dayNumber - 1]);
    }

    /**
     * The following day; SUNDAY is followed by MONDAY.
     */
    public ScheduleDay nextDay() {
        return values()[(ordinal() + 1) % 7];
    }
}
