/*
 * One Gallery item that previews one or two pages of a reading object as thumbnails loaded
 * asynchronously through KJImageView. The constructor maps the item index to a page number, starts
 * the left load and either starts the right load or removes the right view. bitmapLoaded is the
 * image listener: it records which loads finished and reveals every present page at once, clearing
 * the violet background and the spinner. setLayoutParams narrows single-page items to half the
 * item width.
 */
package com.quamelix.visor.customviews.lectura;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pririvel.commons.views.KJImageView;
import com.quamelix.visor.R;
import com.quamelix.visor.model.LGLecturaObject;

public class LGLecturaPreviewPaginaView extends FrameLayout implements KJImageView.KJImageViewListener {
	LGLecturaObject lecturaObject;
	KJImageView leftPaginaImageView;
	KJImageView rightPaginaImageView;
	/**
	 * Set once and never reset; a view has its own flags, so loads of another item cannot mark
	 * this one.
	 */
	boolean leftPaginaLoaded;
	boolean rightPaginaLoaded;
	private ProgressBar progressBar;

	public LGLecturaPreviewPaginaView (Context context, LGLecturaObject theLecturaObject, Integer thePageNumber) {
		super(context);
		
		lecturaObject = theLecturaObject;
		// Any pages-per-item value other than two is treated as one page per item.
		boolean isPortrait = (lecturaObject.getPagesPerItem() != LGLecturaObject.TWO_PAGES_PER_ITEM);
	
		LayoutInflater.from(context).inflate(R.layout.lectura_preview_pagina_view, this, true);

		int pageNumber;
		
		// Item 0 is always page 1 alone; after that a portrait item 3 shows page 4, and a two-page
		// item 3 shows pages 6 and 7.
		if(thePageNumber == 0)
		{
			pageNumber = 1;		
		}
		else
		{
			if (isPortrait) {
				pageNumber = thePageNumber+1;									
			} else {
				pageNumber = thePageNumber*2;
			}
		}
		
		progressBar = (ProgressBar)findViewById(R.id.lecturaPreviewProgressBar);
		setBackgroundColor(this.getResources().getColor(R.color.violet_color));
		
		LinearLayout pagesLayout = (LinearLayout)findViewById(R.id.lecturaPreviewPagesLayout);

		leftPaginaImageView = (KJImageView)findViewById(R.id.lecturaPreviewLeftPaginaAsyncImageView);
		leftPaginaImageView.setListener(this);
		// Both images stay hidden until every needed one arrives, so a half-loaded spread never
		// shows.
		leftPaginaImageView.setVisibility(View.INVISIBLE);
		// Each thumbnail is requested at half the item width and the full item height.
		leftPaginaImageView.loadAsyncImage(theLecturaObject.getImagenTapaThumb(pageNumber), this.getResources().getDimension(R.dimen.lectura_preview_item_width)/2, this.getResources().getDimension(R.dimen.lectura_preview_item_height));
		
		rightPaginaImageView = (KJImageView)findViewById(R.id.lecturaPreviewRigthPaginaAsyncImageView);
		
		rightPaginaImageView.setVisibility(View.INVISIBLE);
		rightPaginaImageView.setListener(this);
		
		// A single page is shown for the first page, when no page follows (with 8 pages, item 4
		// gives page 8 and no page 9), or for one page per item.
		if ((pageNumber == 1) || (theLecturaObject.getPaginas() <= pageNumber) || (isPortrait)) {
			pagesLayout.removeView(rightPaginaImageView);

			// Shrinks the pages layout to one page's width to match the single remaining image.
			FrameLayout.LayoutParams personalizedLayoutParams = new FrameLayout.LayoutParams((int)this.getResources().getDimension(R.dimen.lectura_preview_item_width)/2, (int)this.getResources().getDimension(R.dimen.lectura_preview_item_height));
			pagesLayout.setLayoutParams(personalizedLayoutParams);

			// Null tells bitmapLoaded that there is no right image to wait for.
			rightPaginaImageView = null;
		} else {
			rightPaginaImageView.loadAsyncImage(theLecturaObject.getImagenTapaThumb(pageNumber+1), this.getResources().getDimension(R.dimen.lectura_preview_item_width)/2, this.getResources().getDimension(R.dimen.lectura_preview_item_height));
		}
	}
	
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		// Modifies the caller's params object directly before passing it on, so whoever set them
		// sees the narrower width too.
		boolean isPortrait = (lecturaObject.getPagesPerItem() != LGLecturaObject.TWO_PAGES_PER_ITEM);
	
		if (isPortrait) {
			params.width = (int)this.getResources().getDimension(R.dimen.lectura_preview_item_width)/2;
		}
		
		super.setLayoutParams(params);
	}
	
	@Override
	public void bitmapLoaded(KJImageView kjImageView) {
		ViewGroup.LayoutParams params = kjImageView.getLayoutParams();
		
		// Once loaded, the image sizes itself to its bitmap instead of the size used while
		// loading.
		params.width = LayoutParams.WRAP_CONTENT;
		params.height = LayoutParams.WRAP_CONTENT;		
		
		// Ored with the old value so a callback for the other image cannot clear a flag; with no
		// right view the comparison never matches.
		leftPaginaLoaded = leftPaginaLoaded  || kjImageView == leftPaginaImageView;
		rightPaginaLoaded = rightPaginaLoaded || kjImageView == rightPaginaImageView;
		
		// Reveals only when the left page is loaded and the right page is either absent or loaded
		// too.
		if (leftPaginaLoaded && (rightPaginaImageView == null || rightPaginaLoaded)) {
			setBackgroundColor(Color.TRANSPARENT);
			progressBar.setVisibility(View.INVISIBLE);
			leftPaginaImageView.setVisibility(View.VISIBLE);
			
			if (rightPaginaImageView != null) {
				rightPaginaImageView.setVisibility(View.VISIBLE);
			}
		}
	}
}
