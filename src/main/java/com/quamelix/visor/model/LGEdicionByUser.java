/*
 * Maps the edicion_x_user table, which records for each user and edition whether the edition was
 * downloaded and under which category. Rows are created by insertOrRetrieveEdicionInDB and looked
 * up by the edicion/user pair. markAsDownloaded reports a download to a SOAP service and then
 * rewrites the row with raw SQL. retrieveEdicionesDownloadedBy uses the flagged rows as a subquery
 * for a paged LGEdicion query.
 */
package com.quamelix.visor.model;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;
import com.quamelix.visor.core.db.LGOrmLiteManager;
import com.quamelix.visor.net.LGRemoteRequest;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

@DatabaseTable(tableName="edicion_x_user")
public class LGEdicionByUser
{

	/**
	 * No id field is declared, so lookups and the raw update are keyed on the edicion_id and
	 * user_id pair.
	 */
	@DatabaseField(foreign=true, columnName="edicion_id")
	private LGEdicion edicion;
	
	/**
	 * Set to 1 when downloaded and 0 otherwise, as written by markAsDownloaded.
	 */
	@DatabaseField(columnName="is_downloaded")
	private int isDownloaded;
	
	@DatabaseField(foreign=true, columnName="user_id")
	private LGUser user;
	
	/**
	 * Stays 0 until markAsDownloaded stores a category; retrieveEdicionesDownloadedBy treats a
	 * filter of 0 as all categories.
	 */
	@DatabaseField(columnName="categoria_id")
	private int categoriaId;
	
	public boolean isDownloaded()
	{
		// Re-reads the row on every call, so updates made through other instances are seen; the
		// fetched flag is then cached in this object.
		LGEdicionByUser checkEdicion = getEdicionByUser(edicion.getId(), user.getUserId());
		isDownloaded = checkEdicion.isDownloaded;
		return isDownloaded > 0;
	}
	
	protected void setIsDownloaded(int isDownloaded)
	{
		this.isDownloaded = isDownloaded;
	}
	
	
	private static Dao<LGEdicionByUser, Integer> getDao()
			throws SQLException, IOException
	{
		return LGOrmLiteManager.getDaoByClass(LGEdicionByUser.class);
	}
	
	public static LGEdicionByUser getEdicionByUser(int theEdicionId, int theUserId)
	{
		try 
		{
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("edicion_id", theEdicionId);
			params.put("user_id", theUserId);
			List<LGEdicionByUser> edicionesByUser = getDao().queryForFieldValues(params);
			// Only the first match is returned, and null means no row exists for the pair.
			return (edicionesByUser != null && edicionesByUser.size() > 0) ? edicionesByUser.get(0) : null;
		}
		catch (Exception e)
		{
			Log.e("QuameLix", "LGEdicionByUser - isDownloaded", e);
			throw new RuntimeException(e);
		}
	}
	
	public static LGEdicionByUser insertOrRetrieveEdicionInDB(LGEdicion theEdicion, LGUser theUser)
	{
		try
		{
			// An existing row is reused, so repeated calls do not add a second row for the same
			// pair.
			LGEdicionByUser newEdicionByUser = getEdicionByUser(theEdicion.getId(), theUser.getUserId());
			if(newEdicionByUser == null){
				newEdicionByUser = new LGEdicionByUser();
				newEdicionByUser.edicion = theEdicion;
				newEdicionByUser.user = theUser;
			
				// A new row starts with is_downloaded 0 and categoria_id 0, the int defaults.
				getDao().create(newEdicionByUser);
			}
			return newEdicionByUser;
		}
		catch (Exception e)
		{
			Log.e("QuameLix", "LGEdicionByUser - insertEdicionInDB", e);
			throw new RuntimeException(e);
		}
	}

