/*
 * Shows the details of the edition selected on the shared LGEdicion instance: cover, description,
 * editorial, date and number, plus a gallery of editions whose selection calls reloadView. Taps
 * and header buttons start remote requests for sections, subscriptions, promotions or the
 * catalogue home through RemoteDelegate, which navigates according to the class that finished. A
 * translucent layer over the cover marks an edition not yet downloaded while the biblioteca is
 * displayed and the user did not come from the catalogue. That layer is rechecked on restart and
 * when the cover image loads. Image and gallery delegates hold the activity only weakly.
 */
package com.quamelix.visor.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririvel.commons.views.KJImageView;
import com.pririvel.commons.views.KJImageViewDelegate;
import com.quamelix.visor.R;
import com.quamelix.visor.core.LGApplication;
import com.quamelix.visor.customviews.detalle.LGDetalleEdicionesGalleryDelegate;
import com.quamelix.visor.customviews.detalle.LGDetalleEdicionesGalleryView;
import com.quamelix.visor.dialogs.LGLoginDialog;
import com.quamelix.visor.dialogs.LGRegistrarseDialog;
import com.quamelix.visor.dialogs.LGShareDialog;
import com.quamelix.visor.model.LGEdicion;
import com.quamelix.visor.model.LGPromocion;
import com.quamelix.visor.model.LGRemoteObject;
import com.quamelix.visor.model.LGRemoteObjectDelegate;
import com.quamelix.visor.model.LGSeccion;
import com.quamelix.visor.model.LGSuscripcion;
import com.quamelix.visor.model.LGUser;
import com.quamelix.visor.share.LGShareItem;
import com.quamelix.visor.share.LGSocialNetworkSharer;
import com.quamelix.visor.utils.FontUtils;
import com.quamelix.visor.utils.LGMeasureUtils;
import com.quamelix.visor.utils.LGStringUtils;

import java.lang.ref.WeakReference;

public class LGDetalleActivity extends LGActivity
{
    /**
     * Assigned in setupEdicionGallery during setupLayout; onRestart calls refresh on it, so
     * setupLayout must have run first.
     */
    private LGDetalleEdicionesGalleryView edicionesGalleryView;
    /**
     * Cached from the shared LGEdicion instance in setupLayout and reloadView and may be null; the
     * share dialog and the downloaded check both read it.
     */
    private LGEdicion edicionSelected;
    
    @Override
    protected void onRestart() 
    {
    	super.onRestart();
    	
    	// A width of -1 makes the check skip resizing the layer and only re-evaluate visibility,
    	// since the edition may have been downloaded while the screen was stopped.
    	checkIfEdicionIsDownloaded(-1,-1);
    	edicionesGalleryView.refresh();
    }
    
    @Override
    protected void onDestroy() 
    {
    	super.onDestroy();
    	
    	// Clears the static came-from-catalogo flag when this screen goes away, so the cover tap
    	// and alpha layer of a later detail screen are not governed by it.
    	LGEdicion.setComingFromCatalogo(false);
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    // Every activity result is handed to the social sharer; nothing else is done with it here.
	    LGSocialNetworkSharer.onActivityResultIfNeeded(requestCode, resultCode, data);
	}
	
	@Override
	protected int getLayoutResID()
	{
		return R.layout.detalle;
	}
	
	@Override
	protected int getBackgroundResID()
	{
		return R.drawable.catalogo_detalle_on_fondo;
	}

	@Override
	protected void setupLayout() 
	{
	    super.setupLayout();
	    
		// The same selected edition feeds both the detail section and the gallery, so both start
		// showing the same edition.
		edicionSelected = LGEdicion.getSharedInstance().getEdicionSelected();
		setupDetailSection(edicionSelected);
		setupEdicionGallery(edicionSelected);
	}
	
