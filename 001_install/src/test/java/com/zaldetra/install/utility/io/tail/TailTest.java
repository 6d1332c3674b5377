/*
 * Follows a growing file with Tail and collects every line the listener gets into one list.
 * follow() registers the listener before startFollowing, so no batch is missed. awaitLines polls
 * the list because lines arrive on Tail's thread, and each test ends with stopFollowing.
 */
package com.zaldetra.install.utility.io.tail;

import static org.junit.Assert.assertEquals;

import com.zaldetra.install.utility.io.FileHelper;
import com.zaldetra.install.utility.io.LinesListener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TailTest
{
    @Rule
    public TemporaryFolder folder_ = new TemporaryFolder();

    /**
     * Locked on itself because the listener adds to it from Tail's thread while the test thread
     * reads its size.
     */
    private final List<String> received_ = new ArrayList<String>();

    private Tail follow(File file)
    {
        Tail tail = new Tail(file);
        tail.addLinesListener(new LinesListener()
        {
            public void linesReceived(List<String> lines)
            {
                synchronized (received_)
                {
                    received_.addAll(lines);
                }
            }
        });
        tail.startFollowing();
        return tail;
    }

    private void awaitLines(int count) throws InterruptedException
    {
        // Waits at most 100 × 50 ms = 5 s, then returns without failing; the assertEquals that
        // follows reports whatever did arrive.
        for (int i = 0; i < 100; i++)
        {
            synchronized (received_)
            {
                if (received_.size() >= count)
                {
                    return;
                }
            }
            Thread.sleep(50);
        }
    }

    private static void append(File file, String text) throws Exception
    {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    @Test
    public void deliversOnlyLinesAppendedAfterStart() throws Exception
    {
        File log = folder_.newFile("arerror.log");
        // This line exists before following starts, so it is expected to be skipped.
        FileHelper.appendLine(log, "old");
        Tail tail = follow(log);
        append(log, "new 1\nnew 2\n");
        awaitLines(2);
        assertEquals(Arrays.asList("new 1", "new 2"), received_);
        tail.stopFollowing();
    }

    @Test
    public void followsAFileCreatedAfterStartFromItsStart() throws Exception
    {
        File log = new File(folder_.getRoot(), "cmdbengdebug.log");
        Tail tail = follow(log);
        // Two poll intervals let Tail see the file missing before it appears. That way the test
        // covers a file created later and read from its first byte.
        Thread.sleep(2 * Tail.POLL_INTERVAL);
        append(log, "first\n");
        awaitLines(1);
        assertEquals(Arrays.asList("first"), received_);
        tail.stopFollowing();
    }

    @Test
    public void stopFollowingHandsOverTheRest() throws Exception
    {
        File log = folder_.newFile("arerror.log");
        Tail tail = follow(log);
        append(log, "complete\nno line end");
        // There is no awaitLines here: stopFollowing is expected to deliver the remaining lines
        // before it returns, including the last one with no line end.
        tail.stopFollowing();
        assertEquals(Arrays.asList("complete", "no line end"), received_);
    }
}
