package yo.lib.mp.model;

import time.DateUtils;

/**
 * The app's licence: the free edition, unless the paid one is unlocked by the billing model; the
 * trial of the paid features, running for 7 days from its start (none until one starts); and the
 * sale mode of the free edition's purchase offer.
 */
public class LicenseManager {
    /**
     * Seven days in milliseconds: 604,800,000; the final long operand makes the last product long.
     */
    private static final long TRIAL_MS = 7 * 24 * 3600 * 1000L;

    private final BillingModel billingModel = new BillingModel();
    private long trialStartMs;
    private boolean saleMode;

    public BillingModel getBillingModel() { return billingModel; }

    public boolean isUnlimited() {
        return YoModel.edition == Edition.UNLIMITED || billingModel.isUnlimitedSubscribed() || billingModel.isUnlockedForPeople();
    }

    public boolean isFree() { return !isUnlimited(); }

    public long getTrialStartMs() { return trialStartMs; }

    public boolean isTrial() {
        // A start of 0 means no trial; otherwise a trial started 6 days ago is on, and one started
        // 8 days ago is over.
        return trialStartMs != 0 && DateUtils.INSTANCE.currentTimeMillis() - trialStartMs < TRIAL_MS;
    }

    /** Starts the trial again from now. */
    public void resetTrialStart() {
        trialStartMs = DateUtils.INSTANCE.currentTimeMillis();
    }

    public void discardTrial() {
        // 0 is the no-trial value that isTrial checks for.
        trialStartMs = 0;
    }

    /** The purchase is offered at a discount. */
    public boolean isSaleMode() { return saleMode; }
}
