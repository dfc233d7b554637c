/*
 * One subcategory, linked by name to its parent category.
 */
package it.sylenix.data;

public class SubCategory {

	private String categoryName;
	private String name;
	private String description;
	/**
	 * A bare image name. ImageAdapterGrid turns category Portrait and image p1 into the bundled
	 * path Portrait/p1.jpg.
	 */
	private String imageName;

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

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

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
}
