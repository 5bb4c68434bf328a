/*
 * Lets the ediciones gallery report that a newly selected edicion's detail has loaded.
 */
package com.quamelix.visor.customviews.detalle;

public interface LGDetalleEdicionesGalleryDelegate {

	public abstract void edicionSelectedHasChanged();
}
