/*
 * Connects to HBase through a ZooKeeper quorum built from a connection squid's url, then scans a
 * table to learn which family and qualifier pairs it holds. getConfiguration turns the url into
 * client settings. getHbaseColumnAndColumnFamilyNames opens a connection with those settings and
 * stops after a fixed number of raw cells. It returns the first cell seen for each
 * family.qualifier name, and every opened resource is closed by try-with-resources.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.entity.HBaseConnectionSquid;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.Cell;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.ConnectionFactory;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.client.Table;
import org.apache.log4j.Logger;

/**
 * Reads HBase metadata through hbase-client: the distinct family/qualifier cells of a table's first
 * rows.
 */
public class HbaseService {

	static Logger logger = Logger.getLogger(HbaseService.class);

	/**
	 * Client settings from the connection squid's url, "host[:port][,host...]" of the ZooKeeper
	 * quorum (port 2181 when none is given).
	 */
	public Configuration getConfiguration(HBaseConnectionSquid squid) {
		Configuration conf = HBaseConfiguration.create();
		String url = squid.getUrl() == null ? "" : squid.getUrl().trim();
		StringBuilder quorum = new StringBuilder();
		// Only one port is kept for the whole quorum: the last host that names a port sets it. For
		// example, "zk1:2182,zk2" gives quorum "zk1,zk2" and port 2182.
		String port = "2181";
		for (String host : url.split(",")) {
			host = host.trim();
			// Empty entries from doubled or trailing commas are skipped, so "a,,b," gives "a,b".
			if (host.length() == 0) {
				continue;
			}
			int i = host.lastIndexOf(':');
			// i > 0 requires a host before the colon; an entry such as ":2182" is kept whole as a
			// host name.
			if (i > 0) {
				port = host.substring(i + 1);
				host = host.substring(0, i);
			}
			if (quorum.length() > 0) {
				quorum.append(',');
			}
			quorum.append(host);
		}
		conf.set("hbase.zookeeper.quorum", quorum.toString());
		conf.set("hbase.zookeeper.property.clientPort", port);
		// Limits client retries to 3.
		conf.set("hbase.client.retries.number", "3");
		return conf;
	}

	/**
	 * Scans at most maxCells cells of the table and returns one cell per distinct
	 * family:qualifier, in the order met.
	 */
	public List<Cell> getHbaseColumnAndColumnFamilyNames(int maxCells, HBaseConnectionSquid squid, String tableName) throws IOException {
		List<Cell> cells = new ArrayList<Cell>();
		List<String> names = new ArrayList<String>();
		int read = 0;
		try (Connection connection = ConnectionFactory.createConnection(getConfiguration(squid));
				Table table = connection.getTable(TableName.valueOf(tableName))) {
			Scan scan = new Scan();
			// Asks the scanner to fetch up to maxCells rows per round trip.
			scan.setCaching(maxCells);
			try (ResultScanner scanner = table.getScanner(scan)) {
				for (Result result : scanner) {
					for (Cell cell : result.rawCells()) {
						// Counts every raw cell, duplicates included, so at most maxCells cells
						// are examined; with maxCells 0 the first cell ends the scan and the list
						// is empty.
						if (read++ >= maxCells) {
							// Returning here leaves the try-with-resources blocks, which closes
							// the scanner, the table and the connection.
							return cells;
						}
						// Builds the key "family.qualifier" by decoding both byte ranges as UTF-8.
						String name = new String(cell.getFamilyArray(), cell.getFamilyOffset(), cell.getFamilyLength(), "UTF-8")
								+ "." + new String(cell.getQualifierArray(), cell.getQualifierOffset(), cell.getQualifierLength(), "UTF-8");
						// Linear lookup keeps the first cell of each name and preserves scan
						// order; cost grows with the number of distinct names.
						if (!names.contains(name)) {
							names.add(name);
							cells.add(cell);
						}
					}
				}
			}
		}
		return cells;
	}
}
