package com.quamelix.visor.model;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pririvel.commons.utils.KJFileCache;
import com.quamelix.visor.R;
import com.quamelix.visor.activities.LGActivity;
import com.quamelix.visor.core.LGApplication;
import com.quamelix.visor.core.db.LGOrmLiteManager;
import com.quamelix.visor.net.LGRemoteRequest;
import com.quamelix.visor.utils.LGDateUtils;
import com.quamelix.visor.utils.LGStringUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.SoapObject;

/**
 * Modelo que representa una Edicion
 */
@DatabaseTable(tableName = "edicion")
public class LGEdicion extends LGLecturaObject {
	//Static
	private static LGEdicion sharedInstance;
	
	private static String GET_EDICION_A_COMPRAR_SERVICE = "Ediciones_a_comprarpag";
	private static String GET_BIBLIOTECA_SERVICE = "traerBibliotecapag";
	private static String GET_EDICION_BY_CATEGORIA_SERVICE = "Ediciones_a_comprarcatpag";
	private static String GET_BIBLIOTECA_BY_CATEGORIA_SERVICE = "traerBibliotecacateg";
	public static String GET_EDICION_DETAIL_SERVICE = "getEdicionpag";
	private static String GET_ALL_EDICIONES_ANTERIORES = "getEdiciones_anteriores";
	private static String GET_USER_EDICIONES_ANTERIORES = "traerBibliotecaandroid_anteriores";
	private static String GET_COMPRAR_EDICIONES_ANTERIORES = "traeracomprarandroid_anteriores";
	public static String GET_EDICION_BY_USER_ID_SERVICE = "traerBiblioteca_edicion_android";
	
	//Flags
	private boolean shouldDisplayDialog;
	private boolean shouldUpdateDB;
	
	//Variables de Instancia
	private String serviceNameSelected;
	private int pageNumber = 0;
	private int currentCatalogoPageNumber = 0;
	private String currentCatalogoServiceSelected;
	
	/**
	 * Only imagenTapa and precio among these fields are persisted; the rest exist only on objects
	 * built from a response.
	 */
	@DatabaseField(columnName="imagen_tapa")
	private String imagenTapa;
	private String descripcion;
	private int productoId;
	private String editorial;
	@DatabaseField
	private float precio;
	private int editorialId;

	private List<LGEdicion> edicionList;
	private List<LGEdicion> edicionAnterioresList;
	private LGEdicion edicionSelected;
	private LGEdicionByUser edicionByUser;
	private String numero;
	private List<LGSeccion> seccionList;
	private List<LGSuscripcion> suscripcionList;
	private LGCategoria categoriaFilter;
	private boolean comingFromCatalogo;
	private boolean hasAlreadyBeenBought;
	
	/**
	 * Constructor privado
	 */
	private LGEdicion() {}
	
	/**
	 * Constructor de Instancia
	 * @param theFields SoapObject con los ivars de Edicion
	 */
	protected LGEdicion(SoapObject theFields) {
		super(theFields);

		imagenTapa = getPropertyAsString(theFields, "imagentapa");
		numero = getPropertyAsString(theFields, "numero");
		descripcion = getPropertyAsString(theFields, "descripcion");
		String productoStr = getPropertyAsString(theFields, "idProducto");
		// Stays 0 when absent; a non-numeric value throws NumberFormatException.
		if (productoStr != null) productoId = Integer.valueOf(productoStr);
		editorial = getPropertyAsString(theFields, "editorial");
		// Stored upper-cased, so comparisons against editorial names must use the upper-case form.
		if (editorial != null) editorial = editorial.toUpperCase(); 
		
		//Precio
		String precioString = getPropertyAsString(theFields, "precio");
		if (precioString != null) {
			// Stays 0 when the response has no precio.
			precio = Float.valueOf(precioString);
		}
		
		editorialId = getPropertyAsInt(theFields, "ideditorial");
	}
	
