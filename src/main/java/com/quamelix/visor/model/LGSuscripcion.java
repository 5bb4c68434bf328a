/*
 * Models the purchase options for an edition: subscriptions from the service plus a single-edition
 * entry marked by suscripcionId 0. It also drives the purchase as a chain of SOAP calls.
 * retrieveSuscripcionesForEdicion fetches the options, and parseSuscripcionList merges them with
 * the current user's stored row for that edition and appends the single-edition entry. The
 * inherited serviceNameSelected records which call is outstanding, and remoteRequestFinished
 * dispatches on it, so each step must set it before performAsyncRequest. Rows in table
 * "suscripcion" use a generated local key, and insertOrUpdateIntoDB replaces the earlier row found
 * for the same user and edition.
 */
package com.quamelix.visor.model;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quamelix.visor.R;
import com.quamelix.visor.core.LGApplication;
import com.quamelix.visor.core.db.LGOrmLiteManager;
import com.quamelix.visor.net.LGRemoteRequest;
import com.quamelix.visor.utils.LGDateUtils;
import com.quamelix.visor.utils.LGStringUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "suscripcion")
public class LGSuscripcion extends LGCarritoDetalle {

	private static final String GET_SUSCRIPCION_SERVICE = "Get_Suscripciones";
	private static final String EDICION_INSERT_SERVICE = "LectorEdicionInsert";

	/**
	 * Local primary key generated by the database; it is unrelated to suscripcionId, which comes
	 * from the service.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * A value of 0 marks the single-edition entry. getTitle, getFecha, shouldSpanText,
	 * getFechaLong and parseFacturaId all branch on it.
	 */
	@DatabaseField(columnName = "suscripcion_id")
	private int suscripcionId;

	@DatabaseField
	private String descripcion;

	@DatabaseField
	private float precio;

	@DatabaseField
	private int numeros;

	@DatabaseField(columnName = "edicion_id")
	private int edicionId;

	/**
	 * Edition date as a long, copied from the edition's getFechaLong. It feeds both the date text
	 * and the cover thumbnail.
	 */
	@DatabaseField
	private long fecha;

	@DatabaseField(columnName = "edicion_title")
	private String edicionTitle;

	/**
	 * Filled from the service's "idCombo"; retrieveSuscripcionesByUserId keeps only rows where it
	 * is 0.
	 */
	@DatabaseField(columnName = "promocion_id")
	private int promocionId;

	@DatabaseField(columnName = "producto_id")
	private int productoId;

	@DatabaseField(columnName = "user_id")
	private int userId;

	@DatabaseField(columnName = "editorial_id")
	private int editorialId;

	/**
	 * Not persisted; it is set only when an entry is reused from the local table rather than built
	 * from service data.
	 */
	private boolean isAlreadyInDB;
	/**
	 * Not persisted and set only by the edition constructor. parseSuscripcionList and
	 * getDefaultSuscripcion therefore need the instance made by retrieveSuscripcionesForEdicion.
	 */
	private LGEdicion edicionSelected;

	/**
	 * No-argument constructor, needed by ORMLite to rebuild rows and used by
	 * getDefaultSuscripcion.
	 */
	private LGSuscripcion() {

	}

	/**
	 * Fills only the fields the service sends. Edition id, user id and date are set afterwards by
	 * parseSuscripcionList.
	 */
	public LGSuscripcion(SoapObject theFields) {
		suscripcionId = getPropertyAsInt(theFields, "idSuscripcion");
		descripcion = getPropertyAsString(theFields, "descripcion");
		productoId = getPropertyAsInt(theFields, "idProducto");
		precio = getPropertyAsFloat(theFields, "precio");
		numeros = getPropertyAsInt(theFields, "numeros");
		promocionId = getPropertyAsInt(theFields, "idCombo");
		editorialId = getPropertyAsInt(theFields, "ideditorial");
	}

