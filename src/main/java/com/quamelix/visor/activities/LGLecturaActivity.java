/*
 * Reading screen for the edition selected on the shared LGEdicion instance. setupLayout connects a
 * page view, a thumbnail preview bar and an LGEdicionDownloader through weakly held delegates. The
 * preview bar asks the page view to load a chosen item, the page view reports page changes to the
 * header and bar, and the downloader reports progress and finished images. The current page
 * survives configuration changes and comes back as an odd page. Lifecycle hooks reload pages on
 * restart, free bitmaps on stop and stop page loading on destroy.
 */
package com.quamelix.visor.activities;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.quamelix.visor.R;
import com.quamelix.visor.core.LGApplication;
import com.quamelix.visor.customviews.lectura.LGLecturaGalleryDelegate;
import com.quamelix.visor.customviews.lectura.LGLecturaItemView;
import com.quamelix.visor.customviews.lectura.LGLecturaPreviewBarDelegate;
import com.quamelix.visor.customviews.lectura.LGLecturaPreviewBarView;
import com.quamelix.visor.dialogs.LGShareDialog;
import com.quamelix.visor.downloader.LGEdicionDownloader;
import com.quamelix.visor.downloader.LGEdicionDownloaderDelegate;
import com.quamelix.visor.model.LGEdicion;
import com.quamelix.visor.model.LGLecturaObject;
import com.quamelix.visor.share.LGShareItem;
import com.quamelix.visor.share.LGSocialNetworkSharer;

import java.lang.ref.WeakReference;

public class LGLecturaActivity extends LGActivity 
{
	/**
	 * Assigned in setupLayout; onRestart, onStop and onRetainNonConfigurationInstance dereference
	 * it, so setupLayout must have run.
	 */
	private LGLecturaItemView lecturaItem;
	private LGLecturaPreviewBarView previewBarView;
	private LGEdicionDownloader edicionDownloader;
	private LGEdicion edicionSelected;
	
	@Override
    protected void onRestart() 
    {
        super.onRestart();
        
        lecturaItem.reloadPages();
    }
	
	@Override
	public void onStop()
	{
		super.onStop();
		
		// Bitmaps are freed each time the screen stops; onRestart reloads the pages to show them
		// again.
		lecturaItem.cleanBitmaps();
	}
    
