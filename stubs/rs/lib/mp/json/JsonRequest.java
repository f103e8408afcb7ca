// Stand-in for the maker's engine library (rs.lib.mp): a GET of a JSON document, asked off the
// main thread; it ends on the main looper, with the parsed body in getJson(), or with an error.
package rs.lib.mp.json;

import android.os.Handler;
import android.os.Looper;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import kotlinx.serialization.json.JsonElement;
import rs.lib.mp.RsError;
import rs.lib.mp.task.Task;

public class JsonRequest extends Task {
    public final String url;
    private Task.OnFinishListener onFinishCallback;
    private JsonElement json;

    public JsonRequest(String url) {
        this.url = url;
    }

    public Task.OnFinishListener getOnFinishCallback() { return onFinishCallback; }

    public void setOnFinishCallback(Task.OnFinishListener listener) {
        onFinishCallback = listener;
        onFinishSignal.add(e -> listener.onFinish(e));
    }

    /** The parsed body of a successful request. */
    public JsonElement getJson() { return json; }

    @Override
    protected void doStart() {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    JsonElement parsed = JsonUtil.INSTANCE.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    main.post(() -> {
                        json = parsed;
                        done();
                    });
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                main.post(() -> errorFinish(new RsError("network", e.toString())));
            } catch (RuntimeException e) {
                main.post(() -> errorFinish(new RsError("json", e.toString())));
            }
        }, "JsonRequest").start();
    }
}
