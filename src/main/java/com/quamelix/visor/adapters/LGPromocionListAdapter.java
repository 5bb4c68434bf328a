package com.quamelix.visor.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.quamelix.visor.customviews.promociones.LGPromocionItemDelegate;
import com.quamelix.visor.customviews.promociones.LGPromocionItemView;
import com.quamelix.visor.model.LGPromocion;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Adapter del catálogo que administra a la instancia de BaseAdapter.
 *
 */
public class LGPromocionListAdapter extends ArrayAdapter<LGPromocion> {
	
	private LGPromocionItemDelegate delegate;
	
	public LGPromocionListAdapter(Context context, int viewResourceId, List<LGPromocion> objects) {
		super(context, viewResourceId, objects);
		// The delegate holds this adapter only weakly, so the item views do not keep it alive.
		delegate = new ItemSelectedDelegate(this);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return new LGPromocionItemView(getContext(), getItem(position), delegate);
	}
	
	private static class ItemSelectedDelegate implements LGPromocionItemDelegate {
		
		private WeakReference<LGPromocionListAdapter> adapterReference;
		
		private ItemSelectedDelegate(LGPromocionListAdapter theAdapter) {
			adapterReference = new WeakReference<LGPromocionListAdapter>(theAdapter);
		}

		@Override
		public void promocionSelectedToBuy(LGPromocion thePromocion) {
			LGPromocionListAdapter adapter = adapterReference.get();
			// The adapter may already have been collected, and then the bought promotion is not
			// removed.
			if (adapter != null) {
				//Borramos del contector interno ArrayList la promoción seleccionada si es que esta fue comprada
				//exitosamente.
				adapter.remove(thePromocion);
				
				//Refrescamos la vista actual del ListView de promociones...
				adapter.notifyDataSetChanged();
			}
		}
	}

}
