// Stand-in for the game's GoalSelector, so that the mod runs here. Each tick: running goals that can no longer
// continue stop; then, in priority order, a goal that can be used starts when each of its flags is free or held by an
// interruptable goal of lower priority (a higher number), which stops; then every running goal ticks.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();
    private final Map<Goal.Flag, Entry> lockedFlags = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
        goals.sort((a, b) -> Integer.compare(a.priority, b.priority));
    }

    public void removeGoal(Goal goal) {
        for (Entry e : goals) {
            if (e.goal == goal && e.running) stop(e);
        }
        goals.removeIf(e -> e.goal == goal);
    }

    /** The goals running now, in priority order. */
    public List<Goal> getRunningGoals() {
        List<Goal> running = new ArrayList<>();
        for (Entry e : goals) if (e.running) running.add(e.goal);
        return running;
    }

    public List<Goal> getAvailableGoals() {
        List<Goal> all = new ArrayList<>();
        for (Entry e : goals) all.add(e.goal);
        return all;
    }

    public void tick() {
        for (Entry e : goals) {
            if (e.running && !e.goal.canContinueToUse()) stop(e);
        }
        for (Entry e : goals) {
            if (e.running || !canTakeFlags(e) || !e.goal.canUse()) continue;
            for (Goal.Flag flag : e.goal.getFlags()) {
                Entry holder = lockedFlags.get(flag);
                if (holder != null) stop(holder);
                lockedFlags.put(flag, e);
            }
            e.running = true;
            e.goal.start();
        }
        for (Entry e : new ArrayList<>(goals)) {
            if (e.running) e.goal.tick();
        }
    }

    private boolean canTakeFlags(Entry e) {
        for (Goal.Flag flag : e.goal.getFlags()) {
            Entry holder = lockedFlags.get(flag);
            if (holder != null && (!holder.goal.isInterruptable() || holder.priority <= e.priority)) return false;
        }
        return true;
    }

    private void stop(Entry e) {
        e.running = false;
        e.goal.stop();
        lockedFlags.values().removeIf(holder -> holder == e);
    }

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
