/*
 * One catalogue cell showing an edition's cover, title and short date. setupView binds the cell or
 * hides it. An online tap starts a remote fetch through retrieveEdicionAndNavigateTo, which
 * records the target activity and registers this view as the LGRemoteObjectDelegate.
 * asyncTaskFinished then decides whether to fetch sections or to navigate. Offline, only
 * downloaded editions open, and they are read from the local database. In library mode the cell
 * also shows a 'more' button, dims editions that are not downloaded and offers to delete
 * downloaded ones.
 */
package com.quamelix.visor.customviews.catalogo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pririvel.commons.views.KJImageView;
import com.quamelix.visor.R;
import com.quamelix.visor.activities.LGActivity;
import com.quamelix.visor.activities.LGDetalleActivity;
import com.quamelix.visor.activities.LGLecturaActivity;
import com.quamelix.visor.core.LGApplication;
import com.quamelix.visor.model.LGCategoria;
import com.quamelix.visor.model.LGEdicion;
import com.quamelix.visor.model.LGRemoteObject;
import com.quamelix.visor.model.LGRemoteObjectDelegate;
import com.quamelix.visor.model.LGUser;
import com.quamelix.visor.utils.FontUtils;

public class LGCatalogoItemView extends FrameLayout implements LGRemoteObjectDelegate {
	
	/**
	 * Set by retrieveEdicionAndNavigateTo before each fetch and read in asyncTaskFinished to
	 * decide what happens once the edition arrives.
	 */
	private Class<? extends Activity> destinationActivity;
	TextView titleTextView;
	TextView dateTextView;
	KJImageView asyncImageView;
	protected Context context;

