package com.zaldetra.smbu.install.common.rule.engine;

public interface RuleEngineExecutionFilter
{
    /**
     * ALL accepts every stage group and stage, so nothing is skipped.
     */
    RuleEngineExecutionFilter ALL = new RuleEngineExecutionFilter()
    {
        @Override
        public boolean containsStageGroup(StageGroup stageGroup)
        {
            return true;
        }

        @Override
        public boolean containsStage(StageGroup stageGroup, Stage stage)
        {
            return true;
        }
    };

    /**
     * Returns <code>true</code> if the stage group should be executed.
     */
    boolean containsStageGroup(StageGroup stageGroup);

    /**
     * Returns <code>true</code> if the stage should be executed.
     */
    boolean containsStage(StageGroup stageGroup, Stage stage);
}
