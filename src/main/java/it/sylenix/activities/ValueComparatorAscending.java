/*
 * Looks both keys up in base on every call, so each compared key must be present or unboxing
 * fails. For example, {a=2.0, b=1.0} orders b before a.
 */
package it.sylenix.activities;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders the keys of base by their values, smallest first. Keys with equal values count as one.
 */
public class ValueComparatorAscending implements Comparator<String> {

	Map<String, Double> base;

	public ValueComparatorAscending(Map<String, Double> base) {
		this.base = base;
	}

	public int compare(String a, String b) {
		return base.get(a).compareTo(base.get(b));
	}
}
