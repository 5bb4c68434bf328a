/*
 * Callback that a promotion item view uses to report the promotion the user chose to buy.
 */
package com.quamelix.visor.customviews.promociones;

import com.quamelix.visor.model.LGPromocion;

public interface LGPromocionItemDelegate {

	void promocionSelectedToBuy(LGPromocion thePromocion);
}
