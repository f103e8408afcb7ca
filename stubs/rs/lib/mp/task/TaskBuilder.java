// Stand-in for the maker's engine library (rs.lib.mp): makes a task when one is needed.
package rs.lib.mp.task;

public interface TaskBuilder {
    Task build();
}
