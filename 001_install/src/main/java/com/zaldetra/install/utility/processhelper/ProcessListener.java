package com.zaldetra.install.utility.processhelper;

import java.io.IOException;

/**
 * Receives what a process started by InteractiveProcessHelper writes, one line a call, without
 * the line terminator.
 */
public interface ProcessListener
{
    /**
     * Receives a line of the process's standard output.
     */
    void receiveNormalMessage(String message);

    /**
     * Receives a line of the process's standard error.
     */
    void receiveErrorMessage(String message);

    /**
     * Receives a message meant for the process.
     */
    void sendMessage(String message) throws IOException;
}
