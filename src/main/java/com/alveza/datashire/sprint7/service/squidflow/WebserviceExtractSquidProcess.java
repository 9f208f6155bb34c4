/*
 * Fetches a sample response from a configured HTTP or web service source and rebuilds the extract
 * squid's source columns from the element names in that response. Both public methods take the
 * same path: parse the extract squid from JSON, load its source table and parent squid, build the
 * request URL with createWadlUrl, and send the request. They then delete the old source and
 * extract columns, insert one NVARCHAR source column per returned name, and return the squid's
 * transformations, links, columns and source columns in a map. Failures roll back the session and
 * set a message code on the caller's ReturnValue.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.entity.DBSourceTable;
import com.alveza.datashire.entity.HttpExtractSquid;
import com.alveza.datashire.entity.HttpSquid;
import com.alveza.datashire.entity.SourceColumn;
import com.alveza.datashire.entity.ThirdPartyParams;
import com.alveza.datashire.entity.WebserviceExtractSquid;
import com.alveza.datashire.entity.WebserviceSquid;
import com.alveza.datashire.enumeration.datatype.SystemDatatype;
import com.alveza.datashire.sprint7.service.squidflow.subservice.ExtractService;
import com.alveza.datashire.sprint7.service.squidflow.subservice.ExtractServicesub;
import com.alveza.datashire.utility.HtmlToXmlUtil;
import com.alveza.datashire.utility.HttpUtil;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;
import com.alveza.datashire.utility.StringUtil;
import com.alveza.datashire.utility.WebServiceUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WebserviceExtractSquidProcess {

	static Logger logger = Logger.getLogger(SquidJoinProcess.class);
	/**
	 * Receives error codes set by createWadlUrl; getSourceDataByWebserviceExtractSquid points it
	 * at the caller's ReturnValue before building any URL.
	 */
	ReturnValue out = new ReturnValue();
	/**
	 * Passed on to TransformationService and to column creation for the extract squid.
	 */
	private String token;

	public WebserviceExtractSquidProcess(String token) {
		this.token = token;
	}

	/**
	 * Sends the HTTP extract squid's request, reads the top-level node names of the parsed
	 * document, and stores them as source columns. On any exception it returns an empty map and
	 * sets ERR_WEBSERVICE_CONNECTION.
	 */
	public Map<String, Object> getSourceDataByHttpExtractSquid(String info,
			ReturnValue out) {
		Map<String, Object> returnMap = new HashMap<String, Object>();
		IRelationalDataManager adapter = null;
		try {
			adapter = DataAdapterFactory.getDefaultDataManager();
			adapter.openSession();
			// 得到前台，需要获取内容的代理抽取squid信息
			HttpExtractSquid hes = JsonUtil
					.object2HashMap(info, HttpExtractSquid.class);
			// 根据代理抽取squid，得到dataTable
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", hes.getSource_table_id() + "");
			DBSourceTable dst = adapter.query2Object2(true, params,
					DBSourceTable.class);
			// 根据dataTable，得到httpSquid
			params.clear();
			params.put("id", dst.getSource_squid_id() + "");
			HttpSquid hs = adapter.query2Object2(true, params, HttpSquid.class);
			// 创建wadl服务的url地址。拼写参数
			String gang = "/";
			if ((dst.getUrl() != null && dst.getUrl().length() == 0)
					|| (dst.getUrl() != null && dst.getUrl().substring(0, 1)
							.equals("/")))
			{
				gang = "";
			}
			String url = createWadlUrl("http://" + hs.getHost() + ":"
					+ hs.getPort() + gang, dst.getUrl(),
					hes.getUrlParams(), false);
			// 创建参数。
			StringBuffer paramBuffre = new StringBuffer();
			// Content parameters are joined as a form-style body, e.g. a=1 and b=2 give a=1&b=2.
			if (hes.getContentParams() != null) {
				for (int i = 0; i < hes.getContentParams().size(); i++) {
					ThirdPartyParams tpp = hes.getContentParams().get(i);
					if (i != 0) {
						paramBuffre.append("&");
					}
					paramBuffre.append(tpp.getName()).append("=")
							.append(tpp.getVal());
				}
			}

			HtmlToXmlUtil htmlToXmlUtil = new HtmlToXmlUtil();
			Document document = htmlToXmlUtil.HTMLStringToDocument(url,
					paramBuffre.toString(), dst.getMethod(),
					"application/xml", out);
			// 取顶层节点名；若存在HTML节点，则改用其子节点名
			String[] returnNode = null;
			// One column name per child node of the document.
			if (document != null && document.getChildNodes() != null) {
				NodeList nodeList = document.getChildNodes();
				returnNode = new String[nodeList.getLength()];
				for (int i = 0; i < nodeList.getLength(); i++) {
					Node nodeItem = nodeList.item(i);
					// An HTML root node replaces all names gathered so far with the names of its
					// own children, and the loop stops there.
					if (nodeItem.getNodeName() != null
							&& ("HTML".equals(nodeItem.getNodeName()
									.toUpperCase()))) {
						returnNode = new String[nodeItem.getChildNodes()
								.getLength()];
						for (int j = 0; j < returnNode.length; j++) {
							returnNode[j] = nodeItem.getChildNodes().item(j)
									.getNodeName();
						}
						break;
					}
					returnNode[i] = nodeItem.getNodeName();
				}
			}

			List<SourceColumn> listSourceColumn = new ArrayList<SourceColumn>();
			TransformationService ts = new TransformationService(token);
			params.clear();
			params.put("source_table_id", dst.getId() + "");
			// Old source columns of this table and old extract columns are removed before
			// inserting, so repeated calls do not stack duplicate columns.
			adapter.delete(params, SourceColumn.class);
			ExtractServicesub.deleteAllColumnByWebServiceExtract(hes, adapter);

			for (String string : returnNode) {
				// Every returned name becomes an NVARCHAR column with length -1 and precision 0.
				SourceColumn sc = ts.initSourceColumn(SystemDatatype.NVARCHAR,
						-1, 0, string, true, false, false);
				sc.setSource_table_id(dst.getId());
				sc.setId(adapter.insert2(sc));
				listSourceColumn.add(sc);
			}
			ExtractServicesub.createColumnBySourceColumn(hes,
					listSourceColumn, adapter, token);
			ExtractService.setAllExtractSquidData(adapter, hes);
			returnMap.put("TransformationList", hes.getTransformations());
			returnMap.put("TransformationLinkList",
					hes.getTransformationLinks());
			returnMap.put("ColumnList", hes.getColumns());
			returnMap.put("ReferenceColumnList", hes.getSourceColumns());
		} catch (Exception e) {
			try {
				logger.error("createSquidJoin is error", e);
				// The session is rolled back so the deletes and inserts above are not kept after a
				// failure.
				adapter.rollback();
			} catch (SQLException e1) {
				logger.fatal("rollback err!", e1);
			}
			out.setMessageCode(MessageCode.ERR_WEBSERVICE_CONNECTION);
		} finally {
			// Runs on both success and failure, so the session opened above is always closed.
			adapter.closeSession();
		}
		return returnMap;
	}

	/**
	 * 得到代理抽取squid websevice获得的字段
	 */
	public Map<String, Object> getSourceDataByWebserviceExtractSquid(
			String info, ReturnValue out) {
		Map<String, Object> returnMap = new HashMap<String, Object>();
		// 得到数据库工具类。
		IRelationalDataManager adapter = null;
		// Lets createWadlUrl write its parameter error code straight to the caller's ReturnValue.
		this.out = out;
		// True while a parameter failure is possible, so the catch block keeps the specific code
		// instead of overwriting it with a connection error.
		boolean paramError = false;
		try {

			adapter = DataAdapterFactory.getDefaultDataManager();
			adapter.openSession();
			// 得到前台，需要获取内容的代理抽取squid信息
			WebserviceExtractSquid wes = JsonUtil
					.object2HashMap(info, WebserviceExtractSquid.class);
			// 根据代理抽取squid，得到dataTable
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", wes.getSource_table_id() + "");
			DBSourceTable dst = adapter.query2Object2(true, params,
					DBSourceTable.class);
			// 根据dataTable，得到webserviceSquid
			params.clear();
			params.put("id", dst.getSource_squid_id() + "");
			WebserviceSquid wss = adapter.query2Object2(true, params,
					WebserviceSquid.class);
			ExtractService.setDSFCS(adapter, wes);
			// 判断wadl服务restful
			if (wss.isIs_restful()) {
				// restful
				paramError = true;
				// For a restful service, the query part of the service address is dropped and URL
				// placeholders are filled in.
				String url = createWadlUrl(wss.getAddress(), dst.getUrl(), wes
						.getUrlParams(), true);
				paramError = false;
				// 创建参数。
				String param = null;
				StringBuffer paramBuffre = new StringBuffer();
				if (dst.getParams_xml() != null) {
					param = dst.getParams_xml();
				}
				if (wes.getContentParams() != null) {
					for (int i = 0; i < wes.getContentParams().size(); i++) {
						ThirdPartyParams tpp = wes.getContentParams().get(i);
						// A content parameter with an empty or null value aborts the whole call
						// with ERR_WEBSERVICE_PARAMS_NULL.
						if (tpp.getVal() == null || tpp.getVal().equals("")) {
							out.setMessageCode(MessageCode.ERR_WEBSERVICE_PARAMS_NULL);
							paramError = true;
							throw new Exception();
						}
						// A parameter whose name already appears in the table URL is removed from
						// the list, and i is stepped back so the next element, now shifted into
						// slot i, is not skipped.
						if (StringUtil.contains(dst.getUrl(), tpp.getName())) {
							wes.getContentParams().remove(i);
							i--;
							continue;
						}
						// With an XML body template, each @name; placeholder is replaced by the
						// value; otherwise the parameters are joined as name=value pairs.
						if (dst.getParams_xml() != null) {
							param = StringUtil.replace(param, "@"
									+ tpp.getName() + ";", tpp.getVal());
						} else {
							if (i != 0) {
								paramBuffre.append("&");
							}
							paramBuffre.append(tpp.getName()).append("=")
									.append(tpp.getVal());
						}

					}
				}
				// The joined pairs are used only when there is no XML template.
				if (param == null) {
					param = paramBuffre.toString();
				}

				String returnXml = HttpUtil.send(url, param, dst.getMethod(),
						"application/xml", out);
				// 取得返回的业务逻辑参数
				String[] returnNode = WebServiceUtil.getReturnParam(returnXml);

				List<SourceColumn> listSourceColumn = new ArrayList<SourceColumn>();
				TransformationService ts = new TransformationService(token);
				params.clear();
				params.put("source_table_id", dst.getId() + "");
				adapter.delete(params, SourceColumn.class);

				ExtractServicesub.deleteAllColumnByWebServiceExtract(wes,
						adapter);

				for (String string : returnNode) {
					SourceColumn sc = ts.initSourceColumn(
							SystemDatatype.NVARCHAR, -1, 0, string, true, false,
							false);
					sc.setSource_table_id(dst.getId());
					sc.setId(adapter.insert2(sc));
					listSourceColumn.add(sc);
				}
				ExtractServicesub.createColumnBySourceColumn(wes,
						listSourceColumn, adapter, token);
			} else {
				ExtractService.setAllExtractSquidData(adapter, wes);
			}

			ExtractService.setAllExtractSquidData(adapter, wes);
			returnMap.put("TransformationList", wes.getTransformations());
			returnMap.put("TransformationLinkList",
					wes.getTransformationLinks());
			returnMap.put("ColumnList", wes.getColumns());
			returnMap.put("ReferenceColumnList", wes.getSourceColumns());
		} catch (Exception e) {
			try {
				logger.error("createSquidJoin is error", e);
				adapter.rollback();
			} catch (SQLException e1) {
				logger.fatal("rollback err!", e1);
			}
			// A parameter error has already set its own message code, so the connection error is
			// set only for other failures.
			if (!paramError) {
				out.setMessageCode(MessageCode.ERR_WEBSERVICE_CONNECTION);
			}
		} finally {
			adapter.closeSession();
		}
		return returnMap;
	}

	private String createWadlUrl(String wadlAddress, String methodUrl,
			List<ThirdPartyParams> urlParams, boolean isRestful)
			throws Exception {
		if (wadlAddress == null || methodUrl == null) {
			return null;
		}

		String address = "";
		if (isRestful) {
			// Keeps only the part before the first question mark.
			address = StringUtil.split(wadlAddress, "?")[0];
		} else {
			address = wadlAddress;
		}
		if (urlParams != null) {
			for (ThirdPartyParams tpp : urlParams) {
				// A missing value becomes a single space, so the placeholder is still replaced.
				if (tpp.getVal() == null) {
					tpp.setVal(" ");
				}
				// Only value type 0 is allowed; any other type sets ERR_WEBSERVICE_PARAMS and
				// throws.
				if (tpp.getValue_type() != 0) {
					out.setMessageCode(MessageCode.ERR_WEBSERVICE_PARAMS);
					throw new Exception("变量类型不为值类型");
				}
				methodUrl = StringUtil.replace(methodUrl, "@" + tpp.getName()
						+ ";", tpp.getVal());
			}
		}
		address += methodUrl;
		return address;
	}

}
