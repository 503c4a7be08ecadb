package ads;

import android.content.Context;
import android.content.Intent;

import app.servers.LogFragment;
import com.evnoren.syna.ui.activity.ValueHolder;

import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;

/**
 * Shared file log: each line is appended to log.txt under a file lock, mirrored to in-process
 * listeners and broadcast to the main process.
 */
public final class AppLog {
    
    public static final LogWriter writer = new LogWriter();
    
    public static String logFilePath;
    
    /**
     * loadLogLines splits the file on a regex that must match this pattern exactly, so change both
     * together.
     */
    public static final SimpleDateFormat fullDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSSZ", Locale.ENGLISH);
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("[HH:mm:ss]", Locale.ENGLISH);
    
    public static void logFormatted(final Context context, final String pattern, final Object... args) {
        writeLog(context, String.format(Locale.ENGLISH, pattern, args));
    }
    
    public interface LogListener {
        void writeLine(String line);
        
        void clear();
    }
    
    public static final class LogWriter implements LogListener {
        
        /**
         * 100 * 256 = 25600 bytes; once the file has reached this size, the next write starts the
         * file over.
         */
        private static final long MAX_SIZE = 100 * 256;
        public final ArrayList<LogListener> listeners;
        public boolean append;
        public long size;
        
        public LogWriter() {
            listeners = new ArrayList<>();
            append = true;
        }
        
        // Synchronized on the writer, as loadLogLines is: the FileLock only keeps other processes
        // out, and a second thread of this one asking for it gets OverlappingFileLockException,
        // which would drop its line.
        @Override
        public synchronized void writeLine(final String line) {
            // size is the length seen on the previous write, so the file can grow one line past
            // MAX_SIZE before it is truncated.
            if (size >= MAX_SIZE) {
                append = false;
            }
            if (AppLog.logFilePath != null && line != null) {
                FileLock lock = null;
                // With append false the stream truncates the file while opening, before the lock
                // below is taken.
                try (FileOutputStream stream = new FileOutputStream(AppLog.logFilePath, append)) {
                    FileChannel channel = stream.getChannel();
                    lock = channel.lock();
                    // Measured before this line is written, so it excludes the current line.
                    this.size = channel.size(); // update size
                    
                    stream.write((line + "\n").getBytes());
                    stream.flush();
                } catch (Exception ignored) {
                } finally {
                    // Release the lock
                    if (lock != null && lock.isValid()) {
                        try {
                            lock.release();
                        } catch (Exception ignored) {
                        }
                        try {
                            lock.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
            // Only the single write that hit the limit truncates; later writes append again.
            if (!append) {
                append = true;
            }
            // Listeners get the line even when there is no path or the file write failed.
            for (LogListener listener : listeners) {
                listener.writeLine(line);
            }
        }
        
        @Override
        public synchronized void clear() {
            // The lock is held while opening the PrintWriter empties the file. A null path throws,
            // and the exception is printed, but listeners are still cleared.
            try (RandomAccessFile file = new RandomAccessFile(AppLog.logFilePath, "rw")) {
                FileLock lock = file.getChannel().lock();
                try {
                    PrintWriter writer = new PrintWriter(AppLog.logFilePath);
                    writer.close();
                } finally {
                    lock.release(); // Release the lock
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            for (LogListener listener : listeners) {
                listener.clear();
            }
        }
    }
    
    /**
     * Reads the whole file into the LogFragment held by holder, one entry per timestamp, so
     * multi-line messages stay together. holder.value must be a LogFragment.
     */
    public static void loadLogLines(final ValueHolder holder) throws IOException {
        synchronized (writer) {
            FileLock lock = null;
            Scanner scanner = null;
            try (RandomAccessFile file = new RandomAccessFile(AppLog.logFilePath, "rw")) {
                FileChannel channel = file.getChannel();
                lock = channel.lock();
                
                // Every entry begins with a timestamp written in the fullDateFormat pattern
                scanner = new Scanner(new FileReader(AppLog.logFilePath)).useDelimiter("\\d{2}-\\d{2}-\\d{4} \\d{2}:\\d{2}:\\d{2}\\.\\d{3}[+-]\\d{4}");
                // Tokens are the text between timestamps. findInLine picks up the timestamp that
                // next() would skip, so it is put back in front. Text before the first timestamp
                // comes back without one.
                while (scanner.hasNext()) {
                    String date = scanner.findInLine("\\d{2}-\\d{2}-\\d{4} \\d{2}:\\d{2}:\\d{2}\\.\\d{3}[+-]\\d{4}");
                    String line = date == null ? scanner.next() : date + scanner.next();
                    if (!line.isEmpty()) {
                        // Drops the newline that writeLine appends after each entry.
                        line = line.substring(0, line.length() - 1);
                    }
                    ((LogFragment) holder.value).adapter.addLog(line);
                }
                
            } finally {
                if (scanner != null) {
                    try {
                        scanner.close();
                    } catch (Exception ignored) {
                    }
                }
                if (lock != null) {
                    try {
                        lock.close();
                    } catch (IOException ignored) {
                    }
                }
                if (lock != null && lock.isValid()) {
                    try {
                        lock.release();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }
    
    /**
     * Resolves the log path from the first non-null context. With a null context the line is still
     * written if a path is known, but nothing is broadcast.
     */
    public static void writeLog(Context context, String message) {
        Date date = new Date();
        
        String line = fullDateFormat.format(date) + " " + message;
        if (context != null && AppLog.logFilePath == null) {
            AppLog.logFilePath = context.getApplicationContext().getApplicationInfo().dataDir + "/log.txt";
        }
        // Same condition writeLine uses to truncate, so the clear broadcast goes out before the
        // line that starts the new file.
        if (context != null && writer.size >= LogWriter.MAX_SIZE) {
            // The log file is about to be overwritten, tell the main process to clear its copy
            context.getApplicationContext().sendBroadcast(new Intent().setAction("ACTION_SEND_TO_MAIN_PROCESS").putExtra("EXTRA_CLEAR_LOG_MESSAGE", true));
        }
        writer.writeLine(line);
        if (context != null) {
            context.getApplicationContext().sendBroadcast(new Intent().setAction("ACTION_SEND_TO_MAIN_PROCESS").putExtra("EXTRA_LOG_MESSAGE", line));
        }
    }
    
}
