/*
 * Plain mutable holder that carries one category between storage and the gallery screens. Every
 * field stays null until it is set, and nothing checks or converts the values.
 */
package it.sylenix.data;

/**
 * A row of the category table, or a tutorial shown as a category (then imageUrl holds its picture).
 */
public class Category {

	private String dataType;
	private String name;
	private String description;
	private String imageName;
	private String imageUrl;
	/**
	 * info_en and info_it hold the category's info text in English and in Italian respectively,
	 * set and read independently.
	 */
	private String info_en;
	private String info_it;

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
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

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getInfo_en() {
		return info_en;
	}

	public void setInfo_en(String info_en) {
		this.info_en = info_en;
	}

	public String getInfo_it() {
		return info_it;
	}

	public void setInfo_it(String info_it) {
		this.info_it = info_it;
	}
}
