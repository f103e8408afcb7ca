// Stand-in for the store's in-app review service: no store can be had, so no review is shown.
package platform;

import android.app.Activity;

public class AppReviewService {
    public void requestReview(Activity activity) {
    }
}