	private LGSuscripcion(LGEdicion theEdicion) {
		edicionSelected = theEdicion;
	}

	public static void retrieveSuscripcionesForEdicion(LGEdicion theEdicion,
			LGRemoteObjectDelegate theDelegate) {
		LGSuscripcion newSuscripcion = new LGSuscripcion(theEdicion);
		newSuscripcion.serviceNameSelected = GET_SUSCRIPCION_SERVICE;
		Map<String, String> params = new HashMap<String, String>();
		params.put("idproducto", String.valueOf(theEdicion.getProductoId()));
		newSuscripcion.performAsyncRequest(params, theDelegate);
	}

	public String getDescripcion() {
		return descripcion;
	}

	public boolean isAlreadyInDB() {
		return isAlreadyInDB;
	}

	public int getSuscripcionId() {
		return suscripcionId;
	}

	public int getNumeros() {
		return numeros;
	}

	// /////////////////////////////////////////////////////
	// Common methods.
	// /////////////////////////////////////////////////////

	@Override
	public String getTitle() {
		// The single-edition entry shows the title built in getDefaultSuscripcion; a subscription
		// shows its service description.
		return suscripcionId == 0 ? edicionTitle : descripcion;
	}

	@Override
	public float getPrecio() {
		return precio;
	}

	@Override
	public String getFecha() {
		// Only the single-edition entry has a date; subscriptions return null here.
		return suscripcionId == 0 ? LGDateUtils.getFechaLarga(fecha) : null;
	}

	@Override
	public String getImagenTapa() {
		// The thumbnail is derived from the edition id and the edition date, whichever kind of
		// entry this is.
		return LGStringUtils.getImagenTapaThumb(edicionId,
				LGDateUtils.getFechaPDFTimestamp(fecha), 1);
	}

	@Override
	public boolean shouldSpanText() {
		return suscripcionId != 0;
	}

	@Override
	protected long getFechaLong() {
		// Subscriptions report 0, so only the single-edition entry exposes its date.
		return suscripcionId == 0 ? fecha : 0;
	}

	@Override
	protected int getUserId() {
		return userId;
	}

	@Override
	protected int getEditorialId() {
		return editorialId;
	}

	public void setUserId(int theUserId) {
		userId = theUserId;
	}

	// /////////////////////////////////////////////////////
	// LGRemoteObject implementation.
	// /////////////////////////////////////////////////////

	@Override
	public void remoteRequestFinished(LGRemoteRequest request,
			AttributeContainer resultData) {

		// Stays null when the result is not a SoapObject; of the handlers below, only
		// parseSuscripcionList checks for null.
		SoapObject wrapperObj = null;
		// TODO: revisar el cast.
		if (resultData instanceof SoapObject) {
			wrapperObj = (SoapObject) ((SoapObject) resultData)
					.getProperty(WRAPPER_TAG);
		}
		// Dispatches on the last service requested. An Insert_factura result triggers the edition
		// or subscription insert. That insert's result leads to retrieveShopCode, and
		// APROBAR_COMPRA ends the chain by notifying the delegate.
		if (serviceNameSelected == GET_SUSCRIPCION_SERVICE) {
			// Dispatch compares by reference, so serviceNameSelected must hold these exact
			// constants, not equal strings built elsewhere.
			parseSuscripcionList(wrapperObj);
		} else if (serviceNameSelected == INSERT_FACTURA_SERVICE) {
			parseFacturaId(wrapperObj);
		} else if (serviceNameSelected == EDICION_INSERT_SERVICE || serviceNameSelected == SUSCRIPCION_INSERT_SERVICE) {
			retrieveShopCode();
		} else if (serviceNameSelected == GET_EDITORIAL_SERVICE) {
			parseShopCode(wrapperObj);
		} else if (serviceNameSelected == APROBAR_COMPRA) {
			notifyDelegateRequestFinished();
		}

	}

