// Stand-in for the store's billing: it answers that billing is available, and nothing is bought
// or paid through it.
package billing;

public class BillingService {
    public boolean isAvailable() { return true; }
}
