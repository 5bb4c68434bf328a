/*
 * Base for readable editions that are built from SOAP fields or loaded by ORMLite. It holds the
 * id, the upper-cased name, the date as epoch milliseconds and the page count. Subclasses share
 * the arithmetic that turns the page count into view items: one page per item in portrait, and in
 * landscape a single first page followed by pairs.
 */
package com.quamelix.visor.model;

import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.quamelix.visor.core.LGApplication;
import com.quamelix.visor.utils.LGDateUtils;
import com.quamelix.visor.utils.LGStringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public abstract class LGLecturaObject extends LGRemoteObject 
{
	public static final int ONE_PAGE_PER_ITEM = 1;
	public static final int TWO_PAGES_PER_ITEM = 2;
	public static final int DEFAULT_FIELD_VALUE = -1;
	
	/**
	 * Taken from the idEdicion property; also serves as the table's primary key.
	 */
	@DatabaseField(id=true)
	private int id;
	
	@DatabaseField
	private String nombre;
	
	@DatabaseField
	private long fecha;
	
	@DatabaseField
	private int paginas;
	
	//Constructor vacio para la clase y todas la extiendan
	public LGLecturaObject(){};
	
	protected LGLecturaObject(SoapObject theFields) 
	{	
		// Unlike the other fields, idEdicion is read without a presence check, so it must be
		// present and numeric.
		this.id = Integer.valueOf(theFields.getPropertyAsString("idEdicion"));
		this.nombre = getPropertyAsString(theFields, "nombre");
		if(this.nombre != null)
		{
			this.nombre = this.nombre.toUpperCase();
		}
		String paginasString = getPropertyAsString(theFields, "paginas");
		if(paginasString != null)
		{
			this.paginas = Integer.valueOf(paginasString);
		}
		String fechaString  = getPropertyAsString(theFields, "fecha");
		if(fechaString != null)
		{
			try 
			{
				// Expects a date-time with a numeric zone offset; if parsing fails, the error is
				// logged and fecha stays 0.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
				Date fechaDate = sdf.parse(fechaString);
				this.fecha = fechaDate.getTime();
			} 
			catch (ParseException e) 
			{
				Log.e("QuameLix","LGLecturaObject(SoapObject theFields) error en parseo de fecha."
						+ " edicionId: " + this.id);
			}
		}
	}
	
	public int getId()
	{
		return id;
	}
	public String getNombre()
	{
		return nombre;
	}
	public long getFechaLong() {
		return fecha;
	}

	public String getFechaPDFTimestamp()
	{
		return LGDateUtils.getFechaPDFTimestamp(getFecha());
	}

	public int getPaginas() {
		return paginas;
	}

	public List<Integer> getPaginaList() {
		//Creo la lista de paginas
		int nroPaginas = getPaginas();
		List<Integer> itemList = new ArrayList<Integer>();
		// Example: 3 pages give [1, 2, 3], and 0 pages give an empty list.
		for (int i=0;i<nroPaginas;i++) 
		{
			itemList.add(i+1);
		}
		return itemList;
	}
	public String getImagenTapaThumb(int thePageNumber)
	{
		return LGStringUtils.getImagenTapaThumb
				(getId(), getFechaPDFTimestamp(), thePageNumber);
	}
	public int getPagesPerItem() {
		// Landscape screens show two pages per item.
		return LGApplication.isScreenLandscapeOriented() ? TWO_PAGES_PER_ITEM : ONE_PAGE_PER_ITEM;
	}
	
	//Retorna el nro de items que va a mostrar la vista
	public int getItemsCount() 
	{
		int paginas;
		// In landscape the count is pages/2 + 1. For example, 5 pages give 3 items, 4 pages also
		// give 3 (1, 2-3, 4), and 0 pages give 1.
		if( getPagesPerItem() == ONE_PAGE_PER_ITEM )
		{
			paginas = getPaginas();
		}
		else
		{
			//La primera página va sola: 5 páginas son 1, 2-3 y 4-5.
			paginas = ((getPaginas() / 2) + 1);
		}
		return paginas;
	}

	protected Calendar getFecha()
	{
		// A date that never parsed stays 0, which is the epoch instant.
		return LGDateUtils.getCalendarFromLong(fecha);
	}
}
