/*
 * Opens a MongoDB database handle from either of two connection descriptions, using the legacy
 * Mongo client. A host written as "name:port" supplies its own port, and the separate port setting
 * is ignored; otherwise host and port come from their own fields. Each call creates a new client.
 */
package com.alveza.datashire.server.utils.utility;

import com.alveza.datashire.entity.NOSQLConnectionSquid;
import com.alveza.datashire.server.utils.entity.DBConnectionInfo;
import com.mongodb.DB;
import com.mongodb.Mongo;

public class NoSqlConnectionUtil {
	public static DB createMongoDBConnection(NOSQLConnectionSquid nosql){
		Mongo m = null;
		if(nosql.getHost().contains(":")){
			String host = nosql.getHost().split(":")[0];
			int port=Integer.parseInt(nosql.getHost().split(":")[1]);
			m = new Mongo(host, port);
		}else{
			m = new Mongo(nosql.getHost(), nosql.getPort());
		}
		DB d = m.getDB(nosql.getDb_name());
		return d;
	}
	
	public static DB createMongoDBConnection(DBConnectionInfo nosql){
		Mongo m = null;
		if(nosql.getHost().contains(":")){
			String host = nosql.getHost().split(":")[0];
			int port=Integer.parseInt(nosql.getHost().split(":")[1]);
			m = new Mongo(host, port);
		}else{
			m = new Mongo(nosql.getHost(), nosql.getPort());
		}
		DB d = m.getDB(nosql.getDbName());
		return d;
	}
}