	private void parseSuscripcionList(SoapObject wrapperObj) {
		List<LGSuscripcion> suscripcionList = new ArrayList<LGSuscripcion>();
		// Looks up the user's stored row for this edition once, before the loop. A returned option
		// with the same suscripcionId reuses that stored object, flagged isAlreadyInDB, instead of
		// a fresh one.
		LGSuscripcion suscripcionFromDB = retrieveSuscripcionByEdicionId(edicionSelected
				.getId());
		if (wrapperObj != null && wrapperObj.hasProperty("Ediciones")) {
			SoapObject suscripcionesObj = (SoapObject) wrapperObj
					.getProperty("Ediciones");
			for (int i = 0; i < suscripcionesObj.getPropertyCount(); i++) {
				SoapObject soapAux = (SoapObject) suscripcionesObj
						.getProperty(i);
				LGSuscripcion newSuscripcion;
				int newSuscripcionId = getPropertyAsInt(soapAux,
						"idSuscripcion");
				if (suscripcionFromDB != null
						&& newSuscripcionId == suscripcionFromDB.suscripcionId) {
					newSuscripcion = suscripcionFromDB;
					newSuscripcion.isAlreadyInDB = true;
				} else {
					// A new option is completed from the edition and the shared user, because the
					// service entry carries neither.
					newSuscripcion = new LGSuscripcion(soapAux);
					newSuscripcion.edicionId = edicionSelected.getId();
					newSuscripcion.userId = LGUser.getSharedInstance()
							.getUserId();
					newSuscripcion.fecha = edicionSelected.getFechaLong();
				}

				suscripcionList.add(newSuscripcion);
			}
		}
		// The single-edition entry is always appended last, even if the service returned nothing;
		// for example, two returned subscriptions give a list of three.
		suscripcionList.add(getDefaultSuscripcion(suscripcionFromDB));
		edicionSelected.setSuscripcionList(suscripcionList);
		notifyDelegateRequestFinished();
	}

	@Override
	protected void parseFacturaId(SoapObject wrapperObj) {
		super.parseFacturaId(wrapperObj);
		Map<String, String> params = new HashMap<String, String>();
		params.put("idFactura", String.valueOf(facturaId));
		params.put("precio", String.valueOf(precio));
		// Chooses the next call: the edition insert for the single-edition entry, otherwise the
		// subscription insert. Setting serviceNameSelected here routes the reply to
		// retrieveShopCode.
		if (suscripcionId == 0) {
			serviceNameSelected = EDICION_INSERT_SERVICE;
			params.put("idEdicion", String.valueOf(edicionId));
			params.put("observacion", "Compra desde mi android");
		} else {
			serviceNameSelected = SUSCRIPCION_INSERT_SERVICE;
			params.put("idSuscripcion", String.valueOf(suscripcionId));
			params.put("numeroDesde", String.valueOf(numeros));
		}
		// Uses the delegate already registered, so the caller of the purchase is notified when
		// APROBAR_COMPRA completes.
		performAsyncRequest(params, getDelegate());
	}

	private LGSuscripcion getDefaultSuscripcion(
			LGSuscripcion theSuscripcionFromDB) {
		LGSuscripcion defaultSuscripcion;
		// A stored row is reused here only if it is itself the single-edition kind; a stored
		// subscription is matched in the parse loop instead.
		if (theSuscripcionFromDB != null && theSuscripcionFromDB.suscripcionId == 0) {
			defaultSuscripcion = theSuscripcionFromDB;
			defaultSuscripcion.isAlreadyInDB = true;
		} else {
			defaultSuscripcion = new LGSuscripcion();
			// Resource text followed by the price with two decimals, so 12.5 becomes "12.50", with
			// the decimal sign of the default locale.
			defaultSuscripcion.descripcion = String.format("%1$s %2$.2f",
					LGApplication.getAppContext().getString(
							R.string.suscripcion_default), edicionSelected
							.getPrecio());
			defaultSuscripcion.precio = edicionSelected.getPrecio();
			defaultSuscripcion.productoId = edicionSelected.getProductoId();
			defaultSuscripcion.edicionId = edicionSelected.getId();
			defaultSuscripcion.userId = LGUser.getSharedInstance().getUserId();
			defaultSuscripcion.fecha = edicionSelected.getFechaLong();
			// Name, space, resource text, space, number. String.valueOf turns a null name into
			// "null" instead of failing.
			defaultSuscripcion.edicionTitle = new StringBuilder(
					String.valueOf(edicionSelected.getNombre()))
					.append(" ")
					.append(LGApplication.getAppContext().getResources()
							.getString(R.string._n_)).append(" ")
					.append(edicionSelected.getNumero()).toString();
			defaultSuscripcion.editorialId = edicionSelected.getEditorialId();
		}
		return defaultSuscripcion;
	}

