/*
 * Holds one set of camera settings for a subcategory, as plain strings that match the columns of
 * the setting tables. Unset text fields default to "". The tripod and polarizing getters fall back
 * to code "N" when empty. Their description getters turn the stored code into a label taken from
 * resource strings. The value maps are rebuilt on every call, and they define the allowed codes
 * and their display text.
 */
package it.sylenix.data;

import it.sylenix.photographerlibrary.R;
import it.sylenix.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class Settings {

	/**
	 * Each priority-mode code maps to itself in getPriorityModeValues.
	 */
	public static String PRIORITY_MODE_AV = "A/Av";
	public static String PRIORITY_MODE_TV = "S/Tv";
	public static String PRIORITY_MODE_M = "M";

	/**
	 * Tripod codes N, P and R map to the unnecessary, preferred and required labels.
	 */
	public static String TRIPOD_REQUIRED_N = "N";
	public static String TRIPOD_REQUIRED_P = "P";
	public static String TRIPOD_REQUIRED_R = "R";

	/**
	 * Polarizing codes N and B map to the unnecessary and beneficial labels.
	 */
	public static String POLARIZING_FILTER_N = "N";
	public static String POLARIZING_FILTER_B = "B";

	/**
	 * Has no default, so it stays null until set.
	 */
	private String subCategoryName;
	/**
	 * Defaults to "" rather than null, so unset getters return "".
	 */
	private String priorityMode = "";
	private String shutterSpeed = "";
	private String fNumber = "";
	private String isoLevel = "";
	private String tripodRequired = "";
	private String polarizingFilter = "";
	private String description = "";

	private boolean personalized = false;

	public String getPolarizingFilter() {
		// For example, "" returns "N" and "B" returns "B".
		return Utils.isEmpty(polarizingFilter) ? POLARIZING_FILTER_N : polarizingFilter;
	}

	public void setPolarizingFilter(String polarizingFilter) {
		this.polarizingFilter = polarizingFilter;
	}

	public String getSubCategoryName() {
		return subCategoryName;
	}

	public void setSubCategoryName(String subCategoryName) {
		this.subCategoryName = subCategoryName;
	}
	public String getPriorityMode() {
		return priorityMode;
	}

	public void setPriorityMode(String priorityMode) {
		this.priorityMode = priorityMode;
	}

	public String getfNumber() {
		return fNumber;
	}

	public void setfNumber(String fNumber) {
		this.fNumber = fNumber;
	}

	public String getIsoLevel() {
		return isoLevel;
	}

	public void setIsoLevel(String isoLevel) {
		this.isoLevel = isoLevel;
	}

	public String getTripodRequired() {
		return Utils.isEmpty(tripodRequired) ? TRIPOD_REQUIRED_N : tripodRequired;
	}

	public void setTripodRequired(String tripodRequired) {
		this.tripodRequired = tripodRequired;
	}

	public String getTripodRequiredDescription() {
		String ret = "";
		// The trim applies only to the emptiness test. The lookup upper-cases the raw value, so
		// "p" gives the preferred label, " p" finds no key and returns null, and "" returns ""
		// rather than the N label.
		if (tripodRequired != null && tripodRequired.trim().length() != 0) {
			ret = getTripodRequiredValues().get(tripodRequired.toUpperCase());
		}
		return ret;
	}

	public String getPolarizingFilterDescription() {
		String ret = "";
		if (polarizingFilter != null && polarizingFilter.trim().length() != 0) {
			// Same rule as the tripod description: "b" gives the beneficial label, and any unknown
			// code gives null.
			ret = getPolarizingFilterValues().get(polarizingFilter.toUpperCase());
		}
		return ret;
	}

	public String getShutterSpeed() {
		return shutterSpeed;
	}

	public void setShutterSpeed(String shutterSpeed) {
		this.shutterSpeed = shutterSpeed;
	}

	public Map<String, String> getPriorityModeValues() {
		// A new map is built on each call, and the " " key maps to "" as a blank choice. HashMap
		// iteration order is not fixed.
		Map<String, String> priorityModeValues = new HashMap<String, String>();
		priorityModeValues.put(" ", "");
		priorityModeValues.put(PRIORITY_MODE_AV, PRIORITY_MODE_AV);
		priorityModeValues.put(PRIORITY_MODE_TV, PRIORITY_MODE_TV);
		priorityModeValues.put(PRIORITY_MODE_M, PRIORITY_MODE_M);
		return priorityModeValues;
	}

	public Map<String, String> getTripodRequiredValues() {
		Map<String, String> tripodRequiredValues = new HashMap<String, String>();
		// Labels are read through Utils.getString on every call instead of being cached.
		tripodRequiredValues.put(TRIPOD_REQUIRED_N, Utils.getString(R.string.unnecessary));
		tripodRequiredValues.put(TRIPOD_REQUIRED_P, Utils.getString(R.string.preferred));
		tripodRequiredValues.put(TRIPOD_REQUIRED_R, Utils.getString(R.string.required));
		return tripodRequiredValues;
	}

	public Map<String, String> getPolarizingFilterValues() {
		Map<String, String> polarizingFilterValues = new HashMap<String, String>();
		polarizingFilterValues.put(POLARIZING_FILTER_N, Utils.getString(R.string.unnecessary));
		polarizingFilterValues.put(POLARIZING_FILTER_B, Utils.getString(R.string.beneficial));
		return polarizingFilterValues;
	}

	/**
	 * This class only stores the flag and does not use it itself.
	 */
	public boolean isPersonalized() {
		return personalized;
	}

	public void setPersonalized(boolean personalized) {
		this.personalized = personalized;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
