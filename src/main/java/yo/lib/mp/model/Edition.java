package yo.lib.mp.model;

/** The edition of the build: free, or the paid unlimited one. */
public enum Edition {
    /**
     * YoModel.edition picks one; UNLIMITED makes the licence unlimited without billing.
     */
    FREE, UNLIMITED
}
