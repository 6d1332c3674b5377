/*
 * Records which stages of the installer's stage groups are selected, as a map from group name to
 * the sorted set of chosen stage levels. Callers add single stages, whole groups or an inclusive
 * range of groups, each resolved by name against the installer's current stage groups.
 * containsStageGroup and containsStage then answer by group name and stage level, and
 * getTotalNumberOfCommands sums the command counts of the selected stages. A group gets an entry
 * only when at least one of its stages is added, so adding a group that has no stages leaves it
 * not contained.
 */
package com.zaldetra.smbu.install.common.rule.engine;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class RuleEngineExecutionFilterImpl implements RuleEngineExecutionFilter {

    /**
     * Keyed by group name, each value a TreeSet of levels kept in sorted order; Hashtable
     * synchronizes access and accepts no null keys or values.
     */
    private final Map<String, Set<String>> filterMap = new Hashtable<String, Set<String>>();
    private final Installer installer;

    public RuleEngineExecutionFilterImpl(Installer installer) {
        this.installer = installer;
    }

    /**
     * Adds an empty set only when the name is absent, so stages already selected for that group
     * are kept.
     */
    private void createStageGroup(String stageGroupName) {
        if (!filterMap.containsKey(stageGroupName)) {
            filterMap.put(stageGroupName, new TreeSet<String>());
        }
    }

    /**
     * Unknown names, or an end group that comes before the start in installer order, end in
     * IllegalArgumentException. Example: with groups A, B, C, D, start B and end D selects B, C
     * and D; start D and end B meets B first as the end with no start seen and throws.
     */
    public void addMultipleStageGroups(String startStageGroupName, String endStageGroupName) {
        final StageGroup startStageGroup = getStageGroupForName(startStageGroupName);
        final StageGroup endStageGroup = getStageGroupForName(endStageGroupName);
        if (startStageGroupName == null || endStageGroupName == null) {
            throw new IllegalArgumentException();
        }
        boolean startStageGroupFound = false;
        boolean endStageGroupFound = false;
        final List<StageGroup> stageGroupsFound = new ArrayList<StageGroup>();
        // Collect every stage group from the start group through the end group, in installer order.
        for (final StageGroup stageGroup : installer.getStageGroups()) {
            if (stageGroup.equals(startStageGroup)) {
                startStageGroupFound = true;
                stageGroupsFound.add(stageGroup);
                // A range of one group starts and ends here.
                if (stageGroup.equals(endStageGroup)) {
                    endStageGroupFound = true;
                    break;
                }
            } else if (stageGroup.equals(endStageGroup)) {
                endStageGroupFound = true;
                if (startStageGroupFound) {
                    stageGroupsFound.add(stageGroup);
                } else {
                    throw new IllegalArgumentException();
                }
                break;
            } else {
                if (startStageGroupFound) {
                    stageGroupsFound.add(stageGroup);
                }
            }
        }
        // Stages are added only after the whole range has been checked, so a rejected range leaves
        // the filter unchanged.
        if (startStageGroupFound && endStageGroupFound) {
            for (final StageGroup stageGroup : stageGroupsFound) {
                addEntireStageGroup(stageGroup);
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Each stage is looked up again by its level through addStage(String, String), so the group
     * name must resolve.
     */
    public void addEntireStageGroup(String stageGroupName) {
        final StageGroup stageGroup = getStageGroupForName(stageGroupName);
        for (final Stage stage :  stageGroup.getStages()) {
            addStage(stageGroup.getName(), stage.getLevel());
        }
    }

    public void addEntireStageGroup(StageGroup stageGroup) {
        if (stageGroup == null) {
            throw new IllegalArgumentException();
        }
        for (final Stage stage :  stageGroup.getStages()) {
            addStage(stageGroup.getName(), stage.getLevel());
        }
    }

    /**
     * Resolves both names; an unknown group or level yields null here and the private overload
     * then throws IllegalArgumentException.
     */
    public void addStage(String stageGroupName, String stageLevel) {
        addStage(getStageGroupForName(stageGroupName), getStageLevelForLevel(stageGroupName, stageLevel));
    }

    /**
     * The set ignores duplicates, so adding a stage twice has no effect; entries are keyed by
     * name, so groups with equal names share one entry.
     */
    private void addStage(StageGroup stageGroup, Stage stage) {
        if (stageGroup != null && stage != null) {
            createStageGroup(stageGroup.getName());
            final Set<String> stages = filterMap.get(stageGroup.getName());
            stages.add(stage.getLevel());
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public boolean containsStageGroup(StageGroup stageGroup) {
        // Matches by name only, not by group identity.
        return filterMap.containsKey(stageGroup.getName());
    }

    @Override
    public boolean containsStage(StageGroup stageGroup, Stage stage) {
        // Null means no stage of this group was ever added.
        final Set<String> stages = filterMap.get(stageGroup.getName());
        if (stages == null) {
            return false;
        }
        return stages.contains(stage.getLevel());
    }

    /**
     * Returns the first stage in the group whose level equals stageLevel, or null when the group
     * or the level is unknown.
     */
    public Stage getStageLevelForLevel(String stageGroupName, String stageLevel) {
        final StageGroup stageGroup = getStageGroupForName(stageGroupName);
        if (stageGroup == null) {
            return null;
        }
        for (final Stage stage : stageGroup.getStages()) {
            if (stage.getLevel().equals(stageLevel)) {
                return stage;
            }
        }
        return null;
    }

    /**
     * Linear scan in installer order returning the first name match or null; stageGroupName must
     * be non-null because equals is called on it.
     */
    public StageGroup getStageGroupForName(String stageGroupName) {
        for (final StageGroup stageGroup : installer.getStageGroups()) {
            if (stageGroupName.equals(stageGroup.getName())) {
                return stageGroup;
            }
        }
        return null;
    }

    /**
     * Example: a selected group with level 1 holding 3 commands and level 2 holding 2, where only
     * level 1 was added, gives 3.
     */
    public int getTotalNumberOfCommands() {
        int numberOfCommands = 0;
        for (final StageGroup stageGroup : installer.getStageGroups()) {
            if (containsStageGroup(stageGroup)) {
                for (final Stage stage : stageGroup.getStages()) {
                    if (containsStage(stageGroup, stage)) {
                        numberOfCommands += stage.getNumberOfCommands();
                    }
                }
            }
        }
        return numberOfCommands;
    }
}
