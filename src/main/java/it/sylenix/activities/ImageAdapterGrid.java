/*
 * Builds the subcategory grid on top of ImageAdapterSwipe's drawing. The constructor appends one
 * ImageData for each subcategory of the filtered category, and getView resizes every cell to a
 * fixed size computed once from the screen dimensions.
 */
package it.sylenix.activities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import it.sylenix.data.DatabaseDAO;
import it.sylenix.data.ImageData;
import it.sylenix.data.SubCategory;

/**
 * The grid of a category's subcategories: rows as ImageAdapterSwipe draws them, two to a screen row,
 * each picture bundled as "<categoryName>/<imageName>.jpg".
 */
public class ImageAdapterGrid extends ImageAdapterSwipe {
	private final int itemWidth;
	private final int itemHeight;

	public ImageAdapterGrid(Context c, DatabaseDAO db, String typeToLoad, String dataTypeFilter, String filter, int width, int height) {
		super(c, db, typeToLoad, dataTypeFilter, filter);
		// Nothing is added when there is no database or when any type other than subcategory is
		// being loaded.
		if (db != null && ImageData.TYPE_SUBCATEGORY.equals(typeToLoad)) {
			for (SubCategory subCategory : db.getSubCategories(filter, null)) {
				ImageData imgData = new ImageData();
				imgData.setName(subCategory.getName());
				imgData.setDescription(subCategory.getDescription());
				imgData.setImageFileName(subCategory.getCategoryName() + "/" + subCategory.getImageName() + ".jpg");
				getImageDataList().add(imgData);
			}
		}
		// For example, width 720 and height 1280 give cells of 350 by 320 pixels: half the width
		// less 10, and a quarter of the height.
		itemWidth = (width / 2) - 10;
		itemHeight = height / 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = super.getView(position, convertView, parent);
		vi.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
		return vi;
	}
}
