/*
 * Builds a combined cart list from stored subscriptions and promotions, loads it on first access
 * and caches it in the instance afterwards. Adding a subscription writes it straight to the
 * database through LGSuscripcion.
 */
package com.quamelix.visor.model;

import java.util.ArrayList;
import java.util.List;

public class LGCarrito {

    private List<LGCarritoDetalle> detalleList;

    public static void addSuscripcionItem(LGSuscripcion theSuscripcion) {
        LGSuscripcion.insertOrUpdateIntoDB(theSuscripcion);
    }

    public List<LGCarritoDetalle> getDetalleList() {
        if (detalleList == null) {
            detalleList = new ArrayList<LGCarritoDetalle>();

            detalleList.addAll(LGSuscripcion.retrieveSuscripcionesByUserId());
            detalleList.addAll(LGPromocion.retrievePromocionesByUserId());
        }
        return detalleList;
    }
}
