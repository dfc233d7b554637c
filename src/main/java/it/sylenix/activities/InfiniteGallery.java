/*
 * Behaves exactly like Gallery. Its single constructor lets layouts inflate it with their
 * attributes.
 */
package it.sylenix.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The horizontal gallery of the categories screen.
 */
public class InfiniteGallery extends Gallery {

	public InfiniteGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
