/*
 * Horizontal gallery of the previous ediciones of a given edicion. setupEdicionesList starts the
 * remote fetch, and every remote callback goes through one RemoteDelegate. That delegate reads
 * serviceSelected to tell which request finished. The past-ediciones list fills the gallery, and a
 * detail request either chains to secciones and opens the reading screen or, for a gallery tap,
 * notifies galleryDelegate. Because serviceSelected is shared mutable state, it is set just before
 * each request.
 */
package com.quamelix.visor.customviews.detalle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;

import com.pririvel.commons.utils.ViewUtils;
import com.quamelix.visor.R;
import com.quamelix.visor.activities.LGActivity;
import com.quamelix.visor.activities.LGLecturaActivity;
import com.quamelix.visor.adapters.LGDetalleListAdapter;
import com.quamelix.visor.model.LGEdicion;
import com.quamelix.visor.model.LGRemoteObject;
import com.quamelix.visor.model.LGRemoteObjectDelegate;
import com.quamelix.visor.model.LGUser;

import java.lang.ref.WeakReference;
import java.util.List;

public class LGDetalleEdicionesGalleryView extends FrameLayout {

	/**
	 * Values for serviceSelected, telling RemoteDelegate which request the next asyncTaskFinished
	 * belongs to.
	 */
	private static final int EDICIONES_ANTERIORES = 1;
	private static final int EDICION_DETAIL = 2;
	private static final int EDICION_SHOW_NEW_DETAIL = 3;
	
	/**
	 * Stays null until a non-empty list of past ediciones arrives, which is why refresh checks it.
	 */
	private Gallery gallery;
	private int serviceSelected;
	
	private LGEdicion edicionSelected;
	private LGRemoteObjectDelegate remoteDelegate;
	private LGDetalleEdicionesGalleryDelegate galleryDelegate;
	
	public LGDetalleEdicionesGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.detalle_ediciones_gallery_view, this, true);
		
		// Created once and reused for every request, so all callbacks reach the same dispatcher.
		remoteDelegate = new RemoteDelegate(this);
	}
	
	public void setupEdicionesList(LGEdicion theEdicion) {

		edicionSelected = theEdicion;
		// Set before the request so that its callback is routed to setupGalleryItems.
		serviceSelected = EDICIONES_ANTERIORES;
		
		edicionSelected.retrieveEdicionesAnteriores(remoteDelegate);
	}
	
	public void refresh() {
		
		if (gallery != null) {
			
			LGDetalleListAdapter adapter;
			
			if ((adapter = (LGDetalleListAdapter)gallery.getAdapter()) != null) {
				
				adapter.notifyDataSetChanged();				
			}
		}
	}
	
	public void setGalleryDelegate(LGDetalleEdicionesGalleryDelegate theDelegate) {
		
		galleryDelegate = theDelegate;
	}
	
	private void setupGalleryItems() {
		
		List<LGEdicion> edicionesAnteriores;
		
		// The progress bar is hidden even when the list is empty. In that case the gallery gets no
		// adapter or click listener.
		findViewById(R.id.detalleEdicionesProgressBar).setVisibility(View.GONE);
		
		edicionesAnteriores = edicionSelected.getEdicionesAnterioresList();
		
		if (edicionesAnteriores != null && edicionesAnteriores.size() != 0) {

			gallery = (Gallery)findViewById(R.id.detalleEdicionesGallery);
			gallery.setAdapter( new LGDetalleListAdapter(gallery.getContext(), R.layout.detalle_item_view, edicionesAnteriores) );
			
			ViewUtils.alignGalleryToLeft(gallery, R.dimen.detalle_item_image_width, R.dimen.detalle_item_spacing);
			
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					// Only logged-in users can open another edicion. Everyone else gets the login
					// dialog.
					if (LGUser.getSharedInstance().isLoggedIn()) {
						
						LGEdicion clickedEdicion = (LGEdicion)parent.getAdapter().getItem(position);

						// Routes the coming callback to the branch that notifies galleryDelegate.
						serviceSelected = EDICION_SHOW_NEW_DETAIL;
						LGEdicion.retrieveEdicionDetail(clickedEdicion.getId(), remoteDelegate, true);
					}
					else {
						
						LGActivity.showCustomDialog(LGActivity.DIALOG_LOGIN_ID);
					}	
				}
			});
		}
	}
	
	/*
	 * ==================================================================================================================================
	 * 
	 * 	Remote Delegate
	 * 
	 * ==================================================================================================================================
	 */
	
	private static class RemoteDelegate implements LGRemoteObjectDelegate {
		
		/**
		 * Weak reference. Callbacks that arrive after the gallery has been collected are dropped.
		 */
		private WeakReference<LGDetalleEdicionesGalleryView> galleryReference;
		
		private RemoteDelegate(LGDetalleEdicionesGalleryView theGallery) {
			
			galleryReference = new WeakReference<LGDetalleEdicionesGalleryView>(theGallery);
		}
		
		@Override
		public void asyncTaskFinished(Class<? extends LGRemoteObject> theCalledClass) {

			LGDetalleEdicionesGalleryView edicionesGallery;
			
			edicionesGallery = galleryReference.get();
			
			if (edicionesGallery != null) {
				
				if (edicionesGallery.serviceSelected == EDICIONES_ANTERIORES) {
					
					edicionesGallery.setupGalleryItems();
				}
				else if (edicionesGallery.serviceSelected == EDICION_DETAIL) {
					
					// In the detail flow two calls chain together. The LGEdicion callback starts
					// the secciones retrieval with this same delegate, and the next callback, from
					// another class, closes the loading dialog and opens the reading screen.
					// serviceSelected does not change between the two callbacks.
					if (theCalledClass.equals(LGEdicion.class)) {
						
						LGEdicion.getSharedInstance().getEdicionSelected().retrieveSecciones(this, false);
					}
					else {
						
						LGActivity.hideLoadingDialog();
						LGActivity.navigateTo(LGLecturaActivity.class);
					}
				}
				else {
					
					// Any other value, as set by a gallery tap, notifies galleryDelegate, so
					// setGalleryDelegate has to have been called first.
					edicionesGallery.galleryDelegate.edicionSelectedHasChanged();
				}
			}
		}
	}
}
