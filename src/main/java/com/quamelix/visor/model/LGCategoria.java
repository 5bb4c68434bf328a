/*
 * Loads product categories from a SOAP service and caches them in an ORMLite table named
 * categoria. The static methods work through one shared instance, which holds the current list,
 * the selected service name and the dialog flag between a call and its reply. retrieveCategorias
 * picks the service from the login state and from whether the library is shown.
 * remoteRequestFinished parses each row into a new instance, stores it and notifies the delegate.
 * Stored counts start at zero and then change through increaseCantidadForId and
 * decreaseCantidadForId, and retrieveCategoriasFromDB reloads the list from the table.
 */
package com.quamelix.visor.model;

import android.graphics.Color;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quamelix.visor.core.db.LGOrmLiteManager;
import com.quamelix.visor.net.LGRemoteRequest;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "categoria")
public class LGCategoria extends LGRemoteObject {

    /** Shared instance of LGCategoria for the whole application. */
    private static LGCategoria sharedInstance;

    private static String GET_ALL_CATEGORIAS_SERVICE = "GetCategorias";
    private static String GET_CATEGORIAS_BY_USER_SERVICE = "GetCategorias_count";

    private static String EDICIONES_COMPRAR_CATEG_SERVICE = "GetCategorias_count_a_comprar";

    /**
     * Set by remoteRequestFinished or retrieveCategoriasFromDB, and null until one of them runs.
     */
    private List<LGCategoria> categoriaList;

    private String serviceNameSelected;
    private boolean shouldDisplayDialog = true;

    /**
     * As the primary key, the id makes createIfNotExists skip any category that is already stored.
     */
    @DatabaseField(id = true)
    private int id;

    @DatabaseField
    private String nombre;

    @DatabaseField
    private String color;

    @DatabaseField
    private int cantidad;

    /**
     * Used to create the shared instance and by ORMLite when it reads rows.
     */
    public LGCategoria() {}

    public LGCategoria(SoapObject theFields) {
        id = getPropertyAsInt(theFields, "idgenero");
        // Names are stored upper-cased.
        nombre = getPropertyAsString(theFields, "nombre").toUpperCase();
        color = getPropertyAsString(theFields, "color");

        String cantidadStr = getPropertyAsString(theFields, "cantidad");
        // When cantidad yields null, cantidad2 is read instead; a non-numeric value makes
        // Integer.valueOf throw NumberFormatException.
        if (cantidadStr == null) {
            cantidadStr = getPropertyAsString(theFields, "cantidad2");
        }
        cantidad = Integer.valueOf(cantidadStr);
    }

    public static void retrieveCategorias(LGRemoteObjectDelegate theDelegate,
            boolean tDisplayDialog) {
        // The flag stays on the shared instance until remoteRequestFinished sets it back to true,
        // so false hides the dialog for this one request only.
        getSharedInstance().shouldDisplayDialog = tDisplayDialog;
        retrieveCategorias(theDelegate);
    }

    public static void retrieveCategorias(LGRemoteObjectDelegate theDelegate) {
        // Anonymous users send null parameters to the all-categories service; logged-in users send
        // their id to one of two services, chosen by whether the library is displayed.
        Map<String, String> params = null;
        LGUser user = LGUser.getSharedInstance();
        if (user.isLoggedIn()){
            params = new HashMap<String, String>();
            params.put("IdUsuario", String.valueOf(user.getUserId()));
            if (LGEdicion.isBibliotecaDisplayed()){
                getSharedInstance().serviceNameSelected = GET_CATEGORIAS_BY_USER_SERVICE;
            }else {
                getSharedInstance().serviceNameSelected = EDICIONES_COMPRAR_CATEG_SERVICE;
            }

        } else {
            getSharedInstance().serviceNameSelected = GET_ALL_CATEGORIAS_SERVICE;
        }

        getSharedInstance().performAsyncRequest(params, theDelegate);
    }

