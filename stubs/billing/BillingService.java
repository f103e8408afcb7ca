// Stand-in for the store's billing: no store can be had, so billing is not available and nothing
// is paid.
package billing;

public class BillingService {
    public boolean isAvailable() { return false; }
}
