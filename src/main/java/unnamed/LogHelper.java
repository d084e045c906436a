/*
 * Static logging helpers on the shared LogWriter: each logging helper checks LogWriter.isLoggable
 * for its level before building a message, so formatting and simple-name lookups are skipped when
 * that level is off. The levels passed are 2 for the verbose helpers, 3 for debug, 5 for the warn
 * helpers and reactNativeWarn, and 6 for the error helpers. Tags are a given string, the simple
 * name of a given class, or a fixed tag; messages with arguments go through format, and throwable
 * variants use logThrowable instead of log.
 */
package unnamed;

import java.util.Arrays;

public abstract class LogHelper {
    /**
     * Every helper calls logger.getClass() first, which throws NullPointerException if this field
     * is null; the logging calls themselves are static on LogWriter.
     */
    public static final LogWriter logger = LogWriter.INSTANCE;


    public static final void debug(String str, String str2) {
        logger.getClass();
        if (LogWriter.isLoggable(3)) {
            LogWriter.log(str, 3, str2);
        }
    }


    /**
     * The format call sits inside the level check, so with level 3 disabled obj is never
     * formatted.
     */
    public static final void debugWith1(String str, String str2, Object obj) {
        logger.getClass();
        if (LogWriter.isLoggable(3)) {
            LogWriter.log(str, 3, format(str2, obj));
        }
    }


    public static final void debugWith2(String str, String str2, Object obj, Object obj2) {
        logger.getClass();
        if (LogWriter.isLoggable(3)) {
            LogWriter.log(str, 3, format(str2, obj, obj2));
        }
    }


    /**
     * cls.getSimpleName() becomes the tag, so a nested class logs under its own short name without
     * outer class or package.
     */
    public static final void errorWithException(Class cls, Exception exc, String str, Object... objArr) {
        logger.getClass();
        if (LogWriter.isLoggable(6)) {
            LogWriter.logThrowable(6, cls.getSimpleName(), format(str, Arrays.copyOf(objArr, objArr.length)), exc);
        }
    }

    /**
     * Logs the message as given, with no formatting, so % characters in str are not interpreted.
     */
    public static final void error(Class cls, String str, Throwable th) {
        logger.getClass();
        if (LogWriter.isLoggable(6)) {
            LogWriter.logThrowable(6, cls.getSimpleName(), str, th);
        }
    }


    /**
     * Note the argument order: message first, class second, unlike the other class-tagged helpers.
     */
    public static final void errorFromClass(String str, Class cls) {
        logger.getClass();
        if (LogWriter.isLoggable(6)) {
            LogWriter.log(cls.getSimpleName(), 6, str);
        }
    }


    public static final void errorMessage(String str, String str2) {
        logger.getClass();
        if (LogWriter.isLoggable(6)) {
            LogWriter.log(str, 6, str2);
        }
    }


    public static final void errorWithThrowable(String str, String str2, Throwable th) {
        logger.getClass();
        if (LogWriter.isLoggable(6)) {
            LogWriter.logThrowable(6, str, str2, th);
        }
    }


    public static final void errorFormat(String str, String str2, Object... objArr) {
        logger.getClass();
        if (LogWriter.isLoggable(6)) {
            LogWriter.log(str, 6, format(str2, Arrays.copyOf(objArr, objArr.length)));
        }
    }


    public static final void errorThrowableFormat(String str, Throwable th, String str2, Object... objArr) {
        logger.getClass();
        if (LogWriter.isLoggable(6)) {
            LogWriter.logThrowable(6, str, format(str2, Arrays.copyOf(objArr, objArr.length)), th);
        }
    }

    /**
     * Copies the argument array before handing it to String.format; for example format("%s=%d",
     * "n", 3) returns "n=3", and a specifier that does not fit its argument throws
     * IllegalFormatException.
     */
    public static String format(String str, Object... objArr) {
        Object[] copyOf = Arrays.copyOf(objArr, objArr.length);
        // A null locale applies no localization.
        return String.format(null, str, Arrays.copyOf(copyOf, copyOf.length));
    }


