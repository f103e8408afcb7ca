package yo.lib.mp.model;

/**
 * What the user has paid for: the unlimited subscription, or the unlock given to people who
 * bought the paid edition before. Nothing is paid until billing says so.
 */
public class BillingModel {
    /**
     * Both start false, so nothing counts as paid until billing sets them.
     */
    private boolean unlimitedSubscribed;
    private boolean unlockedForPeople;

    public boolean isUnlimitedSubscribed() { return unlimitedSubscribed; }
    public void setUnlimitedSubscribed(boolean subscribed) { unlimitedSubscribed = subscribed; }
    public boolean isUnlockedForPeople() { return unlockedForPeople; }
    public void setUnlockedForPeople(boolean unlocked) { unlockedForPeople = unlocked; }
}
