/*
 * Static helpers for argument checks, a short identity string for an object, and a compact
 * duration format. formatDuration splits milliseconds into days, hours, minutes, seconds and
 * milliseconds and calls appendUnit for each, and both write into the one static char buffer.
 * printDuration runs the format and copies the buffer out while holding lock, so concurrent
 * callers of printDuration do not mix their output.
 */
package util;

import java.io.PrintWriter;

public abstract class DurationFormat {

    public static void appendSimpleId( StringBuilder stringBuilder, Object object) {
        if (object == null) {
            stringBuilder.append( "null");
        } else {
            String className = object.getClass().getSimpleName();
            // Anonymous classes have an empty simple name, so the part after the last dot of the
            // full name is used, e.g. "a.b.Outer$1" gives "Outer$1".
            if (className.length() <= 0) {
                className = object.getClass().getName();
                int packageIndex = className.lastIndexOf('.');
                if (packageIndex > 0) {
                    className = className.substring(packageIndex + 1);
                }
            }

            stringBuilder.append( className);
            stringBuilder.append( '{');
            // The identity hash is used rather than hashCode, so an overridden hashCode does not
            // change the id.
            stringBuilder.append( Integer.toHexString(System.identityHashCode(object)));
        }
    }

    public static void checkArgument(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException( message);
        }
    }

    public static void checkNonNegative (int value) {
        if (value < 0) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkNotNull(Object referent, String message) {
        if (referent == null) {
            throw new NullPointerException( message);
        }
    }

    public static void printDuration (long duration, PrintWriter printWriter) {
        synchronized(lock) {
            int len = formatDuration( duration);
            printWriter.print( new String(buffer, 0, len));
        }
    }

    public static final Object lock = new Object();
    public static char[] buffer = new char[24];

    // Writes value followed by unitCode at prev and returns the next free position.
    public static int appendUnit(char[] buffer, int value, char unitCode, int prev, boolean always, int factor) {
        // A zero value is skipped unless always is set. With always and factor 3 or more the
        // hundreds digit is written even when zero, and with always and factor 2 or more the tens
        // digit is. Every call here passes factor 0, so no padding happens.
        if (always || value > 0) {
            int pos;
            if (!always || factor < 3) {
                if (value <= 99) {
                    pos = prev;
                } else {
                    int i = value / 100;
                    // Adding 48, the code of '0', turns a digit into its character.
                    buffer[prev] = (char) (i + 48);
                    pos = prev + 1;
                    value -= i * 100;
                }
            } else {
                int i = value / 100;
                buffer[prev] = (char) (i + 48);
                pos = prev + 1;
                value -= i * 100;
            }

            // A tens digit always follows a hundreds digit, so 105 gives "1", "0", "5", while 5
            // gives just "5".
            if (always && factor >= 2 || value > 9 || prev != pos) {
                int i = value / 10;
                buffer[pos] = (char) (i + 48);
                pos++;
                value -= i * 10;
            }

            buffer[pos] = (char) (value + 48);
            buffer[pos + 1] = unitCode;
            prev = pos + 2;
        }

        return prev;
    }

    // Formats the duration into the shared buffer, e.g. "+1d2h3m4s5ms", and returns its length.
    public static int formatDuration (long duration) {
        if (buffer.length < 0) {
            buffer = new char[ 0];
        }
        
        char[] buffer = DurationFormat.buffer;
        // Zero is written as just "0", with no sign or unit.
        if (duration == 0L) {
            buffer[ 0] = '0';
            return 1;
        } else {
            char sign;
            if (duration > 0L) {
                sign = '+';
            } else {
                sign = '-';
                duration = -duration;
            }

            // For example, 93784005 ms gives millis 5 and seconds 93784, which then splits into 1
            // day, 2 hours, 3 minutes and 4 seconds.
            int millis = (int)(duration % 1000L);
            int seconds = (int)Math.floor((double)(duration / 1000L));
            int days = 0;
            int hours = 0;
            int minutes = 0;
            if (seconds >= 86400) {
                days = seconds / 86400;
                seconds -= days * 86400;
            }

            if (seconds >= 3600) {
                hours = seconds / 3600;
                seconds -= hours * 3600;
            }

            if (seconds >= 60) {
                minutes = seconds / 60;
                seconds -= minutes * 60;
            }

            int bufPos = 0;
            buffer[ bufPos++] = sign;
            // Once a unit has been written, every following unit is written too.
            bufPos = appendUnit( buffer, days, 'd', bufPos, false, 0);
            // bufPos != 1 means a unit was already written after the sign. For 65000 ms, days and
            // hours are skipped, then minutes 1 forces the rest, giving "+1m5s0ms".
            bufPos = appendUnit( buffer, hours, 'h', bufPos, bufPos != 1, 0);
            bufPos = appendUnit( buffer, minutes, 'm', bufPos, bufPos != 1, 0);
            bufPos = appendUnit( buffer, seconds, 's', bufPos, bufPos != 1, 0);
            // Milliseconds are written even when zero, with 'm' as their unit code, and the next
            // line adds the 's' that makes "ms".
            bufPos = appendUnit( buffer, millis, 'm', bufPos, true, 0);
            buffer[ bufPos++] = 's';
            return bufPos;
        }
    }

}
