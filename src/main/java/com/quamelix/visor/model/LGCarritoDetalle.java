/*
 * Base class for cart entries that are bought through remote SOAP services. An instance holds the
 * name of the next service to call and whether to show a loading dialog. comprar, aprobarCompra
 * and retrieveShopCode each set both values before starting an async request, and getServiceName
 * and shouldDisplayLoadingDialog hand them back to LGRemoteObject. Subclasses supply the item data
 * and parse replies with parseFacturaId and parseShopCode, so aprobarCompra relies on a factura id
 * parsed from an earlier purchase reply. One static slot passes a single entry to buy, which is
 * read once and then cleared.
 */
package com.quamelix.visor.model;

import com.quamelix.visor.utils.LGDateUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public abstract class LGCarritoDetalle extends LGRemoteObject {

    public static final String INSERT_FACTURA_SERVICE = "Insert_factura";
    public static final String APROBAR_COMPRA = "aprobarcompra";

    protected static final String SUSCRIPCION_INSERT_SERVICE = "LectorSuscripcionInsert";
    protected static final String GET_EDITORIAL_SERVICE = "Get_editorial";

    /**
     * Holds at most one entry; getDetalleToBuyAndReset clears it, so a second read returns null.
     */
    private static LGCarritoDetalle detalleToBuy;

    /**
     * Set by each request method before its request starts, and read back through getServiceName.
     */
    protected String serviceNameSelected;
    protected boolean shouldDisplayDialog = true;

    private String codeShop;
    /**
     * Stays 0 until parseFacturaId finds a value.
     */
    protected int facturaId;

    public abstract String getTitle();

    public abstract String getFecha();

    public abstract String getImagenTapa();

    public abstract float getPrecio();

    public abstract void deleteFromDB();

    protected abstract int getEditorialId();

    protected abstract long getFechaLong();

    protected abstract int getUserId();

    public abstract boolean shouldSpanText();

    public String getCodeShop() {
        return codeShop;
    }

    public void comprar(LGRemoteObjectDelegate theDelegate) {
        serviceNameSelected = INSERT_FACTURA_SERVICE;
        shouldDisplayDialog = false;

        Date now = new Date();

        long fecha = getFechaLong();

        // When the subclass returns 0, the purchase date falls back to the current time.
        if (fecha == 0) {
            fecha = now.getTime();
        }

        Map<String, String> params = new HashMap<>();
        params.put("idUsuario", String.valueOf(getUserId()));
        params.put("fecha", LGDateUtils.getFormatedLargeDate(fecha));
        // The amount is sent as float text, so 12.5f is sent as 12.5.
        params.put("monto", String.valueOf(getPrecio()));

        performAsyncRequest(params, theDelegate);
    }

    public void aprobarCompra(LGRemoteObjectDelegate theDelegate) {
        serviceNameSelected = APROBAR_COMPRA;
        shouldDisplayDialog = true;

        Map<String, String> params = new HashMap<>();
        // Uses the id set by parseFacturaId, so this call must follow a parsed comprar reply;
        // otherwise 0 is sent.
        params.put("idfactura", String.valueOf(facturaId));
        // The payment code sent is the current date, formatted the same way as the purchase date.
        params.put("codigopago", LGDateUtils.getFormatedLargeDate(new Date()));

        performAsyncRequest(params, theDelegate);
    }

    public static void setDetalleToBuy(LGCarritoDetalle theDetalle) {
        detalleToBuy = theDetalle;
    }

    public static LGCarritoDetalle getDetalleToBuyAndReset() {
        LGCarritoDetalle detalleValue = detalleToBuy;
        detalleToBuy = null;

        return detalleValue;
    }

    protected void parseFacturaId(SoapObject wrapperObj) {
        // Each level is checked before the code descends into it; if any level is missing,
        // facturaId keeps its previous value.
        if (wrapperObj.hasProperty("NewDataSet")) {
            SoapObject dataSet = (SoapObject) wrapperObj.getProperty("NewDataSet");
            if (dataSet.hasProperty("Facturas")) {
                SoapObject facturas = (SoapObject) dataSet.getProperty("Facturas");
                facturaId = getPropertyAsInt(facturas, "Column1");
            }
        }
    }

    protected void retrieveShopCode() {
        serviceNameSelected = GET_EDITORIAL_SERVICE;

        Map<String, String> params = new HashMap<>();
        params.put("idEditorial", String.valueOf(getEditorialId()));

        // Reuses the delegate this object already holds instead of taking a new one.
        performAsyncRequest(params, getDelegate());
    }

    protected void parseShopCode(SoapObject wrapperObj) {
        if (wrapperObj.hasProperty("NewDataSet")) {
            SoapObject dataSet = (SoapObject) wrapperObj.getProperty("NewDataSet");
            if (dataSet.hasProperty("Editoriales")) {
                SoapObject editorialesObj = (SoapObject) dataSet.getProperty("Editoriales");
                codeShop = getPropertyAsString(editorialesObj, "codeshop");
            }
        }

        // The delegate is notified even when no shop code was found, and codeShop is then left
        // unchanged.
        notifyDelegateRequestFinished();
    }

    @Override
    public String getServiceName() {
        return serviceNameSelected;
    }

    @Override
    public boolean shouldDisplayLoadingDialog() {
        return shouldDisplayDialog;
    }
}
