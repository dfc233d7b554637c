/*
 * Row model for the functions list: the calculator's texts, its icon and whether it may be used.
 */
package it.sylenix.data;

/**
 * One calculator of the functions list; enabled when the user owns it.
 */
public class SingleFunction {

	private String name;
	private String description;
	/**
	 * An int resource id for the row's icon, not a bitmap.
	 */
	private int imageRes;
	private boolean enabled;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getImageRes() {
		return imageRes;
	}

	public void setImageRes(int imageRes) {
		this.imageRes = imageRes;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
