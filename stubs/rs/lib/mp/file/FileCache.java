// Stand-in for the maker's engine library (rs.lib.mp): the file cache and the task that purges
// its old files. This build keeps no file cache: the task has nothing to purge.
package rs.lib.mp.file;

import rs.lib.mp.task.Task;

public final class FileCache {
    public static final Task purgeTask = new Task() {
        @Override
        protected void doStart() {
            done();
        }
    };

    private FileCache() {
    }
}
