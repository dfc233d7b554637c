/*
 * Turns database categories into ImageData entries once, in the constructor, and then renders each
 * entry as a row holding a Picasso-loaded image and a semi-transparent description. Only the
 * category type is loaded; with a null database or any other type the list stays empty and the
 * adapter shows no rows.
 */
package it.sylenix.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.sylenix.data.Category;
import it.sylenix.data.DatabaseDAO;
import it.sylenix.data.ImageData;
import it.sylenix.photographerlibrary.R;
import it.sylenix.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageAdapterSwipe extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater = null;
	/**
	 * Filled only by the constructor; getCount and getView read it by position.
	 */
	private final List<ImageData> imageDataList = new ArrayList<ImageData>();
	

	public ImageAdapterSwipe(Context c, DatabaseDAO db, String typeToLoad, String dataTypeFilter, String filter) {
		context = c;
		if (db != null) {
			if (ImageData.TYPE_CATEGORY.equals(typeToLoad)) {
				List<Category> categories;
				// TUTORIALS selects the tutorial lookup by title; any other value is passed to the
				// name lookup together with filter.
				if (!dataTypeFilter.equals("TUTORIALS")) {
					categories = db.getCategoriesByName(dataTypeFilter, filter);
				} else {
					categories = db.getCategoriesTutorialByTitle(filter);
				}
				for (Category cat : categories) {
					ImageData imgData = new ImageData();
					imgData.setName(cat.getName());
					imgData.setImageName(cat.getName());
					imgData.setImageType(ImageData.TYPE_CATEGORY);
					imgData.setDescription(cat.getDescription());
					// A non-empty URL wins; otherwise the file name is built from the image name,
					// so "portrait" becomes "portrait.jpg". getView makes the same choice when
					// loading.
					if (!Utils.isEmpty(cat.getImageUrl())) {
						imgData.setImageUrl(cat.getImageUrl());
					} else {
						imgData.setImageFileName(cat.getImageName()+".jpg");
					}
					imgData.setDataType(cat.getDataType());
					imageDataList.add(imgData);
				}
			}
		}
		inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return (imageDataList != null ? imageDataList.size() : 0);
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
	    // Recycled rows are reused as they are; a new row is inflated against parent without
	    // attaching it, because the list view attaches the returned row itself.
	    if (convertView == null)
	        vi = inflater.inflate(R.layout.item_renderer, parent, false);
		ImageView imageView = (ImageView) vi.findViewById(R.id.imageItem);
		TextView descriptionView = (TextView) vi.findViewById(R.id.description_view);
		descriptionView.setTextSize(16);
		// Alpha 50 out of 255 leaves the text background about one fifth opaque.
		descriptionView.getBackground().setAlpha(50);
		ImageData imageData = imageDataList.get(position);
		if (!Utils.isEmpty(imageData.getImageUrl())) {
			Picasso.with(context).load(imageData.getImageUrl()).into(imageView);
		} else { //from asset
			File file = it.sylenix.images.Utils.getImageFileFromAsset(imageData.getImageFileName(), context);
			Picasso.with(context).load(file).into(imageView);
		}
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		descriptionView.setText(imageData.getDescription());
		return vi;
	}

	public List<ImageData> getImageDataList() {
		return imageDataList;
	}

}
