package com.quamelix.visor.customviews.carrito;

import com.quamelix.visor.model.LGCarritoDetalle;

/**
 * Receives delete taps from LGCarritoItemView; removing the item is left to the implementer.
 */
public interface LGCarritoItemDelegate {
	
	/**
	 * Notify the delegate that the user has deleted the detail in theDetalle
	 * @param theDetalle
	 */
	void detalleHasBeenDeleted(LGCarritoDetalle theDetalle);
}
