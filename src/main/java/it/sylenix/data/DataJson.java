/*
 * Mirrors the JSON tree of the bundled data: a version, then categories, each with subcategories,
 * each with one settings record. Gson fills the private fields by name, so field names must match
 * the JSON keys. The nested classes expose getters only, which makes the parsed tree read-only.
 */
package it.sylenix.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The bundled how-tos and poses (assets/dump/data.json) as Gson reads them. A new instance has
 * version 0 and no categories.
 */
public class DataJson {

	private int version;
	/**
	 * Initialised so that a file without a categories key still yields an empty list rather than
	 * null.
	 */
	private List<Category> categories = new ArrayList<Category>();

	public int getVersion() {
		return version;
	}

	public List<Category> getCategories() {
		return categories;
	}

	/**
	 * Not the same class as it.sylenix.data.Category, so code that uses both must tell them apart
	 * by qualified name.
	 */
	public static class Category {

		private String name;
		private String description;
		private String dataType;
		private String info_en;
		private String info_it;
		private List<Subcategory> subCategories = new ArrayList<Subcategory>();

		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}

		public String getDataType() {
			return dataType;
		}

		public String getInfo_en() {
			return info_en;
		}

		public String getInfo_it() {
			return info_it;
		}

		public List<Subcategory> getSubCategories() {
			return subCategories;
		}

		public static class Subcategory {

			private String name;
			private String description;
			private String imageName;
			/**
			 * Starts as an empty Settings, so a subcategory without settings in the file returns
			 * one whose fields are all null.
			 */
			private Settings settings = new Settings();

			public String getName() {
				return name;
			}

			public String getDescription() {
				return description;
			}

			public String getImageName() {
				return imageName;
			}

			public Settings getSettings() {
				return settings;
			}

			public static class Settings {

				private String description;
				private String priorityMode;
				private String shutterSpeed;
				private String fNumber;
				private String isoLevel;
				private String tripodRequired;
				private String polarizingFilter;

				public String getDescription() {
					return description;
				}

				public String getPriorityMode() {
					return priorityMode;
				}

				public String getShutterSpeed() {
					return shutterSpeed;
				}

				public String getfNumber() {
					return fNumber;
				}

				public String getIsoLevel() {
					return isoLevel;
				}

				public String getTripodRequired() {
					return tripodRequired;
				}

				public String getPolarizingFilter() {
					return polarizingFilter;
				}
			}
		}
	}
}
