/*
 * Hands out ORMLite DAOs for entity classes, building each at most once and then reusing it from a
 * static map keyed by class. getDaoByClass checks that map and, on a miss, falls back to
 * createDaoFromClass. That method asks DaoManager for a DAO over the single connection source and
 * stores the result in the map. The connection source and the map are both created on first use
 * and then shared by every caller for the rest of the process.
 */
package com.quamelix.visor.core.db;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.quamelix.visor.core.LGApplication;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class LGOrmLiteManager {
	
	private static Map<Class, Dao> daosByClass; 
	private static ConnectionSource connectionSource;
	
	private static Dao createDaoFromClass(Class aClass) throws SQLException, IOException {
		Dao dao = DaoManager.createDao(LGOrmLiteManager.getConnectionSource(), aClass);
		// Save the new dao into the daosByClass to improve performance
		LGOrmLiteManager.getDaosByClass().put(aClass, dao);
		
		return dao;
	}
	
	private static ConnectionSource getConnectionSource() throws IOException {
		
		// Built once on first request, from a helper opened through getReadableDatabase before it
		// is wrapped.
		if (LGOrmLiteManager.connectionSource == null) {
			
			LGDataBaseHelper helper = new LGDataBaseHelper(LGApplication.getAppContext());
			helper.getReadableDatabase();
            
			LGOrmLiteManager.connectionSource = new AndroidConnectionSource(helper);
		}
		
		return LGOrmLiteManager.connectionSource;
	}
	
	private static void setDaosByClass(Map<Class, Dao> daos) {
		LGOrmLiteManager.daosByClass = daos;
	}
	
	private static Map<Class, Dao> getDaosByClass() {
		
		if (LGOrmLiteManager.daosByClass == null) {
			LGOrmLiteManager.setDaosByClass(new HashMap<Class, Dao>());
		}
		
		return LGOrmLiteManager.daosByClass;
	}

	public static Dao getDaoByClass(Class classType) throws SQLException, IOException {
		// First try to get the Dao from the cache
		Dao dao = LGOrmLiteManager.getDaosByClass().get(classType);
		
		// A miss means no DAO exists yet for this class; the new one is cached, so later calls for
		// the same class get that same instance.
		if (dao == null) {
			// If is no in the cache it means is not create yet, create it
			dao = LGOrmLiteManager.createDaoFromClass(classType);
		}
		
		return dao;
	}
}
