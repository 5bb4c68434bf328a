package com.quamelix.visor.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.quamelix.visor.R;
import com.quamelix.visor.adapters.LGSuscripcionAdapter;
import com.quamelix.visor.model.LGCarrito;
import com.quamelix.visor.model.LGEdicion;
import com.quamelix.visor.model.LGSuscripcion;

import java.util.List;

/**
 * Popup to choose one subscription of the selected edition and add it to the cart.
 */
public class LGSuscripcionActivity extends LGActivity {
	
	private ImageView goToCartCheckBox;
	private ListView suscripcionListView;
	/**
	 * true closes the popup after adding; false also opens the cart. The check_on icon matches
	 * true and check_off matches false.
	 */
	private boolean continueNavigating = true;

	@Override
	protected void setupLayout() {
		super.setupLayout();
		
		//Asignamos el listener del botón cerrar de la ventana de suscripciones
		Button buttonAux = (Button)findViewById(R.id.suscripcionesCloseButton);
		buttonAux.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//Obtenemos el ListView de suscripciones disponibles
		suscripcionListView = (ListView)findViewById(R.id.suscripcionListView);
		//Configuramos el ListView para que tenga la capacidad de selección
		suscripcionListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		//Recuperamos las suscripciones desde la edición seleccionada
		List<LGSuscripcion> suscripcionList = LGEdicion.getSharedInstance().getEdicionSelected().getSuscripcionList();
		//Llenamos los datos del ListView usando un adapter
		suscripcionListView.setAdapter(new LGSuscripcionAdapter(getApplicationContext(), 0, suscripcionList));
		
		//Verificamos si ya se encuentra una suscripción en la BD para activar sobre esa suscripción
		//el CheckBox de la lista de suscripción..
		for (int i = 0; i < suscripcionList.size(); i++) {
			// Only the first subscription already stored in the DB is preselected. The single
			// choice mode allows just one checked row anyway.
			if (suscripcionList.get(i).isAlreadyInDB()) {
				suscripcionListView.setItemChecked(i, true);
				break;
			}
		}
		
		goToCartCheckBox = (ImageView)findViewById(R.id.suscripciones_navegar_check_box);
		//Cambiamos el listener del botón checkbox que controla si vamos al catálogo
		//o al carrito después de suscribirnos.
		goToCartCheckBox.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The icon is chosen from the old value, just before it is flipped, so it shows
				// the new state.
				if (continueNavigating) {
					goToCartCheckBox.setImageResource(R.drawable.suscripcion_check_off);
				} else {
					goToCartCheckBox.setImageResource(R.drawable.suscripcion_check_on);
				}
				
				continueNavigating = !continueNavigating;
			}
		});
		
		//Asignamos el listener de aceptar por default...
		Button aceptarButton = (Button)findViewById(R.id.suscripcionAceptarButton);
		aceptarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addItemToCarrito();
			}
		});
	}
	
	@Override
	protected int getLayoutResID() {
		return R.layout.suscripciones;
	}
	
	@Override
	protected int getBackgroundResID() {
		return R.drawable.suscripcion_recuadro;
	}
	
	private void addItemToCarrito() {
		//Obtenemos la suscripción seleccionada
		int checkedItem = suscripcionListView.getCheckedItemPosition();
		// With no row checked, an alert is shown and the popup stays open.
		if (checkedItem == ListView.INVALID_POSITION) {
			showAlertDialog(getApplicationContext().getString(R.string.suscripcion_item_not_selected));
		}
		else {
			LGSuscripcion checkedSuscripcion = (LGSuscripcion)suscripcionListView.getAdapter().getItem(checkedItem);
			//Agregamos la suscripción seleccionada al carrito de compras...
			LGCarrito.addSuscripcionItem(checkedSuscripcion);
			
			// navigateTo runs before finish, so the cart opens and this popup closes in the same
			// click.
			if (continueNavigating == false) {
				//Cambiamos a la vista del carrito
				navigateTo(LGCarritoActivity.class);
			}
			
			//Finalizamos esta Activity actual...
			finish();
		}
	}
}