	/**
	 * Realiza la request de ediciones a comprar para la HomeActivity
	 * @param theDelegate Delegate de request
	 * @param theShowDialog flag que indica si se debe mostrar el dialog
	 */
	public static void retrieveCatalogoHome(LGRemoteObjectDelegate theDelegate, boolean theShowDialog) {
		// Resets paging and any category filter so the home list always starts from page 0
		// unfiltered; logged-in users get categories, others the editions for sale.
		getSharedInstance().shouldDisplayDialog = theShowDialog;
		getSharedInstance().pageNumber = 0;
		getSharedInstance().categoriaFilter = null;
		defineServiceAndCallIt(theDelegate);
	}
	
	/**
	 * Realiza la request de mas ediciones a comprar para el HomeActivity
	 * @param theDelegate Delegate de request
	 */
	public static void retrieveMoreResults(LGRemoteObjectDelegate theDelegate) {
		// The page is advanced before the request and the current category filter is kept, so
		// "more" continues whichever list and filter is showing.
		getSharedInstance().pageNumber++;
		if (isBibliotecaDisplayed()) {
			retrieveBiblioteca(LGUser.getSharedInstance().getUserId(), theDelegate);
		} else {
			retrieveEdicionesAComprar(LGUser.getSharedInstance().getUserId(), theDelegate);
		}
	}
	
	/**
	 * Realiza la request del detalle de la edicion enviada
	 * @param theEdicionId id de la edicion
	 * @param theDelegate delegate de request
	 * @param theShowDialog flag que indica si se debe mostrar el dialog
	 */
	public static void retrieveEdicionDetail(int theEdicionId, LGRemoteObjectDelegate theDelegate, boolean theShowDialog) {
		getSharedInstance().shouldDisplayDialog = theShowDialog;
		// Set only here; it lets an already stored edition be overwritten and makes the parsed
		// result the selected edition. remoteRequestFinished clears it after one response.
		getSharedInstance().shouldUpdateDB = true;
		getSharedInstance().serviceNameSelected = GET_EDICION_DETAIL_SERVICE;
		Map<String, String> params = new HashMap<String, String>();
		params.put("idEdicion", String.valueOf(theEdicionId));
		// Sends whatever page the shared instance is currently on.
		params.put("nropagina", String.valueOf(getSharedInstance().pageNumber));
		getSharedInstance().performAsyncRequest(params, theDelegate);
	}
	
	/**
	 * Realiza la request de ediciones por Categoria
	 * @param theCategoria categoria seleccionada
	 * @param theDelegate delegate de request
	 */
	public static void retrieveBibliotecaByCategoria(LGCategoria theCategoria, LGRemoteObjectDelegate theDelegate) {
		// Saves the unfiltered page so resetCategoriaFilter can restore it; the filtered list
		// itself always starts at page 0.
		getSharedInstance().currentCatalogoPageNumber = getSharedInstance().pageNumber;
		getSharedInstance().pageNumber = 0;
		getSharedInstance().categoriaFilter = theCategoria;
		LGUser user = LGUser.getSharedInstance();
		if (user.isLoggedIn() && isBibliotecaDisplayed()) {
			retrieveBiblioteca(user.getUserId(), theDelegate);
		} else {
			retrieveEdicionesAComprar(user.getUserId(), theDelegate);
		}
	}
	
	/**
	 * Permite resetear el filtro de Categoria
	 */
	public static void resetCategoriaFilter() {
		getSharedInstance().categoriaFilter = null;
		// Restores the page saved by retrieveBibliotecaByCategoria; if none was saved it returns
		// to 0.
		getSharedInstance().pageNumber = getSharedInstance().currentCatalogoPageNumber;
	}
	