	@Override
	protected void setupCommonFrame()
	{
		super.setupCommonFrame();
		
		getCommonFrame().getBackButton().setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{	
				finish();
			}
		});
		
		getCommonFrame().getShareButton().setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				// The share dialog is offered only while online.
				if (LGApplication.isOnline())	
					showCustomDialog(DIALOG_SHARE_ID);
				else	
					showAlertDialog(getString(R.string.offline_not_available));	
			}
		});
		
		// Once the promotions request finishes, RemoteDelegate opens LGPromocionActivity.
		getCommonFrame().getPromocionesButton().setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{	
				// The login dialog is shown whenever a logged-in user is required.
				if (!LGUser.getSharedInstance().isLoggedIn())	
					showDialog(DIALOG_LOGIN_ID);		
				else	
					LGPromocion.retrieveAllPromociones(new RemoteDelegate());			
			}
		});
		
		// Unlike promotions, a logged-in user goes straight to the cart with no request made
		// first.
		getCommonFrame().getCarritoButton().setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{	
				if (!LGUser.getSharedInstance().isLoggedIn())	
					showDialog(DIALOG_LOGIN_ID);		
				else	
					navigateTo(LGCarritoActivity.class);
			}
		});

		getCommonFrame().hideLogo();
	}
	
	/**
	 * Built from edicionSelected when the dialog is created, so a share is only possible once an
	 * edition has been selected; the text is the name, " - ", then the long date.
	 */
	@Override
	protected LGShareDialog createShareDialog() 
	{
		LGShareItem item = new LGShareItem();
		item.setText(edicionSelected.getNombre() + " - " + edicionSelected.getFechaLarga());
		item.setIdEdicion(edicionSelected.getId());
		item.setDescription(edicionSelected.getDescripcion());
		item.setFechaPDFTimestamp(edicionSelected.getFechaPDFTimestamp());
		LGShareDialog dialog = new LGShareDialog(this); 
		dialog.setShareItem(item);
		return dialog;
	}
	
	@Override
	protected void dialogWasDismissed(DialogInterface theDialog) 
	{
		LGUser user = LGUser.getSharedInstance();
		
		// Only login or registration dialogs count, and only when the user ended up logged in as a
		// different user than before. The catalogue home is then reloaded, and since its
		// completion class is not sections, subscriptions or promotions, RemoteDelegate returns to
		// the root catalogue.
		if ((theDialog instanceof LGLoginDialog || theDialog instanceof LGRegistrarseDialog) && user.isLoggedIn() && user.isDiffentUserLogged())
		{
			// Cleared before the request so a later dismissal does not trigger the reload again.
			user.resetDiffentUserLogged();
			
			LGEdicion.retrieveCatalogoHome(new RemoteDelegate(), true);
		}
	}
	
	/**
	 * Called by GalleryDelegate when the gallery changes the selection; it rebuilds only the
	 * detail section, not the gallery that caused the change.
	 */
	private void reloadView()
	{
		edicionSelected = LGEdicion.getSharedInstance().getEdicionSelected();
		setupDetailSection(edicionSelected);
	}
	
	/**
	 * Container margins and description width are applied even for a null edition; texts, cover,
	 * tap handlers and the alpha check are set only when theEdicion is non-null.
	 */
	private void setupDetailSection(final LGEdicion theEdicion)
	{
		//// margins for the container
		
		FrameLayout detalleContainer = (FrameLayout) findViewById(R.id.detalleContainer);
		
		FrameLayout.LayoutParams detalleContainerParams = (FrameLayout.LayoutParams)detalleContainer.getLayoutParams();
	
		// The top margin scales with the screen height and the left margin with the width.
		detalleContainerParams.topMargin 	= LGMeasureUtils.calculateProportionalHeight(R.dimen.detalle_margin_top);
		detalleContainerParams.leftMargin 	= LGMeasureUtils.calculateProportionalWidth(R.dimen.detalle_margin_left);
		
		detalleContainer.setLayoutParams(detalleContainerParams);
		
		// setting the view for the large text description

		LinearLayout layoutDescripcion = (LinearLayout) findViewById(R.id.detalleDescripcionContainer);
		
		LinearLayout.LayoutParams paramsDescripcionContainer = (LinearLayout.LayoutParams)layoutDescripcion.getLayoutParams();
	
		paramsDescripcionContainer.width = LGMeasureUtils.calculateProportionalWidth(R.dimen.detalle_descripcion_container_width);
		
		layoutDescripcion.setLayoutParams(paramsDescripcionContainer);
		
		if (theEdicion != null)
		{
			getCommonFrame().setTitle(theEdicion.getNombre());
			
			TextView detalleDescripcionTitleTextView = (TextView) findViewById(R.id.detalleDescripcionTitleTextView);
			detalleDescripcionTitleTextView.setTypeface(FontUtils.getHelveticaNeueBoldCondensed());
			
			TextView detalleDescripcionTxtView = (TextView) findViewById(R.id.detalleDescripcionTextView);
			String descripcion = theEdicion.getDescripcion();
			// Concatenating with the tab indent turns the Spanned result of Html.fromHtml into a
			// plain String, so only the text of the HTML description is shown.
			detalleDescripcionTxtView.setText("\t\t\t\t\t\t\t\t" + Html.fromHtml(descripcion));
			detalleDescripcionTxtView.setTypeface(FontUtils.getHelveticaNeueMedium());
			// Lets a long description scroll inside its own TextView.
			detalleDescripcionTxtView.setMovementMethod(new ScrollingMovementMethod());
			
			TextView detalleEditorial = (TextView) findViewById(R.id.detalleEditorialTextView);
			detalleEditorial.setTypeface(FontUtils.getHelveticaNeueBoldCondensed());
			detalleEditorial.setText(LGStringUtils.getLabelSpannedText(getString(R.string.detalle_editorial) + " " + theEdicion.getEditorial()));
			
			TextView detalleFecha = (TextView) findViewById(R.id.detalleFechaTextView);
			detalleFecha.setTypeface(FontUtils.getHelveticaNeueBoldCondensed());
			detalleFecha.setText(LGStringUtils.getLabelSpannedText(getString(R.string.detalle_fecha) + " " + theEdicion.getFechaLarga()));
			
			TextView detalleNumero = (TextView) findViewById(R.id.detalleNumeroTextView);
			detalleNumero.setTypeface(FontUtils.getHelveticaNeueBoldCondensed());
			detalleNumero.setText(LGStringUtils.getLabelSpannedText(getString(R.string.detalle_numero) + " " + theEdicion.getNumero()));
			
			KJImageView imageDetail = (KJImageView) findViewById(R.id.detalleAsyncImageView);
			
			// The same computed size is given to the view's layout params and to the async loader.
			int imageDetailWidth = LGMeasureUtils.calculateProportionalWidth(R.dimen.detalle_image_width);
			int imageDetailHeight = LGMeasureUtils.calculateProportionalHeight(R.dimen.detalle_image_height);
			
			FrameLayout.LayoutParams detalleImageParams = (FrameLayout.LayoutParams)imageDetail.getLayoutParams();
			
			detalleImageParams.width = imageDetailWidth;
			detalleImageParams.height = imageDetailHeight;
			
			imageDetail.setLayoutParams(detalleImageParams);		
			imageDetail.setImageDelegate(new ImageDelegate(this));
			
			imageDetail.loadAsyncImage(theEdicion.getImagenTapaLarge(), imageDetailWidth, imageDetailHeight);
			
			// For a logged-in user, the tap opens reading only when the biblioteca is displayed
			// and the user did not come from the catalogue: it selects the edition and fetches its
			// sections, and RemoteDelegate then opens LGLecturaActivity. In the other logged-in
			// cases the tap does nothing.
			imageDetail.setOnClickListener(new View.OnClickListener() 
			{				
				@Override
				public void onClick(View v) 
				{
					if (LGUser.getSharedInstance().isLoggedIn())
					{
						if (LGEdicion.isBibliotecaDisplayed() && !LGEdicion.isComingFromCatalogo())
						{
							LGEdicion.getSharedInstance().setEdicionSelected(theEdicion);
							theEdicion.retrieveSecciones(new RemoteDelegate(), true);
						}
					}
					else
						showDialog(DIALOG_LOGIN_ID);
				}
			});
			
			// On screens no wider than the screen_width_1024 dimension, the layer is sized now
			// from the computed cover size; on any screen it is checked again when ImageDelegate
			// reports the loaded image.
			int screenWidth1024 = (int) LGApplication.getAppContext().getResources().getDimension(R.dimen.screen_width_1024);
			if (LGApplication.getScreenSize().x <= screenWidth1024)
				checkIfEdicionIsDownloaded(imageDetailWidth, imageDetailHeight);
			
			Button agregarCarritoButton = (Button) findViewById(R.id.detalleAgregarCarritoButton);
			
			// Selects this edition and fetches its subscriptions; when they arrive, RemoteDelegate
			// opens LGSuscripcionActivity.
			agregarCarritoButton.setOnClickListener(new View.OnClickListener() 
			{				
				@Override
				public void onClick(View v) 
				{
					if (LGUser.getSharedInstance().isLoggedIn())
					{
						LGEdicion.getSharedInstance().setEdicionSelected(theEdicion);
						LGSuscripcion.retrieveSuscripcionesForEdicion(theEdicion, new RemoteDelegate());
					}
					else
						showDialog(DIALOG_LOGIN_ID);
				}
			});
		}
	}
	
	private void setupEdicionGallery(LGEdicion theEdicion)
	{
		edicionesGalleryView = (LGDetalleEdicionesGalleryView) findViewById(R.id.detalleEdicionesGalleryView);
		// The delegate lets a selection in the gallery reload the detail section through
		// reloadView.
		edicionesGalleryView.setGalleryDelegate(new GalleryDelegate(this));
		edicionesGalleryView.setupEdicionesList(theEdicion);
	}
	
	/**
	 * Shows the layer only for a not-downloaded selected edition while the biblioteca is displayed
	 * and the user did not come from the catalogue; otherwise it is hidden. A width of -1 skips
	 * resizing, and sizes only ever shrink: a 300x400 layer with a 250x500 image becomes 250x400.
	 */
	private void checkIfEdicionIsDownloaded(int theImageWidth, int theImageHeight)
	{
		FrameLayout alphaLayer = (FrameLayout) findViewById(R.id.detalleAlphaLayer);
		
		// A null edicionSelected falls to the else branch and hides the layer.
		if (LGEdicion.isBibliotecaDisplayed() && !LGEdicion.isComingFromCatalogo() && edicionSelected != null && !edicionSelected.isDownloaded())
		{
			if (theImageWidth != -1)
			{
				FrameLayout.LayoutParams alphaLayerParams = (FrameLayout.LayoutParams)alphaLayer.getLayoutParams();
				
				if (theImageWidth < alphaLayerParams.width)
					alphaLayerParams.width = theImageWidth;
				
				if (theImageHeight < alphaLayerParams.height)
					alphaLayerParams.height = theImageHeight;
				
				alphaLayer.setLayoutParams(alphaLayerParams);
			}
			alphaLayer.setVisibility(View.VISIBLE);
		}
		else
			alphaLayer.setVisibility(View.GONE);
	}	
	
	//// Delegates.
	
	private static class ImageDelegate implements KJImageViewDelegate
	{
		/**
		 * Weak so a slow image load does not keep a finished activity alive.
		 */
		private WeakReference<LGDetalleActivity> activityReference;
		
		private ImageDelegate(LGDetalleActivity theActivity)
		{
			activityReference = new WeakReference<LGDetalleActivity>(theActivity);
		}
		
		@Override
		public void imageLoaded(int theWidth, int theHeight)
		{
			LGDetalleActivity activity = activityReference.get();
			// Skipped if the activity was collected before the image finished loading.
			if (activity != null)
				activity.checkIfEdicionIsDownloaded(theWidth, theHeight);
		}
	}

	/**
	 * Holds no activity reference; being a static nested class, its unqualified navigateTo and
	 * returnToRootActivity calls must resolve to static members of the inherited base class.
	 */
	private static class RemoteDelegate implements LGRemoteObjectDelegate
	{
		@Override
		public void asyncTaskFinished(Class<? extends LGRemoteObject> theCalledClass)
		{
			// Sections open reading, subscriptions the subscription screen, promotions the
			// promotions screen, and any other class returns to the root catalogue.
			if (theCalledClass.equals(LGSeccion.class))
				navigateTo(LGLecturaActivity.class);
			else if (theCalledClass.equals(LGSuscripcion.class))
				navigateTo(LGSuscripcionActivity.class);
			else if (theCalledClass.equals(LGPromocion.class))
				navigateTo(LGPromocionActivity.class);
			else
				returnToRootActivity(LGCatalogoActivity.class);
		}
	}
	
	private static class GalleryDelegate implements LGDetalleEdicionesGalleryDelegate
	{
		private WeakReference<LGDetalleActivity> activityReference;
		
		private GalleryDelegate(LGDetalleActivity theActivity)
		{
			activityReference = new WeakReference<LGDetalleActivity>(theActivity);
		}
		
		@Override
		public void edicionSelectedHasChanged() 
		{
			LGDetalleActivity activity = activityReference.get();
			// Skipped if the activity has already been collected.
			if (activity != null)
				activity.reloadView();
		}
	}
}