	public LGCatalogoItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.catalogo_item_view, this, true);

		this.titleTextView = (TextView) findViewById(R.id.catalogoItemTitleText);
		this.titleTextView.setTypeface(FontUtils.getHelveticaNeueBold());
		this.dateTextView = (TextView) findViewById(R.id.catalogoItemDateText);
		this.dateTextView.setTypeface(FontUtils.getHelveticaNeueBold());
		this.context = context;
		this.asyncImageView = (KJImageView) findViewById(R.id.catalogoItemAsyncImageView);
	}

	/**
	 * LGCatalogoItemListView calls this for each slot of a row. It passes null when the slot index
	 * is past the end of the list, and this method then hides the cell with GONE.
	 */
	public void setupView(final LGEdicion theItem, final LGCatalogoItemDelegate theDelegate) {
		String titleText = "";
		String dateText = "";
		
		if (theItem == null) {
			this.setVisibility(View.GONE);
		} else {
			this.setVisibility(View.VISIBLE);
			// Setup title text
			if (theItem != null) {
				titleText = theItem.getNombre();
			}
			
			this.titleTextView.setText(titleText);
			//Setup date label
			if (theItem != null) {
				dateText = theItem.getFechaCorta();
			}
			
			// We show only the short version of the date
			this.dateTextView.setText(dateText);
			
			//The click listener for the image
			OnClickListener imageOnClickListener = null;

			if (theItem != null) {
				imageOnClickListener = new OnClickListener() {
					public void onClick(View view) {
						// Is device online? get the edicion online:
						if(LGApplication.isOnline()){
							LGUser currentUser = LGUser.getSharedInstance();
							
							if (currentUser.isLoggedIn()) {
								if (LGEdicion.isBibliotecaDisplayed()) {
									//If the user is already logged in and the biblioteca is displayed, just navigate to the LGLecturaActivity
									retrieveEdicionAndNavigateTo(theItem, LGLecturaActivity.class);
								} else {
									retrieveEdicionAndNavigateTo(theItem, LGDetalleActivity.class);
								}
							} else {
								//Show Login Dialog passing the current item
								LGEdicion.getSharedInstance().setEdicionSelected(theItem);
								LGActivity.showCustomDialog(LGActivity.DIALOG_LOGIN_ID);
							}
						}else{
							// If is offline check if edicion is downloaded
							if (theItem.isDownloaded()){
								retrieveSeccionesFromDB(theItem);
							}else {
								LGActivity.showAlertDialog(LGCatalogoItemView.this.getContext().getString(R.string.offline_not_downloaded));
							}
						}
					}
				};
			}

			String imageUrl = null;

			if (theItem != null) {
				imageUrl = theItem.getImagenTapaSmall();
			}
			
			// Width and height are passed as the pixel floats returned by getDimension.
			this.asyncImageView.loadAsyncImage(imageUrl, this.getContext()
					.getResources().getDimension(
							R.dimen.catalogo_item_image_width), this
					.getContext().getResources()
					.getDimension(R.dimen.catalogo_item_image_height));
			asyncImageView.setOnClickListener(imageOnClickListener);

			int backgroundColor;
			
			// Get the background color of the category, or the default color
			LGCategoria categoriaFilter = LGEdicion.getSharedInstance().getCategoriaFilter();
			
			if (categoriaFilter != null) {
				backgroundColor = categoriaFilter.getColor();
			} else {
				backgroundColor = this.getContext().getResources().getColor(R.color.catalogo_item_background);
			}
			
			FrameLayout backgroundLayout = (FrameLayout) this.findViewById(R.id.catalogoItemBackgroundLayout);
			
			backgroundLayout.setBackgroundColor(backgroundColor);
			
			// Setup the visibility of the 'more' button.
			Button moreButton = (Button) this.findViewById(R.id.catalogoItemMoreButton);

			// The 'more' button appears only in the library. It always goes to the detail screen
			// through a server fetch, so offline it only shows an alert.
			if (LGEdicion.isBibliotecaDisplayed()) {
				moreButton.setVisibility(View.VISIBLE);
				OnClickListener onClickListener = null;

				if (theItem != null) {
					onClickListener = new OnClickListener() {
						public void onClick(View view) {
							if(LGApplication.isOnline()){
								retrieveEdicionAndNavigateTo(theItem, LGDetalleActivity.class);
							}else {
								LGActivity.showAlertDialog(LGCatalogoItemView.this.getContext().getString(R.string.offline_not_available));
							}
						}
					};
				}

				moreButton.setOnClickListener(onClickListener);
			} else {
				moreButton.setVisibility(View.GONE);
			}

			FrameLayout alphaLayer = (FrameLayout) this.findViewById(R.id.catalogoItemAlphaLayer);
			Button deleteButton = (Button) this.findViewById(R.id.catalogoItemDeleteButton);
			
			// In the library, an edition that is not downloaded is dimmed by the alpha layer and
			// has no delete button. A downloaded edition, in either mode, is undimmed and shows
			// the delete button. A catalogue edition that is not downloaded shows neither.
			if (LGEdicion.isBibliotecaDisplayed() && ((theItem == null) || (!theItem.isDownloaded()))) {
				alphaLayer.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.GONE);
			} else {
				alphaLayer.setVisibility(View.GONE);
				if ((theItem != null) && (theItem.isDownloaded())) {
					deleteButton.setVisibility(View.VISIBLE);
					deleteButton.setOnClickListener(new OnClickListener() {

						public void onClick(View view) {
							LGActivity.showAlertYesNoDialog(
									getResources()
											.getString(R.string.catalogo_item_delete_item),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// After deleting, the view switches straight to the
											// not-downloaded state without rebinding; only the library
											// dims it.
											theItem.deleteFilesAndMarkAsNotDownloaded();
											alphaLayer
													.setVisibility(LGEdicion.isBibliotecaDisplayed() ? View.VISIBLE : View.GONE);
											deleteButton
													.setVisibility(View.GONE);
											// Notify delegate that the current item has been deleted
											if(!LGApplication.isOnline()){
												theDelegate.edicionDeletedWhenOffline(theItem);
											}
										}
									});
						}
					});
				} else {
					deleteButton.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Passes this view as the callback target, so the answer arrives in asyncTaskFinished. The
	 * loading dialog shown here is hidden there on every branch except the one that goes on to
	 * request sections.
	 */
	private void retrieveEdicionAndNavigateTo(LGEdicion theEdicion, Class<? extends Activity> theDestinationActivity) {
		this.destinationActivity = theDestinationActivity;
		LGActivity.showLoadingDialog();
		LGEdicion.retrieveEdicionDetail(theEdicion.getId(), this, false);
	}

	/**
	 * Loads the edition's sections from the database, then navigates to reading without waiting
	 * for any callback.
	 */
	private void retrieveSeccionesFromDB(final LGEdicion theEdicion) {
		theEdicion.retrieveSeccionesFromDB();
		// Finally, navigate to the new activity
		LGActivity.navigateTo(LGLecturaActivity.class);
    }
	
	@Override
	protected void finalize() throws Throwable {
	}

	/**
	 * Runs after each remote fetch this view started, and reads the result from the shared
	 * selected edition rather than from the callback argument. For reading, the edition fetch
	 * returns with LGEdicion, so sections are requested with this view as the callback again. When
	 * that call returns with a class other than LGEdicion, the else branch hides the loader and
	 * navigates to LGLecturaActivity. On either path, a null selected edition shows the
	 * edicion_no_disponible toast.
	 */
	public void asyncTaskFinished(Class<? extends LGRemoteObject> theCalledClass) {
		LGEdicion edicionSelected = LGEdicion.getSharedInstance().getEdicionSelected();
		
		if (this.destinationActivity.equals(LGLecturaActivity.class) && theCalledClass.equals(LGEdicion.class)) {
			if (edicionSelected != null) {
				// If the lecturaActivity is the next one, we must request for the Secciones object
				edicionSelected.retrieveSecciones(this, false);
			} else {
				// Hide loading dialog to show alert dialog
				LGActivity.hideLoadingDialog();
				Toast.makeText(context, LGApplication.getAppContext().getResources().getString(R.string.edicion_no_disponible), Toast.LENGTH_SHORT).show();
			}
		} else {
			if (edicionSelected != null) {
				// Hide loading dialog
				LGActivity.hideLoadingDialog();
				LGActivity.navigateTo(this.destinationActivity);
			} else {
				// Hide loading dialog to show alert dialog
				LGActivity.hideLoadingDialog();
				Toast.makeText(context, LGApplication.getAppContext().getResources().getString(R.string.edicion_no_disponible), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
