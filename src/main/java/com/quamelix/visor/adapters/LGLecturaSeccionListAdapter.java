package com.quamelix.visor.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.quamelix.visor.R;
import com.quamelix.visor.customviews.lectura.LGLecturaPreviewSeccionView;
import com.quamelix.visor.model.LGSeccion;

import java.util.List;

/**
 * Adapter del catálogo que administra a la instancia de BaseAdapter.
 *
 */
public class LGLecturaSeccionListAdapter extends LGBaseArrayAdapter<LGSeccion> {
	
	public LGLecturaSeccionListAdapter(Context context, int textViewResourceId, List<LGSeccion> objects) {
		super(context, textViewResourceId, objects);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new preview is built for each position and convertView is not reused.
		LGLecturaPreviewSeccionView previewItemView = new LGLecturaPreviewSeccionView(getContext(), getItem(position));
		
		//Calculamos la medida de ancho proporcional a la resolución del dispositivo
		int itemWidth = (int)getContext().getResources().getDimension(R.dimen.lectura_preview_item_width);
		// Fixed width from the dimen with wrapped height, so every section preview is equally
		// wide.
		Gallery.LayoutParams params = new Gallery.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		previewItemView.setLayoutParams(params);
		
		//Retornamos nuestra vista personalizada para el item de la galería...
		return previewItemView;
	}
}
