// Stand-in for the app store's billing service, which is not rebuilt here. It answers which
// subscriptions are active: none, unless a test's own call sets one. A purchase stays unpaid.
package store;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class BillingStore {
	private static final Set<String> active = new HashSet<>();
	// the purchases asked for, none of which is ever paid
	public static final List<String> purchases = new ArrayList<>();

	public static synchronized Set<String> activeSubscriptions() {
		return new HashSet<>(active);
	}

	public static synchronized void purchase(String itemKey) {
		purchases.add(itemKey);
	}

	// for tests only
	public static synchronized void setActive(String id, boolean on) {
		if (on) {
			active.add(id);
		} else {
			active.remove(id);
		}
	}
}
