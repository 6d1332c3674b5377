package com.zaldetra.install.utility.io.tail;

import com.zaldetra.install.utility.io.LinesListener;
import com.zaldetra.install.utility.logging.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows a text file the way "tail -f" does. Following starts at the file's end, so only lines
 * appended afterwards are delivered; a file that does not exist yet is followed from its start
 * once it appears, and a file that shrinks is read again from its start. A daemon thread looks at
 * the file every {@link #POLL_INTERVAL} ms and hands each batch of complete new lines to the
 * listeners. The text is read in the platform's default charset.
 */
public class Tail
{
    /**
     * Milliseconds between two looks at the file.
     */
    public static final long POLL_INTERVAL = 500;

    private final File file_;
    private final List<LinesListener> listeners_ = new CopyOnWriteArrayList<LinesListener>();
    private long position_;
    private volatile boolean following_;
    private Thread thread_;

    /**
     * @param file the file to follow; it need not exist yet
     */
    public Tail(File file)
    {
        file_ = file;
    }

    /**
     * Adds a listener that receives the new lines.
     */
    public void addLinesListener(LinesListener listener)
    {
        listeners_.add(listener);
    }

    /**
     * Starts following the file from its current end on a daemon thread.
     */
    public synchronized void startFollowing()
    {
        position_ = file_.isFile() ? file_.length() : 0;
        following_ = true;
        thread_ = new Thread(new Runnable()
        {
            public void run()
            {
                follow();
            }
        }, "Tail " + file_);
        thread_.setDaemon(true);
        thread_.start();
    }

    /**
     * Stops following. The lines appended since the last batch, including a last line without a
     * line end, are handed to the listeners before this returns. Does nothing when following was
     * not started.
     */
    public void stopFollowing() throws IOException, InterruptedException
    {
        if (thread_ == null)
        {
            return;
        }
        following_ = false;
        thread_.interrupt();
        thread_.join();
        readNewLines(true);
    }

    private void follow()
    {
        while (following_)
        {
            try
            {
                Thread.sleep(POLL_INTERVAL);
                readNewLines(false);
            }
            catch (InterruptedException e)
            {
                return;
            }
            catch (IOException e)
            {
                Log.getInstance().logThrowable(this, "Failed to read followed file", file_.getPath(), e);
            }
        }
    }

    /**
     * Reads what was appended since the last read and hands it to the listeners. Unless all is
     * set, a last line without a line end is left for the next read.
     */
    private synchronized void readNewLines(boolean all) throws IOException
    {
        if (!file_.isFile())
        {
            return;
        }
        byte[] bytes;
        RandomAccessFile in = new RandomAccessFile(file_, "r");
        try
        {
            if (in.length() < position_)
            {
                position_ = 0;
            }
            in.seek(position_);
            bytes = new byte[(int) (in.length() - position_)];
            in.readFully(bytes);
        }
        finally
        {
            in.close();
        }
        int end = bytes.length;
        while (!all && end > 0 && bytes[end - 1] != '\n')
        {
            end--;
        }
        if (end == 0)
        {
            return;
        }
        position_ += end;
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new StringReader(new String(bytes, 0, end, Charset.defaultCharset())));
        for (String line = reader.readLine(); line != null; line = reader.readLine())
        {
            lines.add(line);
        }
        for (LinesListener listener : listeners_)
        {
            listener.linesReceived(lines);
        }
    }
}
