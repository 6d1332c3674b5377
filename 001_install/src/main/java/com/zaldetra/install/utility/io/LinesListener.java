package com.zaldetra.install.utility.io;

import java.util.List;

/**
 * Receives lines read from a source, such as the lines a {@link com.zaldetra.install.utility.io.tail.Tail}
 * finds appended to a file.
 */
public interface LinesListener
{
    /**
     * Receives one batch of lines, in the order read, without line terminators.
     */
    void linesReceived(List<String> lines);
}
