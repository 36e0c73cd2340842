// Stand-in for the analytics service's tracker, which is not rebuilt here: it keeps what it is sent.
package tracker;

import java.util.ArrayList;
import java.util.List;

public final class Tracker {
	public static final List<String> sent = new ArrayList<>();
	// how many trackers are open: one for each running engine
	public static int open;

	public static void open() {
		open++;
	}

	public static void send(String hit) {
		sent.add(hit);
	}

	public static void close() {
		open--;
	}
}
