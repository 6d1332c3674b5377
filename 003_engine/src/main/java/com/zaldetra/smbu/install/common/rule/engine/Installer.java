/*
 * Holds a named, versioned list of stage groups and runs them in order against one
 * ExecutionContext. The constructor validates and parses its inputs. execute first checks the
 * parsed version against CURRENT_VERSION, then fires the listener start event, runs each group and
 * fires either the end or the failure event. The context supplies the listeners, the filter that
 * decides which groups run, and the flag that can stop the run between groups.
 */
package com.zaldetra.smbu.install.common.rule.engine;

import com.zaldetra.install.utility.logging.Log;
import com.zaldetra.install.utility.parsing.ParsingHelper;
import com.zaldetra.install.utility.version.Version;

import java.util.List;

/**
 * <p>Represents the entry point of the installer. Essentially,
 * a wrapper for a collection of stage groups.</p>
 */
public final class Installer {

    /**
     * A parsed input version must equal this value under Version.equals, or execute logs and
     * returns without running any group or firing any event.
     */
    public static final Version CURRENT_VERSION = new Version(null, "1", "0", "0", null, null);

    public final String name;
    private final Version version;
    private final List<StageGroup> stageGroups;

    public Installer(String name, String version, List<StageGroup> stageGroups) {
        // Rejects a null or empty name or version string and a null list; an empty list is
        // accepted and makes execute run no groups.
        if (ParsingHelper.isNullOrEmpty(name, true) || ParsingHelper.isNullOrEmpty(version, true)
                || (stageGroups == null)) {
            throw new IllegalArgumentException();
        }
        this.name = name;

        try {
            // Any Throwable from parsing becomes a bare IllegalArgumentException, so the parse
            // error's cause is not kept.
            this.version = Version.parseVersion(version);
        } catch (Throwable t) {
            throw new IllegalArgumentException();
        }
        // The caller's list is kept as is, so getStageGroups hands back that same list and later
        // changes to it affect execute.
        this.stageGroups = stageGroups;
    }

    /**
     * Executes this installer.
     *
     * @throws RuleEngineExecutionException
     *             Execution of this installer failed.
     */
    public void execute(ExecutionContext executionContext) throws RuleEngineExecutionException {
        if (!version.equals(CURRENT_VERSION)) {
            Log.getInstance().logInfoMessage(this, "Incompatiable input file, exiting processing", null);
            return;
        }

        Log.getInstance().logInfoMessage(this, "Executing installer " + toString(), null);

        // Fire start event.
        for (RuleEngineExecutionListener listener : executionContext.getRuleEngineExecutionListeners()) {
            listener.executionStarting(this);
        }

        // Execute each stage group unless the filter excludes it
        for (StageGroup stageGroup : this.stageGroups) {
            // A group the filter rejects is logged and skipped, and the loop goes on with the next
            // group.
            if (!executionContext.getRuleEngineExecutionFilter().containsStageGroup(stageGroup)) {
                Log.getInstance().logInfoMessage(this, "Skipping execution of " + stageGroup.getName() + " stage group", null);
                continue;
            }

            try {
                stageGroup.execute(executionContext);
                // When the context says to stop after a group, the remaining groups are not run,
                // but the end event below still fires.
                if (!executionContext.shouldExecutionProceed()) {
                    break;
                }
            } catch (RuleEngineExecutionException e) {
                // Fire failed event
                Log.getInstance().logInfoMessage(this,"Error occurred while executing stage group " + stageGroup.toString(), e.toString());
                // On failure each listener gets executionFailed and the exception is rethrown, so
                // executionEnded is not fired for this run.
                for (RuleEngineExecutionListener listener : executionContext.getRuleEngineExecutionListeners()) {
                    listener.executionFailed(this, e);
                }
                // Jump out
                throw e;
            }
        }

        // Fire end event
        for (RuleEngineExecutionListener listener : executionContext.getRuleEngineExecutionListeners()) {
            listener.executionEnded(this);
        }
        Log.getInstance().logInfoMessage(this, "Done executing installer", null);
    }

    /**
     * Returns this installer's collection of stage groups.
     */
    public List<StageGroup> getStageGroups()
    {
        return stageGroups;
    }

    /**
     * Returns this installer's name.
     */
    public String getName()
    {
        return name;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
            builder.append("name=");
            builder.append(name);

            builder.append(",");

            builder.append("version=");
            builder.append(version);

            builder.append(",");

            builder.append("stageGroups=");
            builder.append(stageGroups);
        builder.append("]");

        return builder.toString();
    }

    public String getVersion()
    {
        return this.version.toPrettyString();
    }
}
