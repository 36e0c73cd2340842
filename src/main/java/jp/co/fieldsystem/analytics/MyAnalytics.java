/*
 * Collects hits in a list and sends them through Tracker: starting opens the tracker and queues a
 * start hit, checkEvent sends and empties the queue, and stopping flushes the queue before
 * closing.
 */
package jp.co.fieldsystem.analytics;

import java.util.ArrayList;
import java.util.List;

import tracker.Tracker;

// a queue of hits for the analytics tracker
public class MyAnalytics {
	private final String name;
	private final List<String> queue = new ArrayList<>();

	public MyAnalytics(String name) {
		this.name = name;
	}

	public void startAnalytics() {
		Tracker.open();
		queue.add(name + " start");
	}

	public void checkEvent() {
		for (String hit : queue) {
			Tracker.send(hit);
		}
		queue.clear();
	}

	public void stopAnalytics() {
		checkEvent();
		Tracker.close();
	}
}
