/*
 * Named, ordered list of stages with install-mode filters, a condition and an optional directory
 * and environment that override the context's. execute evaluates the condition, notifies
 * listeners, then walks the stages, resetting the context's directory and environment to the
 * group's values before each and running only the stages the context's execution filter selects. A
 * stage that stops execution ends the walk. Any RuleEngineExecutionException from the condition or
 * a stage is reported to listeners with executionFailed and rethrown unchanged.
 */
package com.zaldetra.smbu.install.common.rule.engine;

import com.zaldetra.install.utility.SystemProperties;
import com.zaldetra.install.utility.logging.Log;
import com.zaldetra.install.utility.parsing.ParsingHelper;
import com.zaldetra.smbu.install.common.rule.engine.conditions.Condition;
import com.zaldetra.smbu.install.common.rule.engine.conditions.ConditionEvaluationException;

import java.util.List;

public final class StageGroup {

    private final String name;
    private final List<InstallMode> filters;
    private final List<Stage> stages;
    private final String dir;
    private final String[] environmentVariables;
    private final Condition condition;
    private final String note;

    /**
     * Name, filters and stages must be non-null; the condition is stored unchecked yet evaluated
     * in execute. A blank dir becomes null so the context's directory is inherited.
     */
    public StageGroup(String name, Condition condition, List<InstallMode> filters, List<Stage> stages, String dir, String env, String note) {
        this.condition = condition;
        if (name == null || filters == null || stages == null) {
            throw new IllegalArgumentException();
        }
        this.name = name;
        this.filters = filters;
        this.stages = stages;
        this.dir = (ParsingHelper.isNullOrEmpty(dir, true) ? null : dir);
        environmentVariables = ExecutionContext.parseEnvironmentVariables(env);
        this.note = note;
    }

    public void execute(ExecutionContext executionContext) throws RuleEngineExecutionException {
        // Read once on entry, forming a chain: a stage's own values, else these, else what the
        // context held before the group ran.
        String dirToUse = (dir == null ? executionContext.getDir() : dir);
        String[] environmentVariablesToUse = (environmentVariables == null ? executionContext.getEnvironmentVariables() : environmentVariables);
        try {
            Log.getInstance().logInfoMessage(this, "Executing stage group " + toString(), null);
            try {
                // A false condition skips the whole group with no listener callbacks.
                if (condition.evaluate(executionContext) == false) {
                    Log.getInstance().logInfoMessage(this, "Unable to meet all conditions to execute stage group " + getName(), null);
                    return;
                }
            } catch (ConditionEvaluationException e) {
                throw new RuleEngineExecutionException(e);
            }
            for (RuleEngineExecutionListener listener : executionContext.getRuleEngineExecutionListeners()) {
                listener.executionStarting(this);
            }
            for (Stage stage : stages) {
                // Set even for stages that are skipped, so each stage sees the group's values and
                // not ones left by a previous stage.
                executionContext.setDir(dirToUse);
                executionContext.setEnvironmentVariables(environmentVariablesToUse);
                // Looked up by group name and stage level; a group with no filter entry has every
                // stage skipped. The context must provide a filter.
                if (executionContext.getRuleEngineExecutionFilter().containsStage(this, stage) == false) {
                    Log.getInstance().logInfoMessage(this, "Skipping execution of stage", stage.toString());
                } else {
                    stage.execute(executionContext);
                    // A stage that stops execution stops the group too, yet executionEnded still
                    // fires for the group.
                    if (executionContext.shouldExecutionProceed() == false) {
                        break;
                    }
                }
            }
            for (RuleEngineExecutionListener listener : executionContext.getRuleEngineExecutionListeners()) {
                listener.executionEnded(this);
            }
            Log.getInstance().logInfoMessage(this, "Completed executing stage group", null);
        } catch (RuleEngineExecutionException e) {
            for (RuleEngineExecutionListener listener : executionContext.getRuleEngineExecutionListeners()) {
                listener.executionFailed(this, e);
            }
            throw e;
        }
    }

    public synchronized String getName() {
        return name;
    }

    public List<Stage> getStages() {
        return stages;
    }

    public Iterable<InstallMode> getInstallModes() {
        return filters;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[name=");
        builder.append(name);
        builder.append(",filters=");
        builder.append(filters);
        builder.append(",stages=");
        builder.append(stages);
        builder.append("]");
        return builder.toString();
    }

    public String getNote() {
        return note;
    }

    public String getDir() {
        return dir;
    }

    /**
     * Joins the entries with the separator from SystemProperties.getPathSeparator; with ':' as
     * separator, ["A=1", "B=2"] gives "A=1:B=2", and an empty array gives an empty string.
     */
    public String getEnv() {
        if (environmentVariables == null) {
            return null;
        } else {
            StringBuffer result = new StringBuffer();
            if (environmentVariables.length == 1) {
                result.append(environmentVariables[0]);
            }
            if (environmentVariables.length > 1) {
                result.append(environmentVariables[0]);
            }
            for (int i = 1; i < environmentVariables.length; i++) {
                result.append(SystemProperties.getPathSeparator());
                result.append(environmentVariables[i]);
            }
            return result.toString();
        }
    }

    public Condition getCondition() {
        return condition;
    }
}
