/*
 * One step of a stage group: a level, a condition and an ordered list of commands, with an
 * optional directory and environment that override those already in the context. execute evaluates
 * the condition, notifies listeners, then runs the commands in order, writing this stage's
 * directory and environment into the shared context before each one so each command starts from
 * these values whatever an earlier command left. It stops early when the context says execution
 * should not proceed, and a command failure is either skipped or reported to listeners and
 * rethrown, depending on a global setting.
 */
package com.zaldetra.smbu.install.common.rule.engine;

import com.zaldetra.install.utility.logging.Log;
import com.zaldetra.install.utility.parsing.ParsingHelper;
import com.zaldetra.smbu.install.common.rule.engine.conditions.Condition;
import com.zaldetra.smbu.install.common.rule.engine.conditions.ConditionEvaluationException;

import java.util.List;

public final class Stage {

    public final String level;
    private final List<Command> commands;
    private final String dir;
    private final String[] environmentVariables;
    private final Condition condition;
    private final String note;

    /**
     * Rejects a level ParsingHelper judges null or empty and null commands; the condition is not
     * checked here but execute calls it. A blank dir is stored as null so the context's directory
     * is used.
     */
    public Stage(String level, Condition condition, List<Command> commands, String dir, String env, String note) {
        if (ParsingHelper.isNullOrEmpty(level, true) || commands == null) {
            throw new IllegalArgumentException("Level cannot be empty");
        }
        this.condition = condition;
        this.level = level;
        this.commands = commands;
        this.dir = (ParsingHelper.isNullOrEmpty(dir, true) ? null : dir);
        environmentVariables = ExecutionContext.parseEnvironmentVariables(env);
        this.note = note;
    }

    public void execute(ExecutionContext executionContext) throws RuleEngineExecutionException {
        // Fallbacks are read once on entry, so they are whatever the enclosing stage group set in
        // the context.
        String dirToUse = (dir == null ? executionContext.getDir() : dir);
        String[] environmentVariablesToUse = (environmentVariables == null ? executionContext.getEnvironmentVariables() : environmentVariables);
        try {
            Log.getInstance().logInfoMessage(this, "Executing stage " + toString(), null);
            try {
                // A false condition returns with no listener callbacks and no commands run.
                if (condition.evaluate(executionContext) == false) {
                    Log.getInstance().logInfoMessage(this, "Unable to meet all conditions to execute stage " + getLevel(), null);
                    return;
                }
            } catch (ConditionEvaluationException e) {
                throw new RuleEngineExecutionException(e);
            }
            for (RuleEngineExecutionListener listener : executionContext.getRuleEngineExecutionListeners()) {
                listener.executionStarting(this);
            }
            for (Command command : commands) {
                executionContext.setDir(dirToUse);
                executionContext.setEnvironmentVariables(environmentVariablesToUse);
                try {
                    command.execute(executionContext);
                    // Checked only after a command succeeds; breaking still reaches executionEnded
                    // and the completion log.
                    if (executionContext.shouldExecutionProceed() == false) {
                        break;
                    }
                } catch (CommandExecutionException e) {
                    // When continuing with errors, the failed command is skipped; otherwise the
                    // outer catch notifies executionFailed and wraps the error.
                    if (GlobalRuleEngineProperties.shouldContinueWithErrors() == false) {
                        throw e;
                    }
                    continue;
                }
            }
            for (RuleEngineExecutionListener listener : executionContext.getRuleEngineExecutionListeners()) {
                listener.executionEnded(this);
            }
            Log.getInstance().logInfoMessage(this, "Completed executing stage", null);
        } catch (CommandExecutionException e) {
            for (RuleEngineExecutionListener listener : executionContext.getRuleEngineExecutionListeners()) {
                listener.executionFailed(this, e);
            }
            throw new RuleEngineExecutionException(e);
        }
    }

    public Iterable<Command> getCommands() {
        return commands;
    }

    /**
     * Command groups count as their own member total, others as one. Example: a command, a group
     * of 3, then a command gives 5.
     */
    public int getNumberOfCommands() {
        int size = 0;
        for (Command command : commands) {
            if (command instanceof CommandGroup) {
                size += ((CommandGroup) command).getNumberOfCommands();
            } else {
                size++;
            }
        }
        return size;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[level=");
        builder.append(level);
        builder.append(",commands=");
        builder.append(commands);
        builder.append("]");
        return builder.toString();
    }

    public synchronized String getLevel() {
        return level;
    }

    public String getNote() {
        return note;
    }

    public String getDir() {
        return dir;
    }

    /**
     * Null when the stage has no environment of its own, meaning the context's is used.
     */
    public String getEnv() {
        if (environmentVariables == null) {
            return null;
        } else {
            return ExecutionContext.arrayToString(environmentVariables);
        }
    }

    public Condition getCondition() {
        return condition;
    }
}
