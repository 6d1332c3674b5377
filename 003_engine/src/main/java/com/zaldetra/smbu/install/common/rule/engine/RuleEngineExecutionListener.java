/*
 * Callbacks for the start, failure and end of running an installer, a stage group or a stage;
 * StageGroup and Stage call theirs only after their condition passes.
 */
package com.zaldetra.smbu.install.common.rule.engine;

public interface RuleEngineExecutionListener {

    void executionStarting(Installer installer);

    void executionStarting(StageGroup stageGroup);

    void executionStarting(Stage stage);

    void executionFailed(Installer installer, Throwable error);

    void executionFailed(StageGroup stageGroup, Throwable error);

    void executionFailed(Stage stage, Throwable error);

    void executionEnded(Installer installer);

    void executionEnded(StageGroup stageGroup);

    void executionEnded(Stage stage);
}
