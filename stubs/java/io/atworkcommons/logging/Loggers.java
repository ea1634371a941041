// Stand-in for the maker's commons logging: hands on to SLF4J, with {} placeholders.
package io.atworkcommons.logging;

import org.slf4j.LoggerFactory;

public final class Loggers {

    private static final Loggers ME = new Loggers();

    public static Loggers me() {
        return ME;
    }

    public void info(Class<?> type, String format, Object... args) {
        LoggerFactory.getLogger(type).info(format, args);
    }

    /** A Throwable as the last argument is logged with its stack trace. */
    public void error(Class<?> type, String format, Object... args) {
        LoggerFactory.getLogger(type).error(format, args);
    }
}
