// Stand-in for the ad service's interstitial ads: no ad service can be had, so there is no ad to
// show.
package yo.app.view.ads;

public class InterstitialController {
    /** Shows an ad when one is loaded; none ever is. */
    public void requestShow() {
    }
}
