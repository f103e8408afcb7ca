// Stand-in for the maker's engine library (rs.lib.mp): a GET of a JSON document. The servers it
// would ask can't be had, so it ends with a network error.
package rs.lib.mp.json;

import rs.lib.mp.RsError;
import rs.lib.mp.task.Task;

public class JsonRequest extends Task {
    public final String url;
    private Task.OnFinishListener onFinishCallback;

    public JsonRequest(String url) {
        this.url = url;
    }

    public Task.OnFinishListener getOnFinishCallback() { return onFinishCallback; }

    public void setOnFinishCallback(Task.OnFinishListener listener) {
        onFinishCallback = listener;
        onFinishSignal.add(e -> listener.onFinish(e));
    }

    @Override
    protected void doStart() {
        errorFinish(new RsError("network", "No server at " + url));
    }
}
