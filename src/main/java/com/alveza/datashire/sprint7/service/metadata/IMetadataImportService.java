package com.alveza.datashire.sprint7.service.metadata;

import com.alveza.datashire.entity.FileInfo;
import com.alveza.datashire.entity.MetadataNode;
import com.alveza.datashire.entity.SourceTable;
import com.alveza.datashire.entity.operation.SquidDataSet;

import java.util.List;

/**
 * Browsing and previewing the sources that metadata catalogue nodes point at: databases (Type 1
 * connection, 2 table), local or shared folders (Type 6) and FTP folders (Type 7).
 */
public interface IMetadataImportService {

    /** Tables of the database a connection node points at (not stored). */
    List<SourceTable> browseConnectionNode(MetadataNode node) throws Exception;

    /** The first rows of the node's table. */
    SquidDataSet getConnectionNodeData(MetadataNode node) throws Exception;

    /** Files under the folder a local-file node points at. */
    List<FileInfo> browseFileNode(MetadataNode node) throws Exception;

    /** Text of the file a local-file node points at. */
    String getFileNodeData(MetadataNode node) throws Exception;

    /** Files under the folder an FTP node points at. */
    List<FileInfo> browseftpFileNode(MetadataNode node) throws Exception;

    /** Text of the file an FTP node points at. */
    String getFtpFileContent(MetadataNode node) throws Exception;
}
