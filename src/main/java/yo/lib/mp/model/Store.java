package yo.lib.mp.model;

/** The app store the build is made for. */
public enum Store {
    /**
     * YoModel.store picks one; StoreUtil builds the rate link from it.
     */
    PLAY_STORE, HUAWEI, AMAZON
}