    public static LGCategoria getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new LGCategoria();
        }
        return sharedInstance;
    }

    public List<LGCategoria> getCategorias() {
        return categoriaList;
    }

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public int getCantidad() {
        return cantidad;
    }

    public int getColor() {
        // The stored text must be a form that Color.parseColor accepts, such as #RRGGBB; otherwise
        // it throws IllegalArgumentException.
        return Color.parseColor(color);
    }

    @Override
    public String getServiceName() {
        return serviceNameSelected;
    }

    @Override
    public boolean shouldDisplayLoadingDialog() {
        return shouldDisplayDialog;
    }

    @Override
    public void remoteRequestFinished(LGRemoteRequest request, AttributeContainer resultData) {
        SoapObject wrapperObj = (SoapObject) ((SoapObject) resultData).getProperty(WRAPPER_TAG);
        // A new list replaces the old one and stays empty when the reply has no NewDataSet;
        // otherwise each child of the data set becomes one category.
        categoriaList = new ArrayList<LGCategoria>();

        if (wrapperObj.hasProperty("NewDataSet")) {
            SoapObject categoriasObj = (SoapObject) wrapperObj.getProperty("NewDataSet");
            for (int i = 0; i < categoriasObj.getPropertyCount(); i++) {
                LGCategoria newCategoria =
                        new LGCategoria((SoapObject) categoriasObj.getProperty(i));
                categoriaList.add(newCategoria);
                // Each parsed category is also written to the table.
                newCategoria.insertCategoriaInDB();
            }
        }
        // Resets the flag so that later calls without it show the dialog again.
        getSharedInstance().shouldDisplayDialog = true;
        notifyDelegateRequestFinished();
    }

    private static Dao<LGCategoria, Integer> getDao() throws SQLException, IOException {
        return LGOrmLiteManager.getDaoByClass(LGCategoria.class);
    }

    private void insertCategoriaInDB() {
        try {
            // The row is stored with cantidad set to zero
            int cantidadAux = cantidad;
            cantidad = 0;
            // Rows that already exist are left as they are, so later replies never reset a stored
            // count.
            getDao().createIfNotExists(this);
            // Restored so the list built from the reply keeps the server count, while the table
            // count changes only through updateCantidad.
            cantidad = cantidadAux;
        } catch (final Exception ex) {
            Log.e("QuameLix", "LGCategoria - insertEdicionInDB", ex);
            // A database failure is rethrown unchecked, which ends the reply handling before the
            // delegate is notified.
            throw new RuntimeException(ex);
        }
    }

    public static void retrieveCategoriasFromDB(LGRemoteObjectDelegate theDelegate) {
        try {
            // Replaces the shared list with every stored row, counts included, and notifies the
            // delegate directly rather than through the request path.
            getSharedInstance().categoriaList = getDao().queryForAll();
            theDelegate.asyncTaskFinished(LGCategoria.class);
        } catch (final Exception ex) {
            // Failures are only logged, so the delegate is not notified at all.
            Log.e("QuameLix", "LGCategoria - retrieveBibliotecaFromDB", ex);
        }
    }

    public static void increaseCantidadForId(int theCategoriaId) {
        updateCantidad(theCategoriaId, 1);
    }

    public static void decreaseCantidadForId(int theCategoriaId) {
        updateCantidad(theCategoriaId, -1);
    }

    private static void updateCantidad(int theCategoriaId, int theValue) {
        try {
            // The addition runs in SQL on the stored value: updateCantidad(7, -1) executes UPDATE
            // categoria SET cantidad = (cantidad + -1) WHERE id = 7, and an id with no row changes
            // nothing.
            getDao().updateRaw(
                    String.format("UPDATE categoria SET cantidad = (cantidad + %1$d) WHERE id = %2$d",
                            theValue,
                            theCategoriaId));
        } catch (final Exception ex) {
            Log.e("QuameLix", "LGCategoria - updateCantidad", ex);
            throw new RuntimeException(ex);
        }
    }
}
