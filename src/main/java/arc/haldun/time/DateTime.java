package arc.haldun.time;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * A date and time in the text form "yyyy-MM-dd HH:mm:ss", the form of the DATETIME columns. Built
 * from null or an empty string it holds no date, and toString() gives null, which is written as
 * SQL NULL.
 */
public class DateTime {
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private final LocalDateTime value;

    /**
     * The current date and time.
     */
    public DateTime() {
        value = LocalDateTime.now().withNano(0);
    }

    public DateTime(String dateTime) {
        value = dateTime == null || dateTime.isEmpty() ? null : LocalDateTime.parse(dateTime, FORMAT);
    }

    public static DateTime now() {
        return new DateTime();
    }

    @Override
    public String toString() {
        return value == null ? null : value.format(FORMAT);
    }
}
