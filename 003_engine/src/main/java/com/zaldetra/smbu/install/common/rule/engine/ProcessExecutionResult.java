package com.zaldetra.smbu.install.common.rule.engine;

import java.util.List;

public final class ProcessExecutionResult
{
    /**
     * The result type.
     */
    public enum ResultType
    {
        /**
         * Execution completed with an exit code.
         */
        COMPLETED,

        /**
         * Execution timed out.
         */
        TIMED_OUT,

        /**
         * Execution could not be launched.
         */
        UNABLE_TO_LAUNCH,
    }

    /**
     * The result type.
     */
    private final ResultType resultType;

    /**
     * The exit code (only valid if <code>resultType</code> is
     * <code>COMPLETED</code>).
     */
    private final int exitCode;

    /**
     * This starts equal to exitCode. It can be changed through setReturnCode, while exitCode stays
     * fixed.
     */
    private int returnCode;

    /**
     * This stays null until setErrorList is called.
     */
    private List<String> errorList;

    /**
     * Initialize this instance.
     */
    public ProcessExecutionResult(ResultType resultType, int exitCode)
    {
        this.resultType = resultType;
        this.exitCode = exitCode;
        this.returnCode = exitCode;
    }

    /**
     * Returns the result type.
     */
    public ResultType getResultType()
    {
        return resultType;
    }

    /**
     * Returns the return code.
     *
     * @throws IllegalStateException
     *             If the result type is not <code>COMPLETED</code>.
     */
    public int getReturnCode()
    {
        // It is guarded like getExitCode, so it throws for TIMED_OUT and UNABLE_TO_LAUNCH even
        // after setReturnCode has been called.
        if (resultType != ResultType.COMPLETED)
        {
            throw new IllegalStateException();
        }
        return returnCode;
    }

    /**
     * Sets the return code.
     */
    public void setReturnCode(int returnCode)
    {
        this.returnCode = returnCode;
    }

    /**
     * Returns the exit code.
     *
     * @throws IllegalStateException
     *             If the result type is not <code>COMPLETED</code>.
     */
    public int getExitCode()
    {
        if (resultType != ResultType.COMPLETED)
        {
            throw new IllegalStateException();
        }
        return exitCode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("[");

        builder.append("resultType=");
        builder.append(resultType);

        builder.append(",");

        builder.append("exitCode=");
        // The raw field is printed for every result type, for example Integer.MIN_VALUE for
        // UNABLE_TO_LAUNCH.
        builder.append(exitCode);

        builder.append("]");

        return builder.toString();
    }

    public List<String> getErrorList()
    {
        return errorList;
    }

    public void setErrorList(List<String> errorList)
    {
        this.errorList = errorList;
    }
}
