/*
 * Mutable row model shared by the settings and notes lists. Each row also carries the subcategory
 * it belongs to.
 */
package it.sylenix.data;

/**
 * One row of a settings or notes list: an icon, a name and a value.
 */
public class SingleSetting {

	private String name;
	private String value;
	/**
	 * Icon resource id, which is 0 until it is set.
	 */
	private int imageRes;
	/**
	 * The subcategory's name and description, the same two values ChangeSettingsActivity expects
	 * as intent extras.
	 */
	private String subCategoryName;
	private String subCategoryDescription;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getImageRes() {
		return imageRes;
	}

	public void setImageRes(int imageRes) {
		this.imageRes = imageRes;
	}

	public String getSubCategoryName() {
		return subCategoryName;
	}

	public void setSubCategoryName(String subCategoryName) {
		this.subCategoryName = subCategoryName;
	}

	public String getSubCategoryDescription() {
		return subCategoryDescription;
	}

	public void setSubCategoryDescription(String subCategoryDescription) {
		this.subCategoryDescription = subCategoryDescription;
	}
}
