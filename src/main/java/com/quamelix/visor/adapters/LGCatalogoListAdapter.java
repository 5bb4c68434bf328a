package com.quamelix.visor.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quamelix.visor.customviews.catalogo.LGCatalogoItemDelegate;
import com.quamelix.visor.customviews.catalogo.LGCatalogoItemListView;
import com.quamelix.visor.model.LGEdicion;
import com.quamelix.visor.model.LGRemoteObject;
import com.quamelix.visor.model.LGRemoteObjectDelegate;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Adapter del catálogo que administra a la instancia de BaseAdapter.
 *
 */
public class LGCatalogoListAdapter extends LGBaseArrayAdapter<LGEdicion> implements LGRemoteObjectDelegate {
	
	/**
	 * ItemDelegate holds this adapter only weakly, so item views keeping the delegate do not keep
	 * the adapter alive.
	 */
	private LGCatalogoItemDelegate delegate = new ItemDelegate(this);

	public LGCatalogoListAdapter(Context context, int textViewResourceId, List<LGEdicion> objects) {
		super(context, textViewResourceId, objects);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LGCatalogoItemListView view;
		// Only an LGCatalogoItemListView is reused. setupView rebinds it to the new row position
		// and items per row.
		if (convertView == null || !(convertView instanceof LGCatalogoItemListView)) {
			view = new LGCatalogoItemListView(getContext(), this, position, getItemsPerRowCount(), delegate);
		}
		else {
			view = (LGCatalogoItemListView)convertView;
			view.setupView(this, position, getItemsPerRowCount(), delegate);
		}
		
		//Retornamos el catalogo item list view personalizado que cada item del ListView.
		return view;
	}
	
	/*
	 * Override de getCount() para el caso de que la lista de cada item de getView del 
	 * list view del catalogo de revistas se usara un layout horizontal.
	 */
	@Override
	public int getCount() {
		// Counts rows, not editions: 10 editions at 3 per row gives ceil(3.33) = 4 rows. The float
		// division keeps the last partial row.
		return (int)Math.ceil(super.getCount() / (float)getItemsPerRowCount());
	}
	
	/**
	 * The results arrive through asyncTaskFinished.
	 */
	public void retrieveMoreResults() {
		LGEdicion.retrieveMoreResults(this);
	}

	@Override
	public void asyncTaskFinished(Class<? extends LGRemoteObject> theCalledClass) {
		//Recuperamos la lista de Ediciones actualiza en el objeto compartido de LGEdicion..
		List<LGEdicion> newEdicionList = LGEdicion.getSharedInstance().getEdiciones();
		
		// Every edition now in the shared instance is appended. An empty list leaves the adapter
		// unchanged and does not refresh.
		if (newEdicionList.size() != 0) {
			
			//Agregamos todas las ediciones recuperadas de las páginas siguientes del servicio web
			for (LGEdicion edicionAux : newEdicionList) {
				add(edicionAux);
			}
			
			notifyDataSetChanged();
		}
	}
	
	private static class ItemDelegate implements LGCatalogoItemDelegate {
		
		private WeakReference<LGCatalogoListAdapter> adapterReference;
		
		private ItemDelegate(LGCatalogoListAdapter theAdapter) {
			adapterReference = new WeakReference<LGCatalogoListAdapter>(theAdapter);
		}

		@Override
		public void edicionDeletedWhenOffline(LGEdicion theEdicion) {
			LGCatalogoListAdapter adapter = adapterReference.get();
			// The adapter may already have been collected, and then the deletion is ignored.
			if (adapter != null) {
				//Borramos del contector interno ArrayList la edición pasada por el CatalogoItem view
				//ya que esta fue borrada manualmente por en usuario despues de un error al intentar 
				//pedir la Edicion de internet. En pocas palabras, la edición ya no es más "online".
				adapter.remove(theEdicion);
				
				//Refrescamos la vista actual del ListView del catálogo
				adapter.notifyDataSetChanged();
			}
		}
	}

}
