/*
 * Fetches combos from SOAP services, stores them per user in the promocion table and drives the
 * multi-step purchase requests inherited from LGCarritoDetalle. Listing goes through a shared
 * instance created on first use. retrieveAllPromociones or retrievePromocionById starts a request,
 * and remoteRequestFinished dispatches on the service name set by the last call. The parsed list
 * waits on the shared instance until getAllPromocionesAndReset hands it over and clears it. After
 * parseFacturaId, one insert is sent for each stored subscription, each response triggering the
 * next, until retrieveShopCode continues the chain.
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
import java.util.Locale;
import java.util.Map;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName="promocion")
public class LGPromocion extends LGCarritoDetalle
{
	private static final String GET_COMBOS_SERVICE = "Get_Combos";
	public static final String GET_TAPAS_SERVICE = "Get_Combos_tapas";
	private static final int ALL_COMBOS_ID = -1;
	/**
	 * Created on first use and reused by every listing request, which also leave their pending
	 * results on it.
	 */
	private static LGPromocion sharedInstance;
	
	@DatabaseField
	private String titulo;
	
	@DatabaseField
	private String descripcion;
	
	@DatabaseField
	private float precio;
	
	@DatabaseField(id=true)
	private int id;
	
	/**
	 * Not a database column, so it is filled only on objects built from SOAP fields.
	 */
	private String color;
	
	@DatabaseField(columnName="imagen_tapa")
	private String imagenTapa;
	
	@DatabaseField(columnName="user_id")
	private int userId;
	
	/**
	 * Result of the last combos request, kept until getAllPromocionesAndReset takes it.
	 */
	private List<LGPromocion> allPromocionList;
	private List<LGSuscripcion> suscripcionesList;
	/**
	 * Chooses between full-list and detail parsing; cleared after each combos response.
	 */
	private boolean isAllCombosRequest;
	/**
	 * Index of the next subscription to send in the purchase chain.
	 */
	private int currentServiceSuscripcionId;
	/**
	 * Stays null until a tapas response with an Ediciones element arrives; once set, retrieveTapas
	 * answers from it without a request.
	 */
	private List<String> tapaList;
	
	//No es accesible el constructor.
	private LGPromocion(){};
	
	/**
	 * Fills only the fields present in the SOAP entry; the caller sets userId.
	 */
	private LGPromocion(SoapObject theFields) 
	{
		titulo = getPropertyAsString(theFields, "titulo");
		if(titulo != null)
		{
			titulo = titulo.toUpperCase();
		}
		id = getPropertyAsInt(theFields, "idCombo");
		descripcion = getPropertyAsString(theFields, "descripcion");
		precio = getPropertyAsFloat(theFields, "precio");
		color = getPropertyAsString(theFields, "color");
	}
	
	public static void retrieveAllPromociones(LGRemoteObjectDelegate theDelegate)
	{
		getSharedInstance().retrievePromocionById(ALL_COMBOS_ID, theDelegate);
	}
	
	public void retrievePromocionById(int thePromocionId, LGRemoteObjectDelegate theDelegate)
	{
		// The service name must be set before the request, because remoteRequestFinished
		// dispatches on it when the response arrives.
		this.serviceNameSelected = GET_COMBOS_SERVICE;
		this.shouldDisplayDialog = true;
		Map<String, String> params = new HashMap<String, String>();
		params.put("idCombo", String.valueOf(thePromocionId));
		// ALL_COMBOS_ID (-1) asks for every combo and switches parsing to the full list.
		if(thePromocionId == ALL_COMBOS_ID)
		{
			this.isAllCombosRequest = true;
		}
		performAsyncRequest(params, theDelegate);
	}
	
	public static List<LGPromocion> getAllPromocionesAndReset()
	{
		List<LGPromocion> allPromociones = getSharedInstance().allPromocionList;
		// After clearing, a second call returns null until another combos response is parsed.
		getSharedInstance().allPromocionList = null;
		return allPromociones;
	}
	public void retrieveTapas(LGRemoteObjectDelegate theDelegate)
	{
		this.serviceNameSelected = GET_TAPAS_SERVICE;
		this.shouldDisplayDialog = false;
		if(tapaList != null)
		{
			// Cached covers are reused: the delegate is notified at once, with no request.
			theDelegate.asyncTaskFinished(this.getClass());
		}
		else
		{
			Map<String, String> params = new HashMap<String, String>();
			params.put("idCombo", String.valueOf(getId()));
			performAsyncRequest(params, theDelegate);
		}
	}

	public int getId() {
		return id;
	}
	public String getTitulo() {
		return titulo;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public int getColor() {
		// Parses the server's color string with Android's color syntax into an ARGB int.
		return Color.parseColor(color);
	}
	
	@Override
	public String getTitle() 
	{
		return titulo;
	}

	@Override
	public float getPrecio() 
	{
		return precio;
	}

	@Override
	public String getFecha() 
	{
		return null;
	}

	@Override
	public String getImagenTapa() 
	{
		return imagenTapa;
	}

	@Override
	public boolean shouldSpanText() 
	{
		return false;
	}

	@Override
	protected long getFechaLong() {
		return 0;
	}

	@Override
	protected int getUserId() 
	{
		return userId;
	}
	
	@Override
	protected int getEditorialId() 
	{
		// Returns the editorial of the first attached subscription, or 0 when none are attached.
		return suscripcionesList != null && suscripcionesList.size() > 0 ?
				suscripcionesList.get(0).getEditorialId() : 0;
	}
	
	public List<String> getTapaList()
	{
		return tapaList;
	}

	public void setImagenTapa(String theTapa)
	{
		imagenTapa = theTapa;
	}
	
	private static LGPromocion getSharedInstance()
	{
		if(sharedInstance == null)
		{
			sharedInstance = new LGPromocion();
		}
		return sharedInstance;
	}
	

	private void parsePromocionList(SoapObject wrapperObj)
	{
		if(wrapperObj != null && wrapperObj.hasProperty("Ediciones"))
		{
			SoapObject promocionesObj = (SoapObject) wrapperObj.getProperty("Ediciones");
			// The flag set by retrievePromocionById decides which parser runs.
			if(this.isAllCombosRequest)
			{
				createAllPromociones(promocionesObj);
			}
			else
			{
				createPromocionDetail(promocionesObj);
			}
		}
		// The flag is reset and the delegate notified even when Ediciones is missing, so a
		// malformed response still calls back.
		this.isAllCombosRequest = false;
		notifyDelegateRequestFinished();
	}

	private void createAllPromociones(SoapObject promocionesObj) 
	{
		List<LGPromocion> promocionList = new ArrayList<LGPromocion>();
		for (int i=0;i<promocionesObj.getPropertyCount();i++)
		{
			SoapObject soapAux = (SoapObject) promocionesObj.getProperty(i);
			int newId = getPropertyAsInt(soapAux, "idCombo");
			// Combos already stored for the current user are skipped, so the list holds only new
			// ones.
			if(!isPromocionAlreadyInDB(newId))
			{
				LGPromocion newPromocion = new LGPromocion(soapAux);
				newPromocion.userId = LGUser.getSharedInstance().getUserId();
				promocionList.add(newPromocion);
			}
			
		}
		// Stored on the shared instance whichever object parsed it, because
		// getAllPromocionesAndReset reads from there.
		getSharedInstance().allPromocionList = promocionList;
	}
	
	private void createPromocionDetail(SoapObject promocionesObj) 
	{
		List<LGPromocion> promocionList = new ArrayList<LGPromocion>();
		LGPromocion newPromocion = null;
		for (int i=0;i<promocionesObj.getPropertyCount();i++)
		{
			SoapObject soapAux = (SoapObject) promocionesObj.getProperty(i);
			// Entries without idSuscripcion start a new combo, and later entries with it attach to
			// the latest combo. For example, [combo A, sub 1, sub 2, combo B, sub 3] gives A two
			// subscriptions and B one; subscriptions before the first combo are dropped.
			if(!soapAux.hasProperty("idSuscripcion"))
			{
				newPromocion = new LGPromocion(soapAux);
				newPromocion.userId = LGUser.getSharedInstance().getUserId();
				promocionList.add(newPromocion);
			}
			else if(soapAux.hasProperty("idSuscripcion") && newPromocion != null)
			{
				newPromocion.addSuscripcion(soapAux);
			}
			
		}
		getSharedInstance().allPromocionList = promocionList;
	}
	private void addSuscripcion(SoapObject theFields) 
	{
		if(this.suscripcionesList == null)
		{
			this.suscripcionesList = new ArrayList<LGSuscripcion>();
		}
		LGSuscripcion newSuscripcion = new LGSuscripcion(theFields);
		// Each subscription takes the owning combo's user id.
		newSuscripcion.setUserId(userId);
		suscripcionesList.add(newSuscripcion);
	}
	
	@Override
	protected void parseFacturaId(SoapObject wrapperObj)
	{
		super.parseFacturaId(wrapperObj);
		// Reloads this combo's subscriptions from the database before the per-subscription inserts
		// begin.
		this.suscripcionesList = LGSuscripcion.retrieveSuscripcionesByPromocionId(getId());
		callSuscripcionInsert();
	}
	
	private void callSuscripcionInsert()
	{
		int totalSuscripciones = suscripcionesList.size();
		// Once every subscription has been sent, the chain moves on to retrieveShopCode.
		if(this.currentServiceSuscripcionId == totalSuscripciones)
		{
			retrieveShopCode();
		}
		else
		{
			LGSuscripcion suscripcionAux = suscripcionesList.get(this.currentServiceSuscripcionId);
			this.serviceNameSelected = SUSCRIPCION_INSERT_SERVICE;
			Map<String, String> params = new HashMap<String, String>();
			params.put("idFactura", String.valueOf(facturaId));
			// The price is split evenly and formatted with a dot decimal: 30.00 over 3
			// subscriptions sends "10.00" for each.
			params.put("precio", String.format(Locale.ENGLISH, "%.2f", (this.precio/totalSuscripciones)));
			params.put("idSuscripcion", String.valueOf(suscripcionAux.getSuscripcionId()));
			params.put("numeroDesde", String.valueOf(suscripcionAux.getNumeros()));
			// Advanced before the async call, because the response handler calls back into this
			// method to send the next subscription.
			this.currentServiceSuscripcionId++;
			performAsyncRequest(params, getDelegate());
		}
	}
	
	private void parseTapas(SoapObject wrapperObj)
	{
		if(wrapperObj != null && wrapperObj.hasProperty("Ediciones"))
		{
			SoapObject edicionesObj = (SoapObject) wrapperObj.getProperty("Ediciones");
			tapaList = new ArrayList<String>();
			for (int i=0;i<edicionesObj.getPropertyCount();i++)
			{
				SoapObject combosObj = (SoapObject) edicionesObj.getProperty(i);
				// Each entry's idediciones value is what goes into the tapas list.
				String tapaUrl = getPropertyAsString(combosObj, "idediciones");
				tapaList.add(tapaUrl);
			}
		}
		notifyDelegateRequestFinished();
	}
	@Override
	public void remoteRequestFinished(LGRemoteRequest request, AttributeContainer resultData)
	{
		SoapObject wrapperObj = null;
		if(resultData instanceof SoapObject)
		{
			// Only the diffgram child is passed on; a result that is not a SoapObject leaves it
			// null, and the parsers then skip their data.
			wrapperObj = (SoapObject) ((SoapObject) resultData).getProperty(WRAPPER_TAG);
		}
		if(this.serviceNameSelected == GET_COMBOS_SERVICE)
		{
			parsePromocionList(wrapperObj);
		}
		else if(this.serviceNameSelected == INSERT_FACTURA_SERVICE)
		{
			parseFacturaId(wrapperObj);
		}
		else if(this.serviceNameSelected == SUSCRIPCION_INSERT_SERVICE)
		{
			// An insert response has nothing to parse; it only triggers the next insert.
			callSuscripcionInsert();
		}
		else if(this.serviceNameSelected == GET_EDITORIAL_SERVICE)
		{
			parseShopCode(wrapperObj);
		}
		else if(this.serviceNameSelected == APROBAR_COMPRA)
		{
			// For APROBAR_COMPRA the delegate is notified without parsing.
			notifyDelegateRequestFinished();
		}
		else if(this.serviceNameSelected == GET_TAPAS_SERVICE)
		{
			parseTapas(wrapperObj);
		}
	}
	
	
	protected static Dao<LGPromocion, Integer> getDao()
			throws SQLException, IOException
	{
		return LGOrmLiteManager.getDaoByClass(LGPromocion.class);
	}
	
	public static void insertIntoDB(LGPromocion thePromocion)
	{
		try
		{
			// Subscriptions are created before the combo; the list must be non-null, as
			// createPromocionDetail leaves it once a subscription is attached.
			for(LGSuscripcion suscripcionAux : thePromocion.suscripcionesList)
			{
				LGSuscripcion.getDao().create(suscripcionAux);
			}
			getDao().create(thePromocion);
		}
		catch (Exception e)
		{
			Log.e("QuameLix", "LGPromocion - insertEdicionInDB", e);
			throw new RuntimeException(e);
		}
	}
	
	public static List<LGPromocion> retrievePromocionesByUserId()
	{
		List<LGPromocion> promocionList = null;
		try
		{
			// Returns only the combos stored for the shared user.
			promocionList = getDao().queryForEq("user_id", 
					LGUser.getSharedInstance().getUserId());
		}
		catch (Exception e)
		{
			Log.e("QuameLix", "LGPromocion - retrievePromocionesByUserId", e);
			throw new RuntimeException(e);
		}
		return promocionList;
	}
	private static boolean isPromocionAlreadyInDB(int theId)
	{
		boolean exists = false;
		try 
		{
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("user_id", LGUser.getSharedInstance().getUserId());
			params.put("id", theId);
			List<LGPromocion> promocionList = getDao().queryForFieldValues(params);
			exists = promocionList != null && promocionList.size() > 0;
		}
		catch (Exception e) 
		{
			Log.e("QuameLix", "LGPromocion - isPromocionAlreadyInDB", e);
			throw new RuntimeException(e);
		}
		return exists;
	}
	@Override
	public void deleteFromDB() 
	{
		try 
		{
			// Subscriptions are reloaded by combo id so their rows are removed before the combo
			// itself.
			this.suscripcionesList = 
					LGSuscripcion.retrieveSuscripcionesByPromocionId(getId());
			if(this.suscripcionesList != null)
			{
				LGSuscripcion.getDao().delete(suscripcionesList);
			}
			getDao().delete(this);
		}
		catch (Exception e) 
		{
			Log.e("QuameLix", "LGPromocion - deleteFromDB", e);
			throw new RuntimeException(e);
		}
	}
	
	
}
