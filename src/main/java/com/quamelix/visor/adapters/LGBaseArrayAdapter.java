package com.quamelix.visor.adapters;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.quamelix.visor.R;
import com.quamelix.visor.core.LGApplication;

import java.util.List;

/**
 * Clase base para un ArrayAdapter personalizado.
 *
 */
public class LGBaseArrayAdapter<T> extends ArrayAdapter<T> {
	
	private int itemsPerRowCount;

	public LGBaseArrayAdapter(Context context, int textViewResourceId, List<T> objects) {
		super(context, textViewResourceId, objects);
		
		//Obtenemos el total de columnas según el ancho de la pantalla...
		int screenWidth = LGApplication.getScreenSize().x;
		int itemWidth = getContext().getResources().getDimensionPixelSize(R.dimen.catalogo_item_layer_width);
		// Integer division: a 1080 px screen with 300 px items gives 3 per row. A screen narrower
		// than one item still gets 1.
		itemsPerRowCount = Math.max(1, screenWidth / itemWidth);
		
		Log.d("QuameLix", "LGBaseArrayAdapter - screenWidth: " + screenWidth + " - itemWidth: " + itemWidth + " - itemsPerRowCount: " + itemsPerRowCount);
	}
	
	/**
	 * Number of elements, unlike the getCount overrides in subclasses, which may count rows
	 * instead.
	 */
	public int getListSize() {
		return super.getCount();
	}
	
	protected int getItemsPerRowCount() {
		return itemsPerRowCount;
	}
}
