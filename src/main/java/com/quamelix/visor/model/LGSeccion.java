/*
 * Loads the sections of an edition, either from a SOAP service or from the local ORMLite table
 * "seccion", and hands the list to the edition through setSeccionList. retrieveSeccionesForEdicion
 * builds a short-lived instance bound to the edition and sends an async request.
 * remoteRequestFinished on that same instance turns each returned entry into a section, stores the
 * ones not yet in the table, and then notifies the delegate.
 */
package com.quamelix.visor.model;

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

@DatabaseTable(tableName = "seccion")
public class LGSeccion extends LGLecturaObject {

	@DatabaseField(foreign = true, columnName = "edicion_id")
	private LGEdicion edicionSelected;

	/**
	 * Not a table column; it is set only by retrieveSeccionesForEdicion and read back by
	 * shouldDisplayLoadingDialog for that one request.
	 */
	private boolean shouldDisplayDialog;

	private LGSeccion() {
	}

	private LGSeccion(SoapObject theFields) {
		super(theFields);
	}

	public LGSeccion(LGEdicion theEdicion) {
		edicionSelected = theEdicion;
	}

	public static void retrieveSeccionesForEdicion(LGEdicion theEdicion,
			LGRemoteObjectDelegate theDelegate, boolean theDisplayDialog) {
		// This instance only carries the edition and the dialog flag to the callback; it is never
		// stored itself.
		LGSeccion newSeccion = new LGSeccion(theEdicion);
		newSeccion.shouldDisplayDialog = theDisplayDialog;
		Map<String, String> params = new HashMap<String, String>();
		params.put("idEdicion", String.valueOf(theEdicion.getId()));
		newSeccion.performAsyncRequest(params, theDelegate);
	}

	public static void retrieveSeccionesFromDB(LGEdicion theEdicion) {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("edicion_id", theEdicion.getId());
			// Selects rows whose edicion_id column matches the edition's id. The result replaces
			// the edition's section list outright.
			List<LGSeccion> seccionList = LGSeccion.getDao().queryForFieldValues(
					params);
			theEdicion.setSeccionList(seccionList);
		} catch (Exception e) {
			Log.e("QuameLix", "LGSeccion - retrieveSeccionsFromDB", e);
			// Every failure is logged and rethrown unchecked, so callers get no partial list.
			throw new RuntimeException(e);
		}
	}

	// /////////////////////////////////////////////////////
	// LGRemoteObject implementation.
	// /////////////////////////////////////////////////////

	@Override
	public void remoteRequestFinished(LGRemoteRequest request,
			AttributeContainer resultData) {
		// Entries are read from the property named "Ediciones". When it is absent, the edition
		// gets an empty list and the delegate is still notified.
		SoapObject wrapperObj = (SoapObject) ((SoapObject) resultData)
				.getProperty(WRAPPER_TAG);
		List<LGSeccion> seccionList = new ArrayList<LGSeccion>();
		if (wrapperObj.hasProperty("Ediciones")) {
			SoapObject seccionesObj = (SoapObject) wrapperObj
					.getProperty("Ediciones");
			for (int i = 0; i < seccionesObj.getPropertyCount(); i++) {
				LGSeccion newSeccion = new LGSeccion((SoapObject) seccionesObj
						.getProperty(i));
				// Gives each parsed section the requesting edition, so the foreign edicion_id
				// column is filled when it is stored.
				newSeccion.edicionSelected = edicionSelected;
				seccionList.add(newSeccion);
				newSeccion.insertSeccionInDB();
			}
		}
		edicionSelected.setSeccionList(seccionList);
		notifyDelegateRequestFinished();
	}

	@Override
	public String getServiceName() {
		return "Get_Secciones";
	}

	@Override
	public boolean shouldDisplayLoadingDialog() {
		return shouldDisplayDialog;
	}

	// /////////////////////////////////////////////////////
	// DB services
	// /////////////////////////////////////////////////////

	private static Dao<LGSeccion, Integer> getDao() throws SQLException,
			IOException {
		return LGOrmLiteManager.getDaoByClass(LGSeccion.class);
	}

	private void insertSeccionInDB() {
		try {
			// Inserts only when no row with this id exists; an existing row is left as it is and
			// never updated from newer service data.
			LGSeccion seccionAux = getDao().queryForId(this.getId());

			if (seccionAux == null) {
				LGSeccion.getDao().create(this);
			}
		} catch (Exception e) {
			Log.e("QuameLix", "LGEdicion - insertEdicionInDB", e);
			throw new RuntimeException(e);
		}
	}

}
