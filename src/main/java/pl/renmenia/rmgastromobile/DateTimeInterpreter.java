package pl.renmenia.rmgastromobile;

import java.util.Calendar;

/**
 * Interface to convert dates and times to strings.
 */
public interface DateTimeInterpreter {

    /**
     * Converts a date into a string representation.
     *
     * @param date The date
     * @return The converted date as string.
     */
    String interpretDate(Calendar date);

    /**
     * Converts a time into a string representation.
     *
     * @param hour The hour to convert
     * @return The converted time as string.
     */
    String interpretTime(int hour);
}
