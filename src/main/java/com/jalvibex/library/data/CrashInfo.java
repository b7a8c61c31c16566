package com.jalvibex.library.data;

import com.jalvibex.library.ExceptionLoggingOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * An exception as a report carries it: its name, message and frames, the thread it happened on,
 * and the signature crash black lists match.
 */
public class CrashInfo implements Serializable {
    /**
     * name is the exception's class name as reported, reason its message, frames its stack lines.
     */
    public static class ExceptionInfo implements Serializable {
        public String name;
        public String reason;
        public ArrayList<String> frames = new ArrayList<>();
        public String exceptionClassName;
    }

    public ExceptionInfo exception;
    public final ArrayList<String> signatures = new ArrayList<>();
    public final String threadName;
    public boolean handled;
    public boolean isNdkCrash;
    public String domain;
    public String minidumpFile;
    public String javaThreadsFile;
    public long generation;
    public long timestamp;
    public String uuid;

    public CrashInfo(Thread thread, Throwable throwable, boolean handled, ExceptionLoggingOptions options) {
        this(thread, describe(throwable, true), handled, options);
    }

    public CrashInfo(Thread thread, ExceptionInfo exception, boolean handled, ExceptionLoggingOptions options) {
        this.threadName = thread == null ? null : thread.getName();
        this.exception = exception;
        this.handled = handled;
        this.domain = options == null ? null : options.getExceptionDomain();
        this.timestamp = System.currentTimeMillis();
        // The signature is the exception class with its top frame, so one black list entry stands
        // for one crash site.
        String className = exception.exceptionClassName != null ? exception.exceptionClassName : exception.name;
        if (className != null) {
            signatures.add(exception.frames.isEmpty() ? className : className + "@" + exception.frames.get(0));
        }
    }

    public static CrashInfo create(Throwable throwable, boolean includeCallstack, ExceptionLoggingOptions options) {
        CrashInfo info = new CrashInfo(Thread.currentThread(), describe(throwable, true), true, options);
        if (!includeCallstack) {
            info.exception.frames.clear();
        }
        return info;
    }

    /**
     * normalizeCallstack trims each frame and drops empty ones.
     */
    public static CrashInfo create(ExceptionInfo exceptionInfo, boolean includeCallstack, boolean normalizeCallstack) {
        ExceptionInfo copy = new ExceptionInfo();
        copy.name = exceptionInfo.name;
        copy.reason = exceptionInfo.reason;
        copy.exceptionClassName = exceptionInfo.exceptionClassName;
        if (includeCallstack && exceptionInfo.frames != null) {
            for (Object frame : exceptionInfo.frames) {
                String line = String.valueOf(frame);
                if (normalizeCallstack) {
                    line = line.trim();
                    if (line.isEmpty()) {
                        continue;
                    }
                }
                copy.frames.add(line);
            }
        }
        return new CrashInfo(Thread.currentThread(), copy, true, null);
    }

    /**
     * The frames of the exception, then "Caused by" and the frames of each cause.
     */
    private static ExceptionInfo describe(Throwable throwable, boolean withFrames) {
        ExceptionInfo info = new ExceptionInfo();
        info.name = throwable.getClass().getName();
        info.exceptionClassName = throwable.getClass().getName();
        info.reason = throwable.getMessage();
        if (withFrames) {
            Set<Throwable> seen = Collections.newSetFromMap(new IdentityHashMap<Throwable, Boolean>());
            for (Throwable t = throwable; t != null && seen.add(t); t = t.getCause() == t ? null : t.getCause()) {
                if (t != throwable) {
                    info.frames.add("Caused by: " + t);
                }
                for (StackTraceElement element : t.getStackTrace()) {
                    info.frames.add(element.toString());
                }
            }
        }
        return info;
    }
}
