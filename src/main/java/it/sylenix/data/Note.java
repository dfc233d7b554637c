/*
 * One user note. Its id is a numeric identifier, and subCategoryName links it to a subcategory by
 * name rather than by reference.
 */
package it.sylenix.data;

public class Note {

	private int id;
	private String subCategoryName;
	private String note;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSubCategoryName() {
		return subCategoryName;
	}

	public void setSubCategoryName(String subCategoryName) {
		this.subCategoryName = subCategoryName;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
