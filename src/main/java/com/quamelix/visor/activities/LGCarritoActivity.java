/*
 * Lists the cart's purchase details, shows the price of the one the user taps, and pays for that
 * one in two remote steps. The card button calls comprar, and when RemoteDelegate sees it finish
 * it opens a payment selection dialog that leads through payCreditCardWith to a card screen
 * started for a result. A RESULT_OK result calls aprobarCompra, and on that second completion the
 * row is removed and deleted from the database. Row deletions arrive through ItemDeletedDelegate,
 * which also clears the selection when the deleted row was the selected one.
 */
package com.quamelix.visor.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.quamelix.visor.R;
import com.quamelix.visor.adapters.LGCarritoListAdapter;
import com.quamelix.visor.customviews.carrito.LGCarritoItemDelegate;
import com.quamelix.visor.dialogs.LGPaymentSelectionDialog;
import com.quamelix.visor.model.LGCarrito;
import com.quamelix.visor.model.LGCarritoDetalle;
import com.quamelix.visor.model.LGRemoteObject;
import com.quamelix.visor.model.LGRemoteObjectDelegate;
import com.quamelix.visor.utils.FontUtils;
import com.quamelix.visor.utils.LGMeasureUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class LGCarritoActivity extends LGActivity {

	private ListView carritoListView;
	private TextSwitcher precioTextSwitcher;
	/**
	 * Null while nothing is picked; the card button refuses to buy then, and both delegates read
	 * and clear it.
	 */
	private LGCarritoDetalle detalleSelected;
	private List<LGCarritoDetalle> detalleList;

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The detail being paid holds its invoice only in memory: it and the rows holding it
		// outlive a recreation of this screen, for the payment's result to approve it.
		return new Object[] { detalleList, detalleSelected };
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any RESULT_OK approves detalleSelected whatever the request code; other results show the
		// error only for request code 0, the code payCreditCardWith starts the card screen with.
		if (resultCode == Activity.RESULT_OK) {
			
			detalleSelected.aprobarCompra(new RemoteDelegate(this));
			
		} else if (requestCode == 0) {
			
			showAlertDialog(getString(R.string.carrito_error_compra));
		}
	}
	
	@Override
	protected void setupLayout() {
		super.setupLayout();
		
		TextView carritoValorTitleTextView = (TextView) findViewById(R.id.carritoValorTitleTextView);
		setupTextViewMargin(carritoValorTitleTextView);
		carritoValorTitleTextView.setTypeface(FontUtils.getHelveticaNeueBoldCondensed());
		
		TextView carritoMonedaTextView = (TextView) findViewById(R.id.carritoMonedaTextView);
		setupTextViewMargin(carritoMonedaTextView);
		carritoMonedaTextView.setTypeface(FontUtils.getHelveticaNeueBoldCondensed());
		
		this.precioTextSwitcher = (TextSwitcher) findViewById(R.id.carritoPrecioTextSwitcher);
		// A TextSwitcher alternates between two children, so exactly two text views are added
		// before any setText call.
		precioTextSwitcher.addView(getTextViewForSwitcher());
		precioTextSwitcher.addView(getTextViewForSwitcher());
		Animation in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in );
		Animation out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		precioTextSwitcher.setInAnimation(in);
		precioTextSwitcher.setOutAnimation(out);
		// "0.00" is the price shown with no selection; ItemDeletedDelegate restores it when the
		// selected row goes away.
		precioTextSwitcher.setText("0.00");
		
		TextView carritoTarjetaTitleTextView = (TextView) findViewById(R.id.carritoTarjetaTitleTextView);
		setupTextViewMargin(carritoTarjetaTitleTextView);
		carritoTarjetaTitleTextView.setTypeface(FontUtils.getHelveticaNeueBoldCondensed());
		
		TextView carritoCancelarTitleTextView = (TextView) findViewById(R.id.carritoCancelarTitleTextView);
		setupTextViewMargin(carritoCancelarTitleTextView);
		carritoCancelarTitleTextView.setTypeface(FontUtils.getHelveticaNeueBoldCondensed());

		// Close and cancel share this listener and only finish the screen, leaving the cart as it
		// is.
		View.OnClickListener botonesListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View theButton) {
				
				finish();
				
			}
		};
		
		Button closeButton = (Button) findViewById(R.id.carritoCloseButton);
		closeButton.setOnClickListener(botonesListener);
		
		Button cancelarButton = (Button) findViewById(R.id.carritoCancelarButton);
		cancelarButton.setOnClickListener(botonesListener);
		// The cast assumes the button sits in a FrameLayout; its width is replaced with one
		// LGMeasureUtils computes from the dimension resource.
		FrameLayout.LayoutParams layoutParameters = (FrameLayout.LayoutParams) cancelarButton.getLayoutParams();
		layoutParameters.width = LGMeasureUtils.calculateProportionalWidth(R.dimen.carrito_boton_width);
		cancelarButton.setLayoutParams(layoutParameters);

		Button tarjetaButton = (Button) findViewById(R.id.carritoTarjetaButton);
		tarjetaButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With a selection, the loading dialog stays up until RemoteDelegate hides it when
				// comprar's request finishes.
				if (detalleSelected == null) {

					showAlertDialog(getString(R.string.carrito_item_not_selected));
				
				} else {
					
					showLoadingDialog();
					detalleSelected.comprar(new RemoteDelegate(LGCarritoActivity.this));					
					
				}
			}
		});
		layoutParameters = (FrameLayout.LayoutParams) tarjetaButton.getLayoutParams();
		layoutParameters.width = LGMeasureUtils.calculateProportionalWidth(R.dimen.carrito_boton_width);
		tarjetaButton.setLayoutParams(layoutParameters);

		this.carritoListView = (ListView) findViewById(R.id.carritoListView);
		// The list is built from a fresh LGCarrito's details, or kept with the selection from the
		// screen this one recreates. Deletions come back through ItemDeletedDelegate.
		Object[] retained = (Object[]) getLastNonConfigurationInstance();
		// The unchecked cast relies on onRetainNonConfigurationInstance packing the list at index
		// 0 and the selection at index 1.
		detalleList = retained == null ? new LGCarrito().getDetalleList() : (List<LGCarritoDetalle>) retained[0];
		carritoListView.setAdapter(new LGCarritoListAdapter(getApplicationContext(), 0, detalleList, new ItemDeletedDelegate(this)));
		// A retained null selection means nothing was picked, so the switcher keeps "0.00".
		if (retained != null && retained[1] != null) {
			detalleSelected = (LGCarritoDetalle) retained[1];
			precioTextSwitcher.setText(String.valueOf(detalleSelected.getPrecio()));
		}
		// Lets focusable views inside the rows take focus as well as the row itself.
		carritoListView.setItemsCanFocus(true);
		carritoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	
		    	LGCarritoActivity.this.setupItemSelected(position);
		    	
		    }
		});
		layoutParameters = (FrameLayout.LayoutParams) carritoListView.getLayoutParams();
		layoutParameters.width = LGMeasureUtils.calculateProportionalWidth(R.dimen.carrito_list_width);
		carritoListView.setLayoutParams(layoutParameters);
		
		ImageView separation01ImageView = (ImageView) findViewById(R.id.carritoSeparation01);
		LinearLayout.LayoutParams linearLayoutParameters = (LinearLayout.LayoutParams) separation01ImageView.getLayoutParams();
		// The same proportional height is used for the top and bottom margins of each separator.
		linearLayoutParameters.topMargin = linearLayoutParameters.bottomMargin = LGMeasureUtils.calculateProportionalHeight(R.dimen.carrito_separador_vertical_margin);
		separation01ImageView.setLayoutParams(linearLayoutParameters);
		
		ImageView separation02ImageView = (ImageView) findViewById(R.id.carritoSeparation02);
		linearLayoutParameters = (LinearLayout.LayoutParams) separation02ImageView.getLayoutParams();
		linearLayoutParameters.topMargin = linearLayoutParameters.bottomMargin = LGMeasureUtils.calculateProportionalHeight(R.dimen.carrito_separador_vertical_margin);
		separation02ImageView.setLayoutParams(linearLayoutParameters);
		
	}
	
	@Override
	protected int getLayoutResID() {
	
		return R.layout.carrito;
	
	}
	
	@Override
	protected int getBackgroundResID() {
	
		return R.drawable.carrito_recuadro;
	
	}
	
	/**
	 * Builds one switcher child; the size is applied in raw pixels because getDimension already
	 * returns a scaled pixel value.
	 */
	private TextView getTextViewForSwitcher() {
		
		TextView newTextView = new TextView(this.getApplicationContext());
		newTextView.setTypeface(FontUtils.getHelveticaNeueBoldCondensed());
		newTextView.setTextColor(Color.WHITE);
		newTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.carrito_precion_text_size));
		newTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		
		return newTextView;
		
	}
	
	private void setupItemSelected(int position) {
		
		// Tapping another row replaces the selection; the price is shown as String.valueOf renders
		// getPrecio's value, with no fixed two-decimal format.
		detalleSelected = (LGCarritoDetalle) carritoListView.getAdapter().getItem(position);
		precioTextSwitcher.setText(String.valueOf(detalleSelected.getPrecio()));
		
	}
	
	private void setupTextViewMargin(TextView theTextView) {
		
		// The cast assumes the view's parent is a LinearLayout; only the bottom margin changes.
		LinearLayout.LayoutParams layoutParameters = (LinearLayout.LayoutParams) theTextView.getLayoutParams();
		layoutParameters.bottomMargin = LGMeasureUtils.calculateProportionalHeight(R.dimen.carrito_title_margin_bottom);
		theTextView.setLayoutParams(layoutParameters);
		
	}
	
	/**
	 * Static with a weak reference, so the delegate held by the adapter does not keep a finished
	 * screen reachable.
	 */
	private static class ItemDeletedDelegate implements LGCarritoItemDelegate {

		private WeakReference<LGCarritoActivity> activityReference;
		
		private ItemDeletedDelegate(LGCarritoActivity theActivity) {
			
			this.activityReference = new WeakReference<LGCarritoActivity>(theActivity);
		}
		
		@Override
		public void detalleHasBeenDeleted(LGCarritoDetalle theDetalle) {
			
			LGCarritoActivity activity = this.activityReference.get();
			
			// If the screen is gone nothing happens, including the database deletion.
			if (activity != null) {
				
				LGCarritoListAdapter adapter = (LGCarritoListAdapter) activity.carritoListView.getAdapter();
				adapter.remove(theDetalle);
				adapter.notifyDataSetChanged();

				// Clearing the selection here keeps the card button from buying a row that is no
				// longer listed.
				if (theDetalle == activity.detalleSelected) {
					
					activity.precioTextSwitcher.setText("0.00");
					activity.detalleSelected = null;
				}
				
				theDetalle.deleteFromDB();
			}
		}		
	}
	
	/**
	 * Handles the completion of both comprar and aprobarCompra, telling them apart by the selected
	 * detail's service name, compared by reference.
	 */
	private static class RemoteDelegate implements LGRemoteObjectDelegate {

		private WeakReference<LGCarritoActivity> activityReference;
		
		private RemoteDelegate(LGCarritoActivity theActivity) {
			
			this.activityReference = new WeakReference<LGCarritoActivity>(theActivity);
		}
		
		@Override
		public void asyncTaskFinished(Class<? extends LGRemoteObject> theCalledClass) {
		
			LGCarritoActivity activity = this.activityReference.get();
			
			// The static dialog is hidden even when the screen is gone, so it never stays up after
			// either request.
			LGActivity.hideLoadingDialog();
			
			if (activity != null) {
				
				if (activity.detalleSelected.getServiceName() == LGCarritoDetalle.APROBAR_COMPRA) {
					
					LGCarritoListAdapter adapter = (LGCarritoListAdapter) activity.carritoListView.getAdapter();
					adapter.remove(activity.detalleSelected);
					adapter.notifyDataSetChanged();				
					// The database row is deleted before the reference is cleared, since
					// detalleSelected is the only handle to it here.
					activity.detalleSelected.deleteFromDB();
					activity.detalleSelected = null;
					
					LGActivity.showAlertDialog(activity.getString(R.string.carrito_success_compra));
					
				} else {
				
					// The detail is stored in a static slot before the dialog opens; the activity
					// is passed as both dialog arguments.
					LGCarritoDetalle.setDetalleToBuy(activity.detalleSelected);
					LGPaymentSelectionDialog popup = new LGPaymentSelectionDialog(activity, activity);
					popup.show();
				}
			}
		}		
	}
	
	/**
	 * Uses the given activity rather than this; the "payment" extra carries the chosen option, and
	 * request code 0 is the one onActivityResult checks.
	 */
	public void payCreditCardWith(String theSelected, LGCarritoActivity theActivity) {
		
		Intent intent = new Intent(theActivity, LGPagoTarjetaActivity.class);
		intent.putExtra("payment", theSelected);
		theActivity.startActivityForResult(intent, 0);
	}
}
