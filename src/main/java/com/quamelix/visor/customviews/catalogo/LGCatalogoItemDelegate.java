package com.quamelix.visor.customviews.catalogo;

import com.quamelix.visor.model.LGEdicion;

/**
 * Only called after an edition's files are deleted while the device is offline.
 */
public interface LGCatalogoItemDelegate {
	
	// Notify the delegate that the item in theItem has been deleted while offline
	void edicionDeletedWhenOffline(LGEdicion theItem);
}
