package com.zaldetra.install.utility.time;

/**
 * Measures elapsed time in milliseconds. Each start begins a new measurement from zero; stop ends
 * it and keeps its time until the next start or reset.
 */
public class StopWatch
{
    private long time_;
    private long startedAt_;
    private boolean running_;

    /**
     * Stops the watch and clears its time.
     */
    public void reset()
    {
        time_ = 0;
        running_ = false;
    }

    /**
     * Begins a new measurement from zero.
     */
    public void start()
    {
        startedAt_ = System.nanoTime();
        running_ = true;
    }

    /**
     * Ends the measurement, keeping its time.
     */
    public void stop()
    {
        time_ = getAccumulatedTime();
        running_ = false;
    }

    /**
     * Returns the time of the measurement in ms; while running, the time since start.
     */
    public long getAccumulatedTime()
    {
        return running_ ? (System.nanoTime() - startedAt_) / 1000000 : time_;
    }
}
