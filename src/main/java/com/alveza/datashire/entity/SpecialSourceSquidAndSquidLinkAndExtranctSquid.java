/*
 * Groups a DBSourceSquid, a TableExtractSquid and a SquidLink into one holder so the three travel
 * together; each field is read and written directly and stays null until set.
 */
package com.alveza.datashire.entity;

public class SpecialSourceSquidAndSquidLinkAndExtranctSquid {
	private DBSourceSquid dbSourceSquid;
	private TableExtractSquid extractSquid;
	private SquidLink squidLink;

	public DBSourceSquid getDbSourceSquid() {
		return dbSourceSquid;
	}

	public void setDbSourceSquid(DBSourceSquid dbSourceSquid) {
		this.dbSourceSquid = dbSourceSquid;
	}

	public TableExtractSquid getExtractSquid() {
		return extractSquid;
	}

	public void setExtractSquid(TableExtractSquid extractSquid) {
		this.extractSquid = extractSquid;
	}

	public SquidLink getSquidLink() {
		return squidLink;
	}

	public void setSquidLink(SquidLink squidLink) {
		this.squidLink = squidLink;
	}
}
