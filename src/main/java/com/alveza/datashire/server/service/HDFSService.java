/*
 * Reads a file through HDFSAdapterImp and turns its content into column metadata for an extract
 * squid. The content comes either from delimited text or Office content
 * (getTXTOrOfficeFileContent) or from an XML schema file (getXMLFileContent). Both methods run in
 * a transaction that rolls back on any exception, and both validate their inputs and the file name
 * first. Empty reader output is treated as ERR_EXTRACT_SQUID_NO_DATA. Each method ends by handing
 * the columns to GetMeatDataService.addColumn and returns its map, while every failure is logged
 * and rethrown so the transaction boundary sees it.
 */
package com.alveza.datashire.server.service;

import cn.com.jsoft.jframe.utils.FileUtils;

import com.alveza.datashire.entity.DBSourceTable;
import com.alveza.datashire.entity.DocExtractSquid;
import com.alveza.datashire.entity.HdfsSquid;
import com.alveza.datashire.entity.SourceColumn;
import com.alveza.datashire.entity.XmlExtractSquid;
import com.alveza.datashire.server.dao.SourceColumnDao;
import com.alveza.datashire.server.dao.SourceTableDao;
import com.alveza.datashire.server.exception.ErrorMessageException;
import com.alveza.datashire.server.utils.fileSource.HDFSAdapterImp;
import com.alveza.datashire.server.utils.utility.DocExtractSquidUtil;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 文件源
 *
 */
@Service
public class HDFSService {

    private static final Logger logger = LoggerFactory.getLogger(HDFSService.class);

    /**
     * A single HDFSAdapterImp is created with the service and shared by all calls on this bean.
     */
    HDFSAdapterImp hdfsAdapterImp = new HDFSAdapterImp();

    @Autowired
    private GetMeatDataService getMeatDataService;
    @Autowired
    private SourceTableDao sourceTableDao;
    @Autowired
    private SourceColumnDao sourceColumnDao;

    /**
     * 获取meta data
     *
     * @param hdfsSquid
     * @param docExtractSquid
     * @param length
     * @return
     * @throws Exception
     */
    @Transactional(rollbackFor = Exception.class)
    public Map<String, Object> getTXTOrOfficeFileContent(HdfsSquid hdfsSquid,
                                                         DocExtractSquid docExtractSquid, int length) throws Exception {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        String result = null;
        try {
            // A length of 0 is rejected together with null squids; any other value, including a
            // negative one, passes on to the file reader unchanged.
            if (hdfsSquid == null || docExtractSquid == null || length == 0) {
                throw new ErrorMessageException(MessageCode.DESERIALIZATION_FAILED.value());
            }
            // The file name is the table name of the source table linked to the extract squid; a
            // missing table leaves it null, which fails the check below.
            DBSourceTable dbSourceTable = sourceTableDao.getDbSourceBySourceTableId(docExtractSquid.getSource_table_id());
            String fileName = null;
            if(dbSourceTable != null){
                fileName = dbSourceTable.getTable_name();
            }
            if (fileName == null || fileName.equals("")) {
                logger.debug(String.format("文件名称错误!"));
                throw new ErrorMessageException(MessageCode.ERR_FILENAME.value());
            }

            // Whatever getFileEx returns is looked up as a substring of the pipe-joined list, so a
            // value such as .pdf selects the Office reader and anything not found selects the text
            // reader.
            if (StringUtils.isNotEmpty(FileUtils.getFileEx(fileName)) && ".doc|.docx|.pdf|.xlsx|.xls".contains(FileUtils.getFileEx(fileName))) {
                // Office文件类型
                result = hdfsAdapterImp.getOfficeFileContent(hdfsSquid, fileName, length);
            } else {
                result = hdfsAdapterImp.getTXTFileContent(hdfsSquid, fileName, length);
            }
            if (result == null || result.equals("")) {
                logger.debug(String.format("元数据为空，或者解析失败!"));
                throw new ErrorMessageException(MessageCode.ERR_EXTRACT_SQUID_NO_DATA.value());
            }
            // 根据文件内容和提取squid的设置转化成list<list>列表
            List<List<String>> lists = DocExtractSquidUtil.getDocTableList(result, docExtractSquid);
            // 将list<list>组装成List<SourceColumn>
            List<SourceColumn> sourceColumnList = getMeatDataService.conversionColumn(lists,
                    docExtractSquid.getSource_table_id());
            // 添加列元数据并获取返回结果
            resultMap = getMeatDataService.addColumn(sourceColumnList, hdfsSquid.getId(),
                    docExtractSquid.getId());

            return resultMap;
        } catch (ErrorMessageException e) {
            e.printStackTrace();
            logger.debug(String.format("获取文件内容失败!"), e);
            throw new ErrorMessageException(e.getErrorCode());
        } catch (Exception e) {

            logger.error("--获取元数据失败--", e);
            e.printStackTrace();
            throw e;
        }

    }


    /**
     * 获取xml文件内容
     * @param hdfsSquid
     * @param xmlExtractSquid
     * @return
     * @throws Exception
     */
    @Transactional(rollbackFor = Exception.class)
    public Map<String, Object> getXMLFileContent(HdfsSquid hdfsSquid,
                                                 XmlExtractSquid xmlExtractSquid) throws Exception {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        try {
            if (hdfsSquid == null || xmlExtractSquid == null) {
                throw new ErrorMessageException(MessageCode.DESERIALIZATION_FAILED.value());
            }
            // For XML the file to read is the squid's XSD/DTD file, not the source table name.
            String fileName = xmlExtractSquid.getXsd_dtd_file();
            if (fileName == null || fileName.equals("")) {
                logger.debug(String.format("文件名错误"));
                throw new ErrorMessageException(MessageCode.ERR_FILENAME.value());
            }
            List<SourceColumn> sourceColumnLsit = hdfsAdapterImp.getXMLFileContent(hdfsSquid, xmlExtractSquid, fileName);
            if (sourceColumnLsit == null || sourceColumnLsit.size() == 0) {
                logger.debug(String.format("元数据为空，或者解析失败!"));
                throw new ErrorMessageException(MessageCode.ERR_EXTRACT_SQUID_NO_DATA.value());
            }
            // Existing columns of the source table are deleted before the new list is inserted, so
            // a rerun replaces rather than duplicates them. If a later step throws, the
            // transaction undoes the delete as well.
            sourceColumnDao.deleteSourceColumnByTableId(xmlExtractSquid.getSource_table_id());
            sourceColumnDao.insertSourceColumn(sourceColumnLsit);
            // addColumn receives the same list that was just inserted and produces the returned
            // map.
            resultMap = getMeatDataService.addColumn(sourceColumnLsit, hdfsSquid.getId(),
                    xmlExtractSquid.getId());

            return resultMap;
        } catch (Exception e) {

            logger.error("--获取元数据失败--", e);

            e.printStackTrace();
            throw e;
        }

    }

}
