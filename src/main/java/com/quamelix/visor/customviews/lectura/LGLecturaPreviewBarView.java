/*
 * A collapsible strip that shows a horizontal Gallery of page thumbnails or section names for one
 * edition, and hands taps back to the host through the delegate. Inflation and setupView wire the
 * views and buttons in the constructor, then loadPreviewItems supplies the edition and the
 * delegate, and the click handlers rely on both. The two buttons switch the Gallery between the
 * edition's pages and its section list. toggleBar slides the whole view by its own height and sets
 * it GONE when hidden. The host reports progress and the current page through loadedImagesUpdated
 * and setCurrentPageShowing.
 */
package com.quamelix.visor.customviews.lectura;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.pririvel.commons.utils.ViewUtils;
import com.quamelix.visor.R;
import com.quamelix.visor.adapters.LGLecturaPaginaListAdapter;
import com.quamelix.visor.adapters.LGLecturaSeccionListAdapter;
import com.quamelix.visor.core.LGApplication;
import com.quamelix.visor.model.LGEdicion;
import com.quamelix.visor.model.LGLecturaObject;
import com.quamelix.visor.model.LGSeccion;
import com.quamelix.visor.utils.FontUtils;

import java.util.List;

public class LGLecturaPreviewBarView extends FrameLayout {
	private ImageView headerArrowImageView;
	private Gallery gallery;
	private ProgressBar loadingProgressBar;
	/**
	 * Starts true and is flipped by toggleBar before its animation starts, so the animation
	 * listener reads the new state.
	 */
	private boolean isPreviewBarVisible;
	/**
	 * Stays zero until the first size change, so a toggle before layout animates over no distance.
	 */
	private int translationLength;
	private LGEdicion edicionSelected;
	private LGLecturaPreviewBarDelegate delegate;
	
	public LGLecturaPreviewBarView(Context context, AttributeSet set) {
		super(context,set);

		isPreviewBarVisible = true;
		
		LayoutInflater.from(context).inflate(R.layout.lectura_preview_bar_view, this, true);
		
		setupView();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
			super.onSizeChanged(w, h, oldw, oldh);
			translationLength = getMeasuredHeight();
	}
	
	/**
	 * Must run before any button or Gallery item is tapped, because those handlers read
	 * edicionSelected and delegate; it opens on the full edition's pages.
	 */
	public void loadPreviewItems(LGEdicion theEdicion, LGLecturaPreviewBarDelegate theDelegate) {
		edicionSelected = theEdicion;
		delegate = theDelegate;

		setupSecciones();
		setupPreviewPagina(edicionSelected);
	}
	
	public void loadedImagesUpdated(int count, int total) {
		int loadingPercentage;
		
		// Equal counts force 100, which also covers count and total both zero.
		if (count == total) {
			loadingPercentage = 100;
		} else {
			// Counts the current image as not yet done; for example count 4, total 8 gives
			// ceil(3/8 × 100) = ceil(37.5) = 38.
			loadingPercentage = (int)Math.ceil(((float)(count - 1)/(float)total)*100);
		}

		loadingProgressBar.setProgress(loadingPercentage);
	}
	
	public void setCurrentPageShowing(int page) {
		Log.d(getClass().toString(), "current " + page);
		// Page numbers only map to Gallery positions while pages are listed, so the section list
		// is left alone.
		if (!(gallery.getAdapter() instanceof LGLecturaSeccionListAdapter)) {
			// Inverts LGLecturaPreviewPaginaView's numbering: in landscape an item holds two
			// pages, so pages 6 and 7 both select item 3; in portrait page 4 selects item 3.
			if (LGApplication.isScreenLandscapeOriented()) {
				page = page/2;
			} else {
				page--;
			}
				
			gallery.setSelection(page);
		}
	}
	
