/*
 * Swaps the lookups of the ascending order, so {a=2.0, b=1.0} orders a before b. Each compared key
 * must be present in base.
 */
package it.sylenix.activities;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders the keys of base by their values, largest first. Keys with equal values count as one.
 */
public class ValueComparatorDescending implements Comparator<String> {

	Map<String, Double> base;

	public ValueComparatorDescending(Map<String, Double> base) {
		this.base = base;
	}

	public int compare(String a, String b) {
		return base.get(b).compareTo(base.get(a));
	}
}
