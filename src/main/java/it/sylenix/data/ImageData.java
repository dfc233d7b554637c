/*
 * Mutable value passed from the data layer to the gallery and grid adapters. ImageAdapterGrid
 * fills in the name, the description and a bundled file path of the form category/image.jpg.
 */
package it.sylenix.data;

/**
 * One picture of a gallery or grid: a category or a subcategory, shown from a URL or a bundled file.
 */
public class ImageData {

	/**
	 * Type codes compared with the type an adapter is asked to load; ImageAdapterGrid adds its own
	 * items only for TYPE_SUBCATEGORY.
	 */
	public static final String TYPE_CATEGORY = "CATEGORY";
	public static final String TYPE_SUBCATEGORY = "SUBCATEGORY";

	private String name;
	private String imageName;
	private String imageType;
	private String description;
	private String imageUrl;
	private String imageFileName;
	private String dataType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public void setImageType(String imageType) {
		this.imageType = imageType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageFileName() {
		return imageFileName;
	}

	public void setImageFileName(String imageFileName) {
		this.imageFileName = imageFileName;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
}