	/**
	 * Singleton de LGEdicion
	 */
	public static LGEdicion getSharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new LGEdicion();
		}
		return sharedInstance;
	}
	
	/**
	 * Realiza la request de Secciones para la edicion
	 * @param theDelegate Delegate de request
	 */
	public void retrieveSecciones(LGRemoteObjectDelegate theDelegate, boolean theDisplayDialog) {
		LGSeccion.retrieveSeccionesForEdicion(this, theDelegate, theDisplayDialog);
	}
	
	/**
	 * Recupera las secciones desde la DB
	 */
	public void retrieveSeccionesFromDB() {
		getSharedInstance().edicionSelected = this;
		LGSeccion.retrieveSeccionesFromDB(this);
	}
	
	/**
	 * Recupera la lista de ediciones anteriores
	 * @param theDelegate Delegate de request
	 */
	public void retrieveEdicionesAnteriores(LGRemoteObjectDelegate theDelegate) {
		shouldDisplayDialog = false;
		Map<String, String> params = new HashMap<String, String>();
		params.put("idproducto", String.valueOf(getProductoId()));
		if (LGUser.getSharedInstance().isLoggedIn()) {
			// Logged in: the user's own previous editions only when Biblioteca is showing and the
			// detail was not opened from the catalogo; otherwise the for-sale ones. Anonymous
			// requests send no idUsuario.
			if (isBibliotecaDisplayed() && !isComingFromCatalogo()) {
				serviceNameSelected = GET_USER_EDICIONES_ANTERIORES;
			} else {
				serviceNameSelected = GET_COMPRAR_EDICIONES_ANTERIORES;
			}
			params.put("idUsuario", String.valueOf(LGUser.getSharedInstance().getUserId()));
		} else {
			serviceNameSelected = GET_ALL_EDICIONES_ANTERIORES;
		}
		performAsyncRequest(params, theDelegate);
	}
	
	/**
	 * Indica si se esta mostrando listado de Biblioteca
	 */
	public static boolean isBibliotecaDisplayed() {
		// Also true before any catalogo service has been chosen (field still null), so only the
		// for-sale list counts as not Biblioteca. The field is only ever set from these constants,
		// so identity comparison matches.
		return getSharedInstance().currentCatalogoServiceSelected != GET_EDICION_A_COMPRAR_SERVICE;
	}
	
	/**
	 * Realiza la request de ediciones a comprar para la HomeActivity
	 * @param theUserId id del usuario
	 * @param theDelegate Delegate de request
	 */
	public static void retrieveEdicionesAComprarAndResetPage(int theUserId, LGRemoteObjectDelegate theDelegate) {
		getSharedInstance().pageNumber = 0;
		retrieveEdicionesAComprar(theUserId, theDelegate);
	}
	
	/**
	 * Consulta si el usuario actual ya tiene esta edicion
	 * @param theDelegate Delegate de request
	 */
	public void retrieveEdicionByUserIdAndEdicionId(LGRemoteObjectDelegate theDelegate) {
		serviceNameSelected = GET_EDICION_BY_USER_ID_SERVICE;
		shouldDisplayDialog = false;
		Map<String, String> params = new HashMap<String, String>();
		params.put("idUsuario", String.valueOf(LGUser.getSharedInstance().getUserId()));
		params.put("idedicion", String.valueOf(getId()));
		performAsyncRequest(params, theDelegate);
	}
	
	//Private methods
	
	/**
	 * Realiza la request de ediciones a comprar para la HomeActivity
	 * @param theUserId id del usuario
	 * @param theDelegate Delegate de request
	 */
	private static void retrieveEdicionesAComprar(int theUserId, LGRemoteObjectDelegate theDelegate) {
		if (LGApplication.isOnline()) {
			Map<String, String> params = new HashMap<String, String>();
			if (getSharedInstance().categoriaFilter == null) {
				getSharedInstance().serviceNameSelected = GET_EDICION_A_COMPRAR_SERVICE;
				// Only the unfiltered call switches the mode; a category request keeps the
				// previous Biblioteca or for-sale mode.
				getSharedInstance().currentCatalogoServiceSelected = GET_EDICION_A_COMPRAR_SERVICE;
			} else {
				getSharedInstance().serviceNameSelected = GET_EDICION_BY_CATEGORIA_SERVICE;
				params.put("idcategoria", String.valueOf(getSharedInstance().categoriaFilter.getId()));
			}
			params.put("idUsuario", String.valueOf(theUserId));
			params.put("nropagina", String.valueOf(getSharedInstance().pageNumber));
			getSharedInstance().performAsyncRequest(params, theDelegate);
		} else {
			// Offline there is no request and the delegate is never notified; the alert closes the
			// screen instead.
			String offlineMsg = LGApplication.getAppContext().getString(R.string.offline_not_logged);
			LGActivity.showAlertDialogAndClose(offlineMsg);
		}
	}
	
	/**
	 * Define el tipo de servicio correcto para realizar la request segun el user
	 * @param theDelegate Delegate de request
	 */
	private static void defineServiceAndCallIt(LGRemoteObjectDelegate theDelegate) {
		LGUser user = LGUser.getSharedInstance();
		if (user.isLoggedIn()) {
			retrieveCategoriasHome(theDelegate);
		} else {
			retrieveEdicionesAComprar(user.getUserId(), theDelegate);
		}
	}
	
	/**
	 * Realiza la request de categorias Home
	 * @param theDelegate Delegate de request
	 */
	private static void retrieveCategoriasHome(LGRemoteObjectDelegate theDelegate) {
		// Marks Biblioteca as the current list before loading categories, so later paging and
		// filtering use the Biblioteca services.
		getSharedInstance().currentCatalogoServiceSelected = GET_BIBLIOTECA_SERVICE;
		if (LGApplication.isOnline()) {
			LGCategoria.retrieveCategorias(theDelegate, getSharedInstance().shouldDisplayDialog);
		} else {
			LGCategoria.retrieveCategoriasFromDB(theDelegate);
		}
		// The categories call above used the caller's flag; later requests show the dialog again.
		getSharedInstance().shouldDisplayDialog = true;
	}
	
	/**
	 * Realiza la request del catalogo Biblioteca
	 * @param theUserId id de user
	 * @param theDelegate Delegate de request
	 */
	private static void retrieveBiblioteca(int theUserId, LGRemoteObjectDelegate theDelegate) {
		Map<String, String> params = new HashMap<String, String>();
		if (!LGApplication.isOnline()) {
			// Offline the list comes from the local DB synchronously and the delegate is called
			// directly, not through remoteRequestFinished.
			getSharedInstance().serviceNameSelected = GET_BIBLIOTECA_SERVICE;
			getSharedInstance().retrieveBibliotecaFromDB(theDelegate);
		} else {
			if (getSharedInstance().categoriaFilter == null) {
				getSharedInstance().serviceNameSelected = GET_BIBLIOTECA_SERVICE;
			} else {
				getSharedInstance().serviceNameSelected = GET_BIBLIOTECA_BY_CATEGORIA_SERVICE;
				params.put("idcategoria", String.valueOf(getSharedInstance().categoriaFilter.getId()));
			}
			params.put("idUsuario", String.valueOf(theUserId));
			params.put("nropagina", String.valueOf(getSharedInstance().pageNumber));
			getSharedInstance().performAsyncRequest(params, theDelegate);
		}
	}
	
	/**
	 * Recupera la lista de ediciones descargadas por el user
	 * - Se utiliza cuando no hay conexion a internet disponible
	 */
	private void retrieveBibliotecaFromDB(LGRemoteObjectDelegate theDelegate) {
		try {
			// 0 stands for no category filter.
			int categoriaId = getSharedInstance().categoriaFilter == null ? 0 : getSharedInstance().categoriaFilter.getId();
			edicionList = LGEdicionByUser.retrieveEdicionesDownloadedBy(LGUser.getSharedInstance().getUserId(), pageNumber, categoriaId);
			theDelegate.asyncTaskFinished(this.getClass());
		} catch (Exception e) {
			Log.e("QuameLix", "LGEdicion - retrieveBibliotecaFromDB", e);
		}
	}
	
	//Getters
	
	/**
	 * Devuelve la lista de Ediciones
	 */
	public List<LGEdicion> getEdiciones() {
		return edicionList;
	}
	
	public LGEdicion getEdicionSelected() {
		return edicionSelected;
	}
	
	/**
	 * Devuelve el numero de la edicion
	 */
	public String getNumero() {
		return numero;
	}
	
	/**
	 * Devuelve la fecha de publicacion con formato corto: dia, mes abreviado y año
	 */
	public String getFechaCorta() {
		Calendar cal = getFecha();
		if (cal == null) return "";
		String[] meses = LGApplication.getAppContext().getResources().getStringArray(R.array.meses);
		// Requires every month name in R.array.meses to have at least three characters.
		String mesCorto = meses[cal.get(Calendar.MONTH)].substring(0,3); 
		return new StringBuilder(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))).append(" ").
			append(mesCorto).append(" ").append(cal.get(Calendar.YEAR)).toString();
	}
	
	/**
	 * Devuelve la fecha de la edicion de manera larga
	 */
	public String getFechaLarga() {
		return LGDateUtils.getFechaLarga(getFecha());
	}
	
	/**
	 * Devuelve el imagentapa de la edicion
	 */
	public String getImagenTapaSmall() {
		return imagenTapa;
	}
	
	/**
	 * Devuelve el imagentapa de la edicion
	 */
	public String getImagenTapaLarge() {
		// Drops the single character just before the last dot, e.g. "tapa2.jpg" becomes
		// "tapa.jpg". The name must contain a dot at index 1 or later, otherwise substring throws.
		String tapa = imagenTapa;
		int extensionPointIndex = tapa.lastIndexOf(".");
		return new StringBuilder(tapa.substring(0, extensionPointIndex - 1)).
				append(tapa.substring(extensionPointIndex)).toString();
	}
	
	/**
	 * Devuelve la descripcion de la edicion
	 */
	public String getDescripcion() {
		return descripcion;
	}
	
	/**
	 * Devuelve el nombre de la editorial
	 */
	public String getEditorial() {
		return editorial;
	}
	
	/**
	 * Devuelve el id de la editorial
	 */
	public int getEditorialId() {
		return editorialId;
	}

	/**
	 * Devuelve el precio
	 */
	public float getPrecio() {
		return precio;
	}
	
	//Setters
	
	/**
	 * Setea la lista local de secciones
	 */
	public void setSeccionList(List<LGSeccion> theSeccionList) {
		seccionList = theSeccionList;
	}
	
	/**
	 * Devuelve la lista de secciones
	 */
	public List<LGSeccion> getSeccionList() {
		return seccionList;
	}
	
	/**
	 * Devuelve lista de suscripciones
	 */
	public List<LGSuscripcion> getSuscripcionList() {
		return suscripcionList;
	}
	
	/**
	 * Setea la lista de suscripciones
	 * @param theSuscripcionList lista de suscripciones
	 */
	public void setSuscripcionList(List<LGSuscripcion> theSuscripcionList) {
		suscripcionList = theSuscripcionList;
	}
	
	/**
	 * Devuelve la categoria activa
	 */
	public LGCategoria getCategoriaFilter() {
		return categoriaFilter;
	}
	
	/**
	 * Devuelve el id del producto
	 */
	public int getProductoId() {
		return productoId;
	}

	/**
	 * Devuelve lista de ediciones anteriores
	 */
	public List<LGEdicion> getEdicionesAnterioresList() {
		return edicionAnterioresList;
	}

	public boolean hasAlreadyBeenBought() {
		return hasAlreadyBeenBought;
	}
	
	/**
	 * Devuelve flag que indica si se llego desde el catalogo
	 */
	public static boolean isComingFromCatalogo() {
		return getSharedInstance().comingFromCatalogo;
	}
	
	/**
	 * Setea la edicion seleccionada
	 * @param theEdicion edicion seleccionada
	 */
	public void setEdicionSelected(LGEdicion theEdicion) {
		edicionSelected = theEdicion;
	}
	
	/**
	 * Setea flag que indica si fue llamado desde el CatalogoActivity
	 * @param isComingFromCatalogo boolean de CatalogoActivity llama
	 */
	public static void setComingFromCatalogo(boolean isComingFromCatalogo) {
		getSharedInstance().comingFromCatalogo = isComingFromCatalogo;
	}
	
	//Overriden methods

	@Override
	public String getServiceName() {
		return serviceNameSelected;
	}

	@Override
	public boolean shouldDisplayLoadingDialog() {
		return shouldDisplayDialog;
	}

	@Override
	public void remoteRequestFinished(LGRemoteRequest theRequest, AttributeContainer theResultData) {
		SoapObject data = (SoapObject) theResultData;
		SoapObject wrapperObj = (SoapObject) data.getProperty(WRAPPER_TAG);
		// For this service only the presence of "Ediciones" matters; no list is parsed.
		if (serviceNameSelected.equals(GET_EDICION_BY_USER_ID_SERVICE)) {
			hasAlreadyBeenBought = wrapperObj.hasProperty("Ediciones");
		} else if (wrapperObj.getPropertyCount() > 0) {
			SoapObject edicionesObj = (SoapObject) wrapperObj.getProperty(0);
	
			if (serviceNameSelected.equals(GET_ALL_EDICIONES_ANTERIORES) ||
					serviceNameSelected.equals(GET_USER_EDICIONES_ANTERIORES) ||
					serviceNameSelected.equals(GET_COMPRAR_EDICIONES_ANTERIORES)) {
				setupEdicionesAnteriores(edicionesObj);
			} else {
				setupBibliotecaList(edicionesObj);
			}
		}
		// Restores the defaults after every response, so a no-dialog or update-DB request affects
		// only that one response.
		shouldDisplayDialog = true;
		shouldUpdateDB = false;
		notifyDelegateRequestFinished();
	}
	
	/**
	 * Setea la lista de Ediciones
	 * @param edicionesObj resultado del WS
	 */
	private void setupBibliotecaList(SoapObject edicionesObj) {
		edicionList = new ArrayList<LGEdicion>();
		for (int i = 0; i < edicionesObj.getPropertyCount(); i++) {
			SoapObject edicionAux = (SoapObject) edicionesObj.getProperty(i);
			// Entries without "nombre" are skipped.
			if (edicionAux.hasProperty("nombre")) {
				LGEdicion newEdicion = new LGEdicion(edicionAux);
				edicionList.add(newEdicion);
				//Inserto en DB si llamo a Biblioteca
				if (isBibliotecaDisplayed() && LGUser.getSharedInstance().isLoggedIn()) {
					newEdicion.insertOrUpdateEdicionInDB();
					newEdicion.edicionByUser = LGEdicionByUser.insertOrRetrieveEdicionInDB(newEdicion, LGUser.getSharedInstance());
				}
				if (shouldUpdateDB) {
					// With several entries the last valid one ends up selected.
					getSharedInstance().edicionSelected = newEdicion;
				}
			}
		}
	}
	
	/**
	 * Setea la lista de Ediciones anteriores
	 * @param edicionesObj resultado del WS
	 */
	private void setupEdicionesAnteriores(SoapObject edicionesObj) {
		edicionAnterioresList = new ArrayList<LGEdicion>();
		for (int i = 0; i < edicionesObj.getPropertyCount(); i++) {
			SoapObject edicionAux = (SoapObject) edicionesObj.getProperty(i);
			// Stops at the first child whose id does not start with "Edicion"; matching entries
			// after it are ignored.
			if (!edicionAux.getAttributeAsString("id").startsWith("Edicion")) {
				break;
			}
			edicionAnterioresList.add(new LGEdicion(edicionAux));
		}
	}

	/**
	 * Devuelve el Dao de LGEdicion
	 */
	protected static Dao<LGEdicion, Integer> getDao() throws SQLException, IOException {
		return LGOrmLiteManager.getDaoByClass(LGEdicion.class);
	}
	
	/**
	 * Indica si la edicion ya fue descargada
	 * - Check desde la base de datos
	 */
	public boolean isDownloaded() {
		if (edicionByUser == null) {
			// A null lookup is not cached, so the DB is queried again on the next call.
			edicionByUser = LGEdicionByUser.getEdicionByUser(getId(), LGUser.getSharedInstance().getUserId());
		}
		return edicionByUser != null && edicionByUser.isDownloaded();
	}
	
	/**
	 * Marca la edicion como descargada
	 */
	public void markAsDownloaded() {
		//Marco globalmente como descargada
		if (!isDownloaded()) {
			//Verifico si fue descargada desde una categoria
			int categoriaBeingViewedId = getSharedInstance().categoriaFilter == null ? 0 : getSharedInstance().categoriaFilter.getId();
			if (edicionByUser == null) {
				insertOrUpdateEdicionInDB();
				edicionByUser = LGEdicionByUser.insertOrRetrieveEdicionInDB(this, LGUser.getSharedInstance());
			}
			// The count of the category being viewed (0 when unfiltered) changes together with the
			// download flag.
			edicionByUser.markAsDownloaded(true, categoriaBeingViewedId);
			LGCategoria.increaseCantidadForId(categoriaBeingViewedId);
		}
	}
	
	/**
	 * Borra los archivos de la edicion y la marca como no descargada
	 */
	public void deleteFilesAndMarkAsNotDownloaded() {
		//Itero por todas las paginas y las borro
		LGEdicion edicionInfo = getEdiconById(getId());
		// The page count comes from the stored copy; if the edition is not in the DB no files are
		// deleted, but it is still marked as not downloaded.
		int totalPaginas = edicionInfo == null ? 0 : edicionInfo.getPaginas();
		// Pages are numbered from 1 and deletion stops at the first missing file, so pages after a
		// gap remain.
		for (int i = 1; i <= totalPaginas; i++) {
			String urlFile = LGStringUtils.getImagenLarge(getId(), getFechaPDFTimestamp(), i);
			if (KJFileCache.fileExists(urlFile, false)) {
				KJFileCache.deleteFile(urlFile);
			} else break;
		}
		//Marco globalmente como no descargada
		int categoriaBeingViewedId = getSharedInstance().categoriaFilter == null ? 0 : getSharedInstance().categoriaFilter.getId();
		// Relies on edicionByUser having been loaded, e.g. by isDownloaded() or by the Biblioteca
		// list.
		edicionByUser.markAsDownloaded(false, categoriaBeingViewedId);
		LGCategoria.decreaseCantidadForId(categoriaBeingViewedId);
	}
	
	/**
	 * Devuelve edicion segun id
	 * @param theId id de la edicion
	 * @return Edicion o null
	 */
	private LGEdicion getEdiconById(int theId) {
		try {
			return getDao().queryForId(theId);
		} catch (Exception e) {
			Log.e("QuameLix", "LGEdicion - getEdiconById", e);
			// DB errors surface as RuntimeException; null is returned only when the id is not
			// found.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Inserta edicion en la base de datos o la actualiza
	 */
	private void insertOrUpdateEdicionInDB() {
		try {
			LGEdicion edicionAux = getDao().queryForId(this.getId());
			if (edicionAux == null) {
				getDao().create(this);
			} else if (getSharedInstance().shouldUpdateDB) {
				getDao().update(this);
			}
		} catch (Exception e) {
			Log.e("QuameLix", "LGEdicion - insertEdicionInDB", e);
			// Rethrown, so a DB failure aborts parsing of the remaining list entries.
			throw new RuntimeException(e);
		}
	}
}