    /**
     * Exactly two arguments are passed, so a third format specifier throws
     * MissingFormatArgumentException.
     */
    public static final void verbose2(Class cls, String str, Object obj, Object obj2) {
        logger.getClass();
        if (LogWriter.isLoggable(2)) {
            LogWriter.log(cls.getSimpleName(), 2, format(str, obj, obj2));
        }
    }

    /**
     * Reads the level before the null check on logger, unlike the other helpers; the outcome is
     * the same because isLoggable is static.
     */
    public static final void verbose3(Class cls, String str, Object obj, Object obj2, Object obj3) {
        LogWriter logger = LogHelper.logger;
        boolean isLoggable = LogWriter.isLoggable(2);
        logger.getClass();
        if (isLoggable) {
            String format = format(str, obj, obj2, obj3);
            LogWriter logger2 = LogHelper.logger;
            logger2.getClass();
            LogWriter.log(cls.getSimpleName(), 2, format);
        }
    }


    public static final void verboseFromClass(String str, Object obj, Class cls) {
        logger.getClass();
        if (LogWriter.isLoggable(2)) {
            LogWriter.log(cls.getSimpleName(), 2, format(str, obj));
        }
    }


    /**
     * Takes Integer rather than int, so callers may pass null.
     */
    public static final void verboseInts(String str, String str2, Integer num, Integer num2) {
        logger.getClass();
        if (LogWriter.isLoggable(2)) {
            LogWriter.log(str, 2, format(str2, num, num2));
        }
    }

    public static final void warn(Class cls, String str, Exception exc) {
        logger.getClass();
        if (LogWriter.isLoggable(5)) {
            LogWriter.logThrowable(5, cls.getSimpleName(), str, exc);
        }
    }


    public static final void warnFormat(Class cls, String str, Object... objArr) {
        logger.getClass();
        if (LogWriter.isLoggable(5)) {
            LogWriter.log(cls.getSimpleName(), 5, format(str, Arrays.copyOf(objArr, objArr.length)));
        }
    }


    /**
     * Checks level 5 here, formats, then warn checks level 5 again and tags the entry with
     * LogTag's simple name.
     */
    public static final void warnWithException(Exception exc, String str, Object... objArr) {
        logger.getClass();
        if (LogWriter.isLoggable(5)) {
            warn(LogTag.class, format(str, Arrays.copyOf(objArr, objArr.length)), exc);
        }
    }


    public static final void warnMessage(String str, String str2) {
        logger.getClass();
        if (LogWriter.isLoggable(5)) {
            LogWriter.log(str, 5, str2);
        }
    }


    public static final void warnTagged(String str, String str2, Exception exc) {
        logger.getClass();
        if (LogWriter.isLoggable(5)) {
            LogWriter.logThrowable(5, str, str2, exc);
        }
    }


    public static final void warnTaggedFormat(String str, String str2, Object... objArr) {
        logger.getClass();
        if (LogWriter.isLoggable(5)) {
            LogWriter.log(str, 5, format(str2, Arrays.copyOf(objArr, objArr.length)));
        }
    }


    /**
     * Uses the fixed tag "ReactNative" rather than a caller-supplied one.
     */
    public static final void reactNativeWarn(Throwable th, String str, Object... objArr) {
        logger.getClass();
        if (LogWriter.isLoggable(5)) {
            LogWriter.logThrowable(5, "ReactNative", format(str, Arrays.copyOf(objArr, objArr.length)), th);
        }
    }


    public static final void errorTaggedFormat(String str, String str2, Object... objArr) {
        logger.getClass();
        if (LogWriter.isLoggable(6)) {
            LogWriter.log(str, 6, format(str2, Arrays.copyOf(objArr, objArr.length)));
        }
    }
}
