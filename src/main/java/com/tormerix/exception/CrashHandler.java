/*
 * Singleton crash logger. init installs it as the JVM-wide default handler and remembers the
 * handler it displaced. Each uncaught exception then goes through uncaughtException, which writes
 * the stack trace to the log and to a timestamped file and then passes the same thread and
 * throwable on. init must run before any crash can be caught; calling init again only replaces the
 * stored context.
 */
package com.tormerix.exception;

import android.content.Context;

import com.tormerix.log.LogUtil;
import com.tormerix.utils.SysSDCardCacheDir;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Uncaught-exception handler installed by BaseApplication outside debug mode: writes the crash
 * to crash-yyyy-MM-dd-HH-mm-ss.log in the log directory, then hands the crash to the handler that
 * was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    /**
     * Handler found in place by the first init; when it is null, a crash is written to the log and
     * file and nothing more is done.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping this step when this handler is already the default stops defaultHandler from
        // pointing at itself, which would make uncaughtException call itself without end.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        saveCrashInfo(ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /** Returns the file written, or null when it could not be written. */
    File saveCrashInfo(Throwable ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        pw.close();
        LogUtil.se(CrashHandler.class, sw.toString());
        try {
            File dir = SysSDCardCacheDir.getLogDir();
            if (dir == null) {
                return null;
            }
            dir.mkdirs();
            // The name changes only once a second, so two crashes in the same second write to one
            // file, and the later one replaces the earlier.
            File f = new File(dir, "crash-" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + ".log");
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(sw.toString().getBytes("UTF-8"));
            }
            return f;
        } catch (Exception e) {
            return null;
        }
    }
}
