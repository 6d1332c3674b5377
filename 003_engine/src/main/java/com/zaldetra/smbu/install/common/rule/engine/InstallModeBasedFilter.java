package com.zaldetra.smbu.install.common.rule.engine;

import java.util.List;

/**
 * Filters by the install modes of a stage group. Stage-level filtering just defers to the group.
 */
public class InstallModeBasedFilter implements RuleEngineExecutionFilter
{

	private final List<InstallMode.Type> installModeTypes;
	private final boolean useAndOperation;

	public InstallModeBasedFilter(List<InstallMode.Type> installModeTypes)
	{
		// Defaults to AND matching.
		this(installModeTypes, true);
	}

	public InstallModeBasedFilter(List<InstallMode.Type> installModeTypes, boolean useAndOperation)
	{
		this.installModeTypes = installModeTypes;
		this.useAndOperation = useAndOperation;
	}

	@Override
	public boolean containsStage(StageGroup stageGroup, Stage stage)
	{
		return containsStageGroup(stageGroup);
	}

	@Override
	public boolean containsStageGroup(StageGroup stageGroup)
	{
		// In AND mode, any mode of the group missing from the list rejects it. In OR mode, the
		// first listed mode accepts it, and a group none of whose modes is listed is rejected. A
		// group with no install modes passes.
		for (InstallMode installMode : stageGroup.getInstallModes())
		{
			if (installModeTypes.contains(installMode.getType()))
			{
				if (!useAndOperation)
				{
					return true;
				}
			}
			else
			{
				if (useAndOperation)
				{
					return false;
				}
			}
		}
		return useAndOperation || !stageGroup.getInstallModes().iterator().hasNext();
	}
}
