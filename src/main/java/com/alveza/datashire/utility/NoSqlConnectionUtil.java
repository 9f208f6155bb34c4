/*
 * Opens MongoDB database handles from two kinds of connection settings, parsing host and port the
 * same way for each. A host written as host:port overrides the separate port field; otherwise the
 * stored port is used. Each call creates a new client and returns only the DB handle.
 */
package com.alveza.datashire.utility;

import com.alveza.datashire.entity.DBConnectionInfo;
import com.alveza.datashire.entity.NOSQLConnectionSquid;
import com.mongodb.DB;
import com.mongodb.Mongo;
import com.mongodb.MongoClient;

public class NoSqlConnectionUtil {
	public static DB createMongoDBConnection(NOSQLConnectionSquid nosql) {
		Mongo mongo = null;
		if(nosql.getHost().contains(":"))
		{
			// For "db1:27018" the client connects to db1 on port 27018. A port part that is not
			// numeric makes parseInt throw NumberFormatException.
			String host = nosql.getHost().split(":")[0];
			int port = Integer.parseInt(nosql.getHost().split(":")[1]);
			mongo = new MongoClient(host,port);
		}else
		{
			mongo = new MongoClient(nosql.getHost(),nosql.getPort());
		}
		DB db  =  mongo.getDB(nosql.getDb_name());
		return db;
	}
	
	/**
	 * Uses the same host:port rule as above, but reads DBConnectionInfo and its getDbName.
	 */
	public static DB createMongoDBConnection(DBConnectionInfo nosql) {
		Mongo mongo = null;
		if(nosql.getHost().contains(":"))
		{
			String host = nosql.getHost().split(":")[0];
			int port = Integer.parseInt(nosql.getHost().split(":")[1]);
			mongo = new MongoClient(host,port);
		}else
		{
			mongo = new MongoClient(nosql.getHost(),nosql.getPort());
		}
		DB db  =  mongo.getDB(nosql.getDbName());
		return db;
	}
}
