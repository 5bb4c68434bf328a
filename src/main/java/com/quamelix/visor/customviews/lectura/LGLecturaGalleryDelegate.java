package com.quamelix.visor.customviews.lectura;

/**
 * A delegate used by the lectura item views to communicate with the view hierarchy
 * 
 */
public interface LGLecturaGalleryDelegate {

	/**
	 * Called to notify the receiver that displayed page selection has changed
	 * 
	 * @param theDisplayedPageNumber
	 *            - an Integer object representing the new displayed page number
	 * @param theTotalPageCount
	 *            - an Integer object representing the total page count for the current {@link LGLecturaObject}
	 */
	public void displayedPageHasChanged(int theDisplayedPageNumber, int theTotalPageCount);

	/**
	 * Called to signify the reader view that it should toggle the display of the common frame
	 */
	public void toggleCommonFrame();
}
