package com.quamelix.visor.activities;

import android.view.View;
import android.widget.ListView;

import com.quamelix.visor.R;
import com.quamelix.visor.adapters.LGPromocionListAdapter;
import com.quamelix.visor.model.LGPromocion;

/**
 * Lists the promotions and wires the shared frame buttons back, home and cart.
 */
public class LGPromocionActivity extends LGActivity {

	@Override
	protected void setupLayout() {
		// The adapter receives the list from LGPromocion.getAllPromocionesAndReset once per layout
		// setup. Bought promotions are later removed from that adapter.
		super.setupLayout();
		
		//Obtenemos el list view de promociones
		ListView promocionListView = (ListView)findViewById(R.id.promocionesListView);
		
		//Asignamos el adapter al list view de promociones utilizando la lista de promociones
		//ya retornadas por el web service
		promocionListView.setAdapter(new LGPromocionListAdapter(getApplicationContext(), 0, LGPromocion.getAllPromocionesAndReset()));
	}
	
	@Override
	protected void setupCommonFrame() {
		super.setupCommonFrame();
		
		//Asignamos el listener del botón atrás
		getCommonFrame().getBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//Asignamos el listener del botón de home
		getCommonFrame().getHomeButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Home goes back to the catalogue as the root activity rather than stacking a new
				// screen.
				returnToRootActivity(LGCatalogoActivity.class);
			}
		});
		
		//Asignamos el listener del botón de carrito
		getCommonFrame().getCarritoButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateTo(LGCarritoActivity.class);
			}
		});
	}
	
	/**
	 * Método de la Activity que retorna el ID del leyout XML de la componente visual
	 * para que sea cargado por la Activity actual.
	 */
	@Override
	protected int getLayoutResID() {
		return R.layout.promociones;
	}
	
	@Override
	protected String getActivityTitle() {
		return "PROMOCIONES";
	}

}
