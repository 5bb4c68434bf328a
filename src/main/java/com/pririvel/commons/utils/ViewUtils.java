package com.pririvel.commons.utils;

import android.content.Context;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Gallery;

import com.quamelix.visor.utils.LGMeasureUtils;

public class ViewUtils {
	public static void alignGalleryToLeft(Gallery gallery, int itemWidthResourceID, int spacingResourceID) {
		alignGalleryToLeft(gallery,
			0,
			itemWidthResourceID,
			spacingResourceID);
	}
	
	/****
	* Aligns left a gallery leaving the item to the left well centered
	* @galleryWidthResourceID if 0 the width of the display is used instead
	****/
	public static void alignGalleryToLeft(Gallery gallery, int galleryWidthResourceID, int itemWidthResourceID, int spacingResourceID) {
		int galleryWidth;
		if (galleryWidthResourceID == 0) {
			Display display = ((WindowManager)gallery.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			galleryWidth = display.getWidth();
		} else {
			galleryWidth = gallery.getContext().getResources().getDimensionPixelSize(galleryWidthResourceID);	
		}
		int itemWidth = LGMeasureUtils.calculateProportionalWidth(itemWidthResourceID);
		int spacing = gallery.getContext().getResources().getDimensionPixelSize(spacingResourceID);
		
		
		int correctOffset;
		if (galleryWidth <= itemWidth) {//if the item is not narrower than the gallery
			correctOffset = (galleryWidth / 2) - (itemWidth / 2) - spacing;
		} else {
			correctOffset = galleryWidth - itemWidth - (spacing * 2);
		}
		
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery.getLayoutParams();
		mlp.setMargins(-correctOffset, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
	}
}
