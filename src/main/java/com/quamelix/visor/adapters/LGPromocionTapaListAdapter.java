/*
 * Feeds a gallery one image view per string item. Each view gets a fixed size from two dimension
 * resources and starts an asynchronous image load keyed by that item's string.
 */
package com.quamelix.visor.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;

import com.pririvel.commons.views.KJImageView;
import com.quamelix.visor.R;

import java.util.List;

/**
 * Adapter del catálogo que administra a la instancia de BaseAdapter.
 *
 */
public class LGPromocionTapaListAdapter extends ArrayAdapter<String> {
	
	public LGPromocionTapaListAdapter(Context context, int viewResourceId, List<String> objects) {
		super(context, viewResourceId, objects);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getDimension returns a float in pixels that is truncated to int here. The same width and
		// height set both the gallery cell and the size asked of the image load, so the loaded
		// image fits its cell.
		int width = (int)getContext().getResources().getDimension(R.dimen.promocion_item_image_width);
		int height = (int)getContext().getResources().getDimension(R.dimen.promocion_item_image_height);
		KJImageView imageView = new KJImageView(getContext());
		Gallery.LayoutParams p = new Gallery.LayoutParams(width, height);
		imageView.setLayoutParams(p);
		imageView.loadAsyncImage(getItem(position), width, height);
		return imageView;
	}

}