	public void markAsDownloaded(boolean theDownloaded, int theCategoriaId)
	{
		try
		{
			categoriaId = theCategoriaId;
			int downloadedFlag = theDownloaded ? 1 : 0;
			// The server is told only about downloads, and before the local write. A timeout is
			// only logged, so the row is still updated; parser or I/O failures abort the method
			// before the update.
			if(theDownloaded){
				markAsDownloadedOnServer();
			}
			// Example: marking edition 12 for user 7 in category 3 sets is_downloaded 1 and
			// categoria_id 3 on that pair's row.
			getDao().updateRaw(String.format("UPDATE edicion_x_user " +
	                "SET is_downloaded = %1$d, " +
	                "categoria_id = %2$d " +
	                "WHERE edicion_id = %3$d and user_id = %4$d", 
	                downloadedFlag,
	                theCategoriaId,
	                edicion.getId(),
	                user.getUserId()));
		}
		catch (Exception e)
		{
			Log.e("QuameLix", "LGEdicionByUser - markAsDownloaded", e);
			throw new RuntimeException(e);
		}
	}
	
	public static List<LGEdicion> retrieveEdicionesDownloadedBy(int theUserId, int thePageNumber, int theCategoriaId)
	{
		List<LGEdicion> ediciones = null;
		try
		{
			QueryBuilder<LGEdicionByUser, Integer> queryBuilder = getDao().queryBuilder();
			
			// The inner query returns only edition ids, which feed the IN clause below.
			queryBuilder.selectColumns("edicion_id");
			
			Where<LGEdicionByUser, Integer> whereObj = queryBuilder.where();
			whereObj.eq("user_id", theUserId);
			whereObj.and();
			whereObj.eq("is_downloaded", 1);
			
			if(theCategoriaId != 0){
				whereObj.and();
				whereObj.eq("categoria_id", theCategoriaId);
			}
			
			//QueryBuilder para la clase principal
			QueryBuilder<LGEdicion, Integer> edicionQB = LGEdicion.getDao().queryBuilder();
			
			edicionQB.where().in("id", queryBuilder);
			// Pages hold 25 rows and start at 0: page 0 takes the first 25, and page 2 skips 50
			// and takes rows 51 to 75.
			if(thePageNumber > 0)
			{
	        	edicionQB.offset(thePageNumber * 25);
	        }
			edicionQB.limit(25);
			// Newest first by fecha.
			edicionQB.orderBy("fecha", false);
			ediciones = edicionQB.query();
		}
		catch (Exception e)
		{
			// Unlike the other methods, errors are only logged here, so callers get null instead
			// of an exception.
			Log.e("QuameLix", "LGEdicionByUser - retrieveEdicionesDownloadedBy", e);
		}
		return ediciones;
	}
	private void markAsDownloadedOnServer() 
	{
		// Builds a SOAP 1.1 request with .NET-style encoding that carries the edition and user
		// ids.
		SoapObject request = new SoapObject(LGRemoteRequest.NAMESPACE, "insertar_movimiento_android ");
		request.addProperty("idedicion", edicion.getId());
		request.addProperty("idusuario", user.getUserId());
		SoapSerializationEnvelope envelope =
				new SoapSerializationEnvelope(SoapSerializationEnvelope.VER110);
		envelope.setOutputSoapObject(request);
		envelope.dotNet = true;
		HttpTransportSE transport = new HttpTransportSE(LGRemoteRequest.URL);
        try
        {
        	Log.i(LGRemoteRequest.class.getName(), "comenzando la llamada al server. Action: ");
        	transport.call(LGRemoteRequest.NAMESPACE + "insertar_movimiento_android", envelope);
        	// The response is read but not used; only whether the call succeeds matters.
        	envelope.getResponse();
        }
        catch (SocketTimeoutException e)
        {
        	// A timeout is swallowed, so the caller goes on with the local update.
        	Log.e("QuameLix", "LGRemoteRequest - doInBackground", e);
        }
        catch (XmlPullParserException e)
        {
        	Log.e("QuameLix", "LGRemoteRequest - doInBackground", e);
	        throw new RuntimeException(e);
        }
        catch (IOException e)
        {
        	Log.e("QuameLix", "LGRemoteRequest - doInBackground", e);
	        throw new RuntimeException(e);
        }
	}
}
