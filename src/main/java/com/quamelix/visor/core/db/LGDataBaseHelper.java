/*
 * Opens the app's SQLite database and, when the file is first made, creates one table for each
 * listed entity through OrmLite. initDataBase opens and closes the database once, so that this
 * creation happens before any other use.
 */
package com.quamelix.visor.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quamelix.visor.model.LGCategoria;
import com.quamelix.visor.model.LGEdicion;
import com.quamelix.visor.model.LGEdicionByUser;
import com.quamelix.visor.model.LGPromocion;
import com.quamelix.visor.model.LGSeccion;
import com.quamelix.visor.model.LGSuscripcion;
import com.quamelix.visor.model.LGUser;

import java.sql.SQLException;

/**
 * The app's database. Its tables are created from the entities' OrmLite annotations the first
 * time it is opened.
 */
public class LGDataBaseHelper extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "visor.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * onCreate creates the tables in this order, and only when the database does not exist yet;
	 * with onUpgrade empty, an entity added here gets its table only on a fresh database.
	 */
	private static final Class<?>[] ENTITIES = { LGUser.class, LGEdicion.class, LGSeccion.class, LGCategoria.class,
			LGEdicionByUser.class, LGSuscripcion.class, LGPromocion.class };

	public LGDataBaseHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Opens the database once, so its tables exist before the first request.
	 */
	public static void initDataBase(Context context)
	{
		LGDataBaseHelper helper = new LGDataBaseHelper(context);
		// Getting the writable database is what calls onCreate when the file is missing; the
		// helper is closed right after.
		helper.getWritableDatabase();
		helper.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		ConnectionSource connectionSource = new AndroidConnectionSource(db);
		try
		{
			for (Class<?> entity : ENTITIES)
			{
				TableUtils.createTable(connectionSource, entity);
			}
		}
		catch (SQLException e)
		{
			// onCreate cannot throw the checked SQLException, so the error is wrapped and the open
			// call that started it fails.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
}
