package com.quamelix.visor.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quamelix.visor.customviews.categorias.LGCategoriaItemListView;
import com.quamelix.visor.model.LGCategoria;

import java.util.List;

/**
 * Adapter del catálogo que administra a la instancia de BaseAdapter.
 *
 */
public class LGCategoriaListAdapter extends LGBaseArrayAdapter<LGCategoria> {
	
	public LGCategoriaListAdapter(Context context, int textViewResourceId, List<LGCategoria> objects) {
		super(context, textViewResourceId, objects);
	}
	
	/**
	 * Builds a new row view on every call. position is a row index, split by getItemsPerRowCount.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//Retornamos el catalogo item list view personalizado que cada item del ListView.
		return new LGCategoriaItemListView(getContext(), this, position, getItemsPerRowCount());
	}
	
	/*
	 * Override de getCount() para el caso de que la lista de cada item de getView del 
	 * list view del catalogo de revistas se usara un layout horizontal.
	 */
	@Override
	public int getCount() {
		try {
			// Rows as in the catalogue: ceil(elements / items per row). Any exception while
			// counting is reported as zero rows.
			return (int)Math.ceil(super.getCount() / (float)getItemsPerRowCount());
		} catch (Exception e) {
			return 0;
		}
	}

}