	// /////////////////////////////////////////////////////
	// DB services
	// /////////////////////////////////////////////////////

	protected static Dao<LGSuscripcion, Integer> getDao() throws SQLException,
			IOException {
		return LGOrmLiteManager.getDaoByClass(LGSuscripcion.class);
	}

	public static void insertOrUpdateIntoDB(LGSuscripcion theSuscripcion) {
		try {
			// Read before saving, because the lookup by user and edition could otherwise return
			// the new row. It uses the shared user, not theSuscripcion.userId. When the saved
			// object's id differs from the earlier row's id, the earlier row is deleted
			// afterwards.
			LGSuscripcion previousSuscripcion = retrieveSuscripcionByEdicionId(theSuscripcion.edicionId);
			LGSuscripcion.getDao().createOrUpdate(theSuscripcion);
			if (previousSuscripcion != null
					&& previousSuscripcion.id != theSuscripcion.id) {
				LGSuscripcion.getDao().delete(previousSuscripcion);
			}
		} catch (Exception e) {
			Log.e("QuameLix", "LGSuscripcion - insertEdicionInDB", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Current user's rows with promocion_id 0 only, which excludes entries tied to a combo.
	 */
	public static List<LGSuscripcion> retrieveSuscripcionesByUserId() {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("user_id", LGUser.getSharedInstance().getUserId());
			params.put("promocion_id", 0);
			return getDao().queryForFieldValues(params);
		} catch (Exception e) {
			Log.e("QuameLix",
					"LGSuscripcion - retrieveSuscripcionesByUserId", e);
			throw new RuntimeException(e);
		}
	}

	// TODO: Agregar campo categoriaId para que sea mas generico.
	public static List<LGSuscripcion> retrieveSuscripcionesByPromocionId(
			int thePromocionId) {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("user_id", LGUser.getSharedInstance().getUserId());
			params.put("promocion_id", thePromocionId);
			// The same user scoping as above, but limited to one promotion id.
			return getDao().queryForFieldValues(params);
		} catch (Exception e) {
			Log.e("QuameLix",
					"LGSuscripcion - retrieveSuscripcionesByPromocionId", e);
			throw new RuntimeException(e);
		}
	}

	private static LGSuscripcion retrieveSuscripcionByEdicionId(int theEdicionId) {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("user_id", LGUser.getSharedInstance().getUserId());
			params.put("edicion_id", theEdicionId);
			List<LGSuscripcion> suscripcionList = getDao().queryForFieldValues(
					params);
			// With several matches only the first is used; with none the result is null.
			return (suscripcionList != null && suscripcionList.size() > 0) ? suscripcionList.get(0) : null;
		} catch (Exception e) {
			Log.e("QuameLix",
					"LGSuscripcion - retrieveSuscripcionByEdicionId", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void deleteFromDB() {
		try {
			LGSuscripcion.getDao().delete(this);
		} catch (Exception e) {
			Log.e("QuameLix", "LGSuscripcion - deleteFromDB", e);
			throw new RuntimeException(e);
		}
	}

}
