package com.zaldetra.install.utility.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The installer's log. One shared instance writes every message as one plain line to the
 * standard error stream: time, level, source, message and, when given, the detail.
 */
public class Log
{
    private static final Log instance_ = new Log();

    /**
     * Returns the shared log.
     */
    public static Log getInstance()
    {
        return instance_;
    }

    public void logInfoMessage(Object source, String message, String detail)
    {
        log("INFO", source, message, detail);
    }

    public void logWarningMessage(Object source, String message, String detail)
    {
        log("WARNING", source, message, detail);
    }

    public void logSevereMessage(Object source, String message, String detail)
    {
        log("SEVERE", source, message, detail);
    }

    public void logConfigMessage(Object source, String message, String detail)
    {
        log("CONFIG", source, message, detail);
    }

    /**
     * Logs the message with the throwable's stack trace, joined into the same line.
     */
    public void logThrowable(Object source, String message, String detail, Throwable t)
    {
        String trace = null;
        if (t != null)
        {
            StringWriter writer = new StringWriter();
            t.printStackTrace(new PrintWriter(writer));
            trace = writer.toString().trim().replaceAll("\\s*[\\r\\n]+\\s*", " | ");
        }
        log("SEVERE", source, message, detail == null ? trace : detail + " | " + trace);
    }

    /**
     * A Class source is named by its class name, any other source by the name of its class.
     */
    private void log(String level, Object source, String message, String detail)
    {
        String sourceName = "";
        if (source instanceof Class)
        {
            sourceName = ((Class<?>) source).getName();
        }
        else if (source != null)
        {
            sourceName = source.getClass().getName();
        }
        StringBuilder line = new StringBuilder();
        line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
        line.append(' ').append(level).append(' ').append(sourceName).append(": ").append(message);
        if (detail != null)
        {
            line.append(" [").append(detail).append(']');
        }
        synchronized (this)
        {
            System.err.println(line.toString().replace('\n', ' ').replace('\r', ' '));
        }
    }
}