    @Override
    protected void onDestroy() 
    {
    	super.onDestroy();
    	
    	// Halts the downloader's page loading when the screen is destroyed.
    	edicionDownloader.stopPageLoading();
    }
	
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // The returned Integer is read back by getPageNumberBeforeOrientationChanged in the
        // recreated activity.
        return lecturaItem.getPageNumber();
    }
    
	@Override
	protected int getLayoutResID() 
	{
		return R.layout.lectura;
	}

	@Override
	protected void setupLayout() 
	{
		super.setupLayout();
		
		edicionSelected = LGEdicion.getSharedInstance().getEdicionSelected();
		// A null selection or any failure while setting the title is only logged, and setup goes
		// on with the same edicionSelected.
		try
		{
		    getCommonFrame().setTitle(edicionSelected.getNombre());
		}
		catch (Exception ex)
		{
		    Log.e("LGLecturaActivity", "null pointer, seteando");
		}
		
		previewBarView = (LGLecturaPreviewBarView) findViewById(R.id.lecturaPreviewBarView);
		previewBarView.loadPreviewItems(edicionSelected, new PreviewBarDelegate(this));
		
		lecturaItem = (LGLecturaItemView) findViewById(R.id.lecturaItemView);
		lecturaItem.setDelegate(new GalleryDelegate(this));
		// The page view and preview bar get the same start page, e.g. 1 on first launch or 5 after
		// a rotation on page 4.
		lecturaItem.setupView(edicionSelected, getPageNumberBeforeOrientationChanged());
		
		previewBarView.setCurrentPageShowing(getPageNumberBeforeOrientationChanged());
		
		getCommonFrame().setupLecturaHeader();
		getCommonFrame().toggle();
		
		// Created after lecturaItem and previewBarView are assigned, since DownloaderDelegate
		// dereferences both.
		edicionDownloader = new LGEdicionDownloader(edicionSelected, new DownloaderDelegate(this));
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
				// Sharing is offered only while online; offline the user gets an alert instead.
				if (LGApplication.isOnline())	
					showCustomDialog(DIALOG_SHARE_ID);
				else	
					showAlertDialog(getString(R.string.offline_not_available));	
			}
		});
		
		getCommonFrame().getThumbnailsBarButton().setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{	
				previewBarView.toggleBar();
			}
		});
	}
	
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        LGSocialNetworkSharer.onActivityResultIfNeeded(requestCode, resultCode, data);
    }
	
	private int getPageNumberBeforeOrientationChanged()
	{
		// Null when no page was retained, as on first launch, which starts at page 1.
		Integer pageNumber = (Integer) getLastNonConfigurationInstance();

		if (pageNumber == null)
			pageNumber = 1;
		else
		{
			// an even page number is moved to the following odd page
			if (pageNumber % 2 == 0)
				pageNumber = pageNumber + 1;
		}
		return pageNumber;
	}
	
	/// Delegates.
	
	private static class PreviewBarDelegate implements LGLecturaPreviewBarDelegate
	{
		private WeakReference<LGLecturaActivity> mLecturaReference;
		
		public PreviewBarDelegate(LGLecturaActivity theActivity)
		{
			mLecturaReference = new WeakReference<LGLecturaActivity>(theActivity);
		}
		
		@Override
		public void loadPagina(LGLecturaObject theReadable, int theIndex)
		{
			// Maps an item index to its first page: with 2 pages per item, index 3 gives 2*3+1 =
			// 7; index 0 is always page 1.
			int pageNumber = theIndex == 0 ? 1 : theReadable.getPagesPerItem() * theIndex + 1;
			
			LGLecturaActivity lecturaActivity = mLecturaReference.get();
			if (lecturaActivity != null)
				lecturaActivity.lecturaItem.loadImageUrl(theReadable, pageNumber);
		}
	}
	
	private static class GalleryDelegate implements LGLecturaGalleryDelegate
	{
		private WeakReference<LGLecturaActivity> mLecturaReference;
		
		public GalleryDelegate(LGLecturaActivity theActivity)
		{
			mLecturaReference = new WeakReference<LGLecturaActivity>(theActivity);
		}
		
		@Override
		public void displayedPageHasChanged(int theNewPage, int theTotalPages)
		{
			LGLecturaActivity lecturaActivity = mLecturaReference.get();
			if (lecturaActivity != null)
			{
				// Keeps the header counter and the preview bar highlight in step with the page now
				// shown.
				lecturaActivity.getCommonFrame().displayCurrentPageNumber(theNewPage, theTotalPages);
				lecturaActivity.previewBarView.setCurrentPageShowing(theNewPage);
			}
		}
		
		@Override
		public void toggleCommonFrame()
		{
			LGLecturaActivity lecturaActivity = mLecturaReference.get();
			if (lecturaActivity != null)
				lecturaActivity.getCommonFrame().toggleWithAnimation();
		}
	}
	
	private static class DownloaderDelegate implements LGEdicionDownloaderDelegate
	{
		private WeakReference<LGLecturaActivity> mLecturaReference;
		
		public DownloaderDelegate(LGLecturaActivity theActivity)
		{
			mLecturaReference = new WeakReference<LGLecturaActivity>(theActivity);
		}
		
		@Override
		public void loadedImagesUpdated(int theLoadedImages, int theTotalImages)
		{
			LGLecturaActivity lecturaActivity = mLecturaReference.get();
			if (lecturaActivity != null)
				lecturaActivity.previewBarView.loadedImagesUpdated(theLoadedImages, theTotalImages);
		}
		
		@Override
		public void imageDownloaded(LGLecturaObject theObject, int thePageNumber)
		{
			LGLecturaActivity lecturaActivity = mLecturaReference.get();
			if (lecturaActivity != null)
				lecturaActivity.lecturaItem.loadDownloadedImage(theObject, thePageNumber);
		}
	}
}
