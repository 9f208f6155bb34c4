/*
 * Turns one or more dragged source-table requests into DB extract squids by parsing the request
 * JSON into {ExtractSquid, SquidLink} pairs and dropping entries without an extract. It hands the
 * list to ExtractService under the caller's token, and then serialises that same list as the
 * reply. The new-extract path resets every extract id to 0 first, and the empty-extract path keeps
 * the ids as sent. Parse failures and empty input are answered with an empty list and
 * DESERIALIZATION_FAILED in out.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.entity.TableExtractSquid;
import com.alveza.datashire.entity.operation.ExtractSquidAndSquidLink;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.sprint7.service.squidflow.subservice.ExtractService;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * DB extract squids made by dragging source tables: onto the flow (new extracts) or onto an
 * existing empty extract. Each request is a list of {ExtractSquid, SquidLink}; the reply lists them
 * filled (ids, columns, reference columns, transformations).
 */
public class ExtractDBSquidService {

	static Logger logger = Logger.getLogger(ExtractDBSquidService.class);

	/**
	 * Handed to every ExtractService built here; key is only stored and returned by its getter.
	 */
	private String token;
	private String key;

	public ExtractDBSquidService(String token, String key) {
		this.token = token;
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public String getToken() {
		return token;
	}

	/** New extracts for source tables dropped on the flow. */
	public String drag2NewExtractSquid(String info, ReturnValue out) {
		// parse returns null when nothing could be read, and otherwise a list holding only entries
		// that carry an extract.
		List<ExtractSquidAndSquidLink> list = parse(info);
		// Covers unreadable JSON and a list whose entries all lacked an extract: the reply is an
		// empty list with DESERIALIZATION_FAILED.
		if (list == null || list.isEmpty()) {
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			return JsonUtil.toString(new ArrayList<ExtractSquidAndSquidLink>(), DSObjectType.EXTRACT, out);
		}
		for (ExtractSquidAndSquidLink vo : list) {
			if (vo.getExtractSquid() != null) {
				// Whatever id the client sent, each extract reaches ExtractService with id 0 on
				// this path.
				vo.getExtractSquid().setId(0);
			}
		}
		// The service works on the list objects in place, so the serialised reply below carries
		// whatever it filled in.
		new ExtractService(token).drag2ExtractSquid(list, out);
		return JsonUtil.toString(list, DSObjectType.EXTRACT, out);
	}

	/** Fills extracts that exist without a source table with the dropped table. */
	public String drag2EmptyExtractSquid(String info, ReturnValue out) {
		List<ExtractSquidAndSquidLink> list = parse(info);
		if (list == null || list.isEmpty()) {
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			return JsonUtil.toString(new ArrayList<ExtractSquidAndSquidLink>(), DSObjectType.EXTRACT, out);
		}
		// Unlike the new-extract path, the ids are kept, so the extracts that already exist are
		// the ones filled.
		new ExtractService(token).drag2ExtractSquid(list, out);
		return JsonUtil.toString(list, DSObjectType.EXTRACT, out);
	}

	/** Several table names dragged at once: one new extract each. */
	public String dragTableName2NewExtractSquid(String info, ReturnValue out) {
		// Shares the new-extract path unchanged, including the id reset.
		return drag2NewExtractSquid(info, out);
	}

	/** A JSON list of {ExtractSquid, SquidLink}, or a single one. */
	private List<ExtractSquidAndSquidLink> parse(String info) {
		List<ExtractSquidAndSquidLink> list = null;
		// A null request becomes an empty string, which then goes to the single-object branch.
		String text = info == null ? "" : info.trim();
		// A leading '[' after trimming selects list parsing; anything else is read as one object
		// and wrapped in a one-element list.
		if (text.startsWith("[")) {
			list = JsonUtil.toGsonList(text, ExtractSquidAndSquidLink.class);
		} else {
			ExtractSquidAndSquidLink one = JsonUtil.toGsonBean(text, ExtractSquidAndSquidLink.class);
			if (one != null) {
				list = new ArrayList<ExtractSquidAndSquidLink>();
				list.add(one);
			}
		}
		// Filters out null entries and entries without an ExtractSquid, so callers can dereference
		// getExtractSquid() without checks.
		if (list != null) {
			List<ExtractSquidAndSquidLink> valid = new ArrayList<ExtractSquidAndSquidLink>();
			for (ExtractSquidAndSquidLink vo : list) {
				if (vo != null && vo.getExtractSquid() != null) {
					valid.add(vo);
				}
			}
			list = valid;
		}
		return list;
	}
}
