package com.quamelix.visor.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.quamelix.visor.R;
import com.quamelix.visor.customviews.lectura.LGLecturaPreviewPaginaView;
import com.quamelix.visor.model.LGLecturaObject;

/**
 * Adapter del catálogo que administra a la instancia de BaseAdapter.
 *
 */
public class LGLecturaPaginaListAdapter extends LGBaseArrayAdapter<Integer> {
	
	private LGLecturaObject lecturaObjectSelected;
	
	public LGLecturaPaginaListAdapter(Context context, int textViewResourceId, LGLecturaObject theLecturaObject) {
		// The page list goes to the superclass, but getCount uses getItemsCount of the reading
		// object. getListSize can therefore differ from the row count.
		super(context, textViewResourceId, theLecturaObject.getPaginaList());
		lecturaObjectSelected = theLecturaObject;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LGLecturaPreviewPaginaView previewItemView = new LGLecturaPreviewPaginaView(getContext(), lecturaObjectSelected, position);
		
		//Calculamos la medida de ancho proporcional a la resolución del dispositivo
		int itemWidth = (int)getContext().getResources().getDimension(R.dimen.lectura_preview_item_width);
		// Fixed width from the dimen. The height fills the gallery, unlike the section previews,
		// which wrap.
		Gallery.LayoutParams params = new Gallery.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		previewItemView.setLayoutParams(params);
		
		//Retornamos nuestra vista personalizada para el item de la galería
		return previewItemView;
	}
	
	/**
	 * @return the lecturaObjectSelected
	 */
	public LGLecturaObject getLecturaObjectSelected() {
		return lecturaObjectSelected;
	}
	
	/*
	 * Override de getCount() para el caso de que la lista de cada item de getView del 
	 * list view del catalogo de revistas se usara un layout horizontal.
	 */
	@Override
	public int getCount() {
		// Row count comes from the reading object, not from the page list held by this adapter.
		return lecturaObjectSelected.getItemsCount();
	}
}