	/**
	 * Runs after inflation, since every findViewById here looks into the inflated layout.
	 */
	private void setupView() {
		Log.d(this.getClass().toString(), "setting up lectura preview");
		
		headerArrowImageView = (ImageView)findViewById(R.id.lecturaPreviewBarArrowImageView);
		gallery = (Gallery)findViewById(R.id.lecturaPreviewBarGallery);
		loadingProgressBar = (ProgressBar)findViewById(R.id.lecturaPreviewBarLoadingProgressBar);

		TextView textView = (TextView)findViewById(R.id.lecturaButtonSeparationText);
		textView.setTypeface(FontUtils.getHelveticaNeueBold());

		Button headerToggleButton = (Button)findViewById(R.id.lecturaPreviewBarToggleButton);
		headerToggleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleBar();
			}
		});
		
		Button cuerpoPrincipalButton = (Button)findViewById(R.id.lecturaCuerpoPrincipalButton);
		cuerpoPrincipalButton.setTypeface(FontUtils.getHelveticaNeueBold());
		cuerpoPrincipalButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restores the edition's own pages, a no-op if they are already shown, and asks
				// the host for its first page.
				setupPreviewPagina(edicionSelected);
				delegate.loadPagina(edicionSelected, 0);
			}
		});
		
		Button seccionButton = (Button)findViewById(R.id.lecturaSeccionButton);
		seccionButton.setTypeface(FontUtils.getHelveticaNeueBold());
		seccionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setupPreviewSeccion();
			}
		});
	}
	
	public void toggleBar() {
		int animationFactor;
		
		// Hiding moves the bar down by its full height; showing targets a Y offset of 0, so it
		// ends at its laid-out position.
		if (isPreviewBarVisible) {
			headerArrowImageView.setImageResource(R.drawable.lectura_diario_flecha_off);
			animationFactor = 1;
		} else {
			headerArrowImageView.setImageResource(R.drawable.lectura_diario_flecha_on);			
			animationFactor = 0;
			// A gone view is not drawn, so its slide would never run nor end.
			setVisibility(View.VISIBLE);
		}
		
		// Flipped before the animation so onAnimationEnd sees the state being entered.
		isPreviewBarVisible = !isPreviewBarVisible;
		
		// The four-float constructor takes absolute pixel deltas; X stays fixed at 1 and only Y
		// changes.
		TranslateAnimation moveAnimation = new TranslateAnimation(1, 1, 1, translationLength*animationFactor);
		moveAnimation.setDuration(300);
		
		moveAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// do nothing				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				// do nothing				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {				
				// The animation does not keep its end position, so the hidden bar is set GONE to
				// stay off screen and free its layout space.
				if (isPreviewBarVisible) {
			    	LGLecturaPreviewBarView.this.setVisibility(View.VISIBLE);
				} else {
					LGLecturaPreviewBarView.this.setVisibility(View.GONE);
				}
			}
		});

	    startAnimation(moveAnimation);
	}

	/**
	 * Shared by the initial load, the main-body button and section taps; the click listener
	 * captures the object so positions map to its pages.
	 */
	private void setupPreviewPagina(final LGLecturaObject theLecturaObject) {
		SpinnerAdapter galleryAdapter = gallery.getAdapter();
		
		if (galleryAdapter instanceof LGLecturaPaginaListAdapter) {
			LGLecturaObject previousObj = ((LGLecturaPaginaListAdapter)galleryAdapter).getLecturaObjectSelected();
			
			// Compared by reference: if the same object is already shown, the adapter and scroll
			// position are kept.
			if (theLecturaObject == previousObj) {
				return;
			}
		}
		
		gallery.setAdapter(new LGLecturaPaginaListAdapter(this.getContext(), R.layout.lectura_preview_pagina_view, theLecturaObject));
		
		ViewUtils.alignGalleryToLeft(gallery, R.dimen.lectura_preview_item_width, R.dimen.detalle_item_spacing);
		
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				delegate.loadPagina(theLecturaObject, position);
			}
		});
	}

	/**
	 * Rebuilds only when sections are not already listed, so a repeated tap keeps the current
	 * list.
	 */
	private void setupPreviewSeccion() {
		if (!(gallery.getAdapter() instanceof LGLecturaSeccionListAdapter)) {
			gallery.setAdapter(new LGLecturaSeccionListAdapter(this.getContext(), R.layout.lectura_preview_seccion_view, edicionSelected.getSeccionList()));

			ViewUtils.alignGalleryToLeft(gallery, R.dimen.lectura_preview_item_width, R.dimen.detalle_item_spacing);
			
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Position indexes the same list the adapter was built from, so item and
					// section line up.
					LGSeccion theSeccion = edicionSelected.getSeccionList().get(position);
					
					// Switches the Gallery to this section's pages, then asks the host for the
					// section's first page.
					setupPreviewPagina(theSeccion);
					delegate.loadPagina(theSeccion, 0);
				}
			});
		}
	}
	
	private void setupSecciones() {
		// Not loadingProgressBar: this one only waits for the items and is hidden once they are
		// loaded.
		ProgressBar itemsProgressBar = (ProgressBar)findViewById(R.id.lecturaPreviewBarProgressBar);
		// The edition is already loaded when this runs, so the spinner gives way to the Gallery.
		itemsProgressBar.setVisibility(View.GONE);
		gallery.setVisibility(View.VISIBLE);

		List<LGSeccion> seccionList = edicionSelected.getSeccionList();
		
		// The section buttons are shown only when the edition has at least one section; otherwise
		// their container keeps the layout's visibility.
		if (seccionList.size() > 0) {
			LinearLayout buttonsContainer = (LinearLayout)findViewById(R.id.lecturaPreviewBarButtonsContainer);
			buttonsContainer.setVisibility(View.VISIBLE);
		}
	}
}
