/*
 * Reads sample content from files in a configured folder, either on the local machine or on a
 * remote host. Each public read method first decides where the file lives: a blank host or one
 * equal to the local IP means a local path built through inFolder; any other host goes through
 * RemoteFileAdapter. Text files and XML schemas are read as an SMB stream, while Office and PDF
 * files are first downloaded to a temporary folder. Text bytes flow into readBufStreamTxt, which
 * detects the charset and decodes one read. Office files go through readOffice, which may convert
 * spreadsheets to a temporary CSV and then reuse readBufStreamTxt, while XSD and DTD files are
 * parsed into nodes that become SourceColumn rows.
 */
package com.alveza.datashire.server.utils.fileSource;

import cn.com.jsoft.jframe.utils.CharsetDetector;
import cn.com.jsoft.jframe.utils.FileUtils;
import cn.com.jsoft.jframe.utils.fileParsers.OfficeFileParser;

import com.alveza.datashire.entity.FileFolderSquid;
import com.alveza.datashire.entity.SourceColumn;
import com.alveza.datashire.entity.XmlExtractSquid;
import com.alveza.datashire.enumeration.datatype.DbBaseDatatype;
import com.alveza.datashire.exception.SystemErrorException;
import com.alveza.datashire.server.utils.adapter.RemoteFileAdapter;
import com.alveza.datashire.server.utils.utility.ReadDTDUtils;
import com.alveza.datashire.server.utils.utility.ReadXSDUtils;
import com.alveza.datashire.utility.FileFolderUtils;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.OSUtils;
import com.alveza.datashire.utility.StringUtils;
import com.alveza.datashire.utility.XLS2CSV;
import com.alveza.datashire.utility.XLSX2CSV;
import com.alveza.datashire.utility.XMLNodeUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

import org.apache.commons.io.input.BOMInputStream;
import org.apache.pdfbox.pdfparser.PDFParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileFolderAdapterImpl implements FileSourceAdapter<FileFolderSquid> {
    private static final Logger LOGGER  = LoggerFactory.getLogger(FileFolderAdapterImpl.class);
    
    /**
     * Returns the start of a text file, decoded by readBufStreamTxt. The length argument only
     * bounds the buffer on the remote path; the local buffer is sized to the file's available byte
     * count. Any failure, including a null SMB file, is logged and rethrown wrapped with the
     * original cause.
     */
    @Override
    public String getTXTFileContent(FileFolderSquid fileSquid,String fileName,int length) throws Exception {
    	String returnStr = null;
    	String filePath = fileSquid.getFile_path();
    	SmbFile smbFile = null;
    	FileInputStream fileInputStream = null;
    	SmbFileInputStream smbInputStream = null;
    	BufferedInputStream bufferedStream = null;
		try {
			// A blank host or one equal to this machine's IP is treated as local, so the same
			// squid works when the folder sits on the server itself.
			if(StringUtils.isBlank(fileSquid.getHost()) || fileSquid.getHost().equals(OSUtils.getLocalIP())){
				// 本地文件处理
				File file = new File(inFolder(FileFolderUtils.replacePath(filePath) + "/", fileName));//打开文件
				fileInputStream = new FileInputStream(file);
				// An empty local file yields a size of zero, which BufferedInputStream rejects, so
				// that case ends in the wrapped read exception.
				bufferedStream = new BufferedInputStream(fileInputStream, fileInputStream.available());
			}else{
				// 远程文件处理
				String userName = fileSquid.getUser_name();
				String passWord = fileSquid.getPassword();
				String host = fileSquid.getHost();
				smbFile = RemoteFileAdapter.getSmbFile(host, userName, passWord, filePath,fileName);
				if (smbFile == null) {
					throw new Exception("连接服务器失败!");
				}
				smbInputStream = new SmbFileInputStream(smbFile);
				// BOMInputStream drops a leading byte-order mark so it is not decoded as text. The
				// buffer is the smaller of the file length and length, e.g. a 4000-byte file with
				// a limit of 1000 gives 1000.
				bufferedStream = new BufferedInputStream(new BOMInputStream(smbInputStream),smbFile.getContentLength() > length?length:smbFile.getContentLength());
			}
			returnStr = readBufStreamTxt(bufferedStream);
		} catch (Exception e) {
			e.printStackTrace();
			LOGGER.error("[getTXTFileContent===================================exception]",e);
			throw new Exception("文件读取异常",e);	
		}finally{
			if(bufferedStream !=null){
				bufferedStream.close();
			}
			if(smbInputStream!=null){
				smbInputStream.close();
			}
			if(fileInputStream!=null){
				fileInputStream.close();
			}
		}
		return returnStr;
    }
    
	/**
	 * 获取office文件内容
	 * @param fileSquid
	 * @param fileName
	 * @param length
	 * @return
	 * @throws Exception
	 */
	@Override
	public String getOfficeFileContent(FileFolderSquid fileSquid,String fileName,int length) throws Exception {
		String returnStr = null;
		String filePath = fileSquid.getFile_path();
		try {
			if(StringUtils.isBlank(fileSquid.getHost()) ||  fileSquid.getHost().equals(OSUtils.getLocalIP())){
				// 本地文件处理
				String path = inFolder(FileFolderUtils.replacePath(filePath) + "/", fileName);// 拼接路径
				// Mode 1 tells readOffice to keep the source file afterwards.
				returnStr = readOffice(path, fileName, 1,length);
			}else{
				// 远程文件处理：先下载到本地再读取
				String tempPath = RemoteFileAdapter.ftpDownload_Path;
				String path = inFolder(FileFolderUtils.replacePath(tempPath) + "/", fileName);// 拼接路径
				RemoteFileAdapter.downLoadFileByFileFolderConnectionSquid(fileSquid, fileName);
				returnStr = readOffice(path, fileName, 2,length);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LOGGER.error("[getTXTFileContent===================================exception]",e);
			// The cause is only logged here; callers receive a generic file-error code.
			throw new SystemErrorException(MessageCode.ERR_FILE, "读取文件异常");
		}
		return returnStr;
	}
    
	/**
	 * 获取XML文件内容
	 * (1)如果是dtd文件，返回字段
	 * （2） 如果是xsd文件，则返回字段
	 * @param fileSquid
	 * @param xmlExtractSquid
	 * @param fileName
	 * @return字段
	 * @throws Exception
	 */
	@Override
	public List<SourceColumn> getXMLFileContent(FileFolderSquid fileSquid,XmlExtractSquid xmlExtractSquid,String fileName) throws Exception {
		// Reads the schema file named by xsd_dtd_file from the squid's folder and turns the nodes
		// found under xsd_dtd_path into columns.
		String fileSquidPath = fileSquid.getFile_path();//契约路径
		String xsd_dtd_file = xmlExtractSquid.getXsd_dtd_file();//对应的dtd noode文件名
		String xsd_dtd_path = xmlExtractSquid.getXsd_dtd_path();//对应的dtd noode用于读取dtd节点的路径
		SmbFile smbFile = null;
		InputStream fileInputStream = null; //smb协议的流 和 本地的file stream
		SmbFileInputStream smbFileInputStream = null; //smb协议的流
		List<SourceColumn> tempList = null;
		SourceColumn sourceColumn = null;
		try {
			if(StringUtils.isBlank(fileSquid.getHost()) ||  fileSquid.getHost().equals(OSUtils.getLocalIP())){
				//本地文件处理
				String filePath = "";
				// A folder already ending in a backslash gets no extra slash, so "D:\" plus
				// "a.xsd" becomes "D:\a.xsd" rather than "D:\/a.xsd".
				if (fileSquidPath.endsWith("\\")) {
					filePath = inFolder(fileSquidPath, xsd_dtd_file);
				} else {
					filePath = inFolder(fileSquidPath + "/", xsd_dtd_file);
				}
				File file = new File(filePath);//打开文件
				fileInputStream = new FileInputStream(file);
			}else{
				// 远程文件处理
				String userName = fileSquid.getUser_name();
				String passWord = fileSquid.getPassword();
				String host = fileSquid.getHost();// 通过新建的对象获取服务器的ip地址
				smbFile = RemoteFileAdapter.getSmbFile(host, userName, passWord, fileSquidPath,xsd_dtd_file);
				if (smbFile == null) {
					throw new Exception("连接服务器失败!");
				}
				smbFileInputStream = new SmbFileInputStream(smbFile);
				fileInputStream = new BufferedInputStream(smbFileInputStream,smbFile.getContentLength());
			}
			List<XMLNodeUtils> xmlNodeList = null;//xml节点
			//类型是xsd文件
			if(xsd_dtd_file.endsWith(".xsd")){
				xmlNodeList = ReadXSDUtils.paserXSD(fileInputStream,xsd_dtd_path,null);
			}else if(xsd_dtd_file.endsWith(".dtd")){
				//类型是dtd文件
				xmlNodeList = ReadDTDUtils.parseDTD(fileInputStream,xsd_dtd_path,null);
			}
			XMLNodeUtils xsdNode = null;
			 tempList = new ArrayList<SourceColumn>();
			for(int j = 0;j<xmlNodeList.size();j++){
				xsdNode = xmlNodeList.get(j);
				sourceColumn = new SourceColumn();
				sourceColumn.setName(xsdNode.getName());
				sourceColumn.setData_type(xsdNode.getType());
				// For DECIMAL nodes the parsed length is stored as precision instead of length.
				if(xsdNode.getType() == DbBaseDatatype.DECIMAL.value()){
					sourceColumn.setPrecision(xsdNode.getLength());
				}else{
					sourceColumn.setLength(xsdNode.getLength());
				}
				sourceColumn.setSource_table_id(xmlExtractSquid.getSource_table_id());
				// relative_order is one-based and follows the parser's node order; every column is
				// marked nullable.
				sourceColumn.setRelative_order(j+1);
				sourceColumn.setNullable(true);
				tempList.add(sourceColumn);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		} finally {
			if (fileInputStream != null) {
				fileInputStream.close();
			}
			if(smbFileInputStream!=null){
				smbFileInputStream.close();
			}
		}
		return tempList;
	}
    
    /**
     * 拼接目录与文件名，并确认结果位于该目录之内
     */
    private static String inFolder(String folder, String name) throws IOException {
        // Both paths are canonicalized so "..", "." and symbolic links are resolved before the
        // prefix test, e.g. "/data/" plus "../etc/p" becomes "/etc/p" and is refused. A separator
        // is appended to the base so a folder "/data" does not accept "/data2/x". The returned
        // path is the plain joined string, not the canonical one.
        String base = new File(folder).getCanonicalPath();
        String path = folder + name;
        String target = new File(path).getCanonicalPath();
        if (!target.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
            throw new IOException("文件路径不在目录内: " + name);
        }
        return path;
    }

    /**
     * 读取缓冲流中的文本内容(按探测到的编码解码)
	 * @param bufferedStream
	 * @return
	 * @throws Exception
	 */
	public String readBufStreamTxt(BufferedInputStream bufferedStream) throws Exception {
		 // Results go into a StringBuffer, but only one chunk is ever appended.
		 StringBuffer returnStr = new StringBuffer();
		try {
				CharsetDetector charsetDetector = new CharsetDetector();
				// The charset is detected from the stream before reading, and that name is then
				// used to decode the bytes read below.
				String charSet = charsetDetector.detect(bufferedStream, 200);//从文件头部探测编码
				byte[] bytes = null;
				// The array is sized from available(), which counts bytes already buffered plus
				// what the underlying stream reports as readable without blocking.
				int len = bufferedStream.available();
				bytes = new byte[len];
				// 只读取一次
				boolean flag = true;
				int n;
				while ((n = bufferedStream.read(bytes)) != -1) {
					if(!flag){
						break;
					}
					String str = new String(bytes, 0, n, charSet);
					returnStr.append(str);
					flag = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The original exception is printed but not chained; callers see only the fixed
				// message.
				throw new Exception("读取文件异常!");
			}
			return returnStr.toString();
	}
	
	/**
	 * 读取office文件
	 * @param del 为2时读取后删除该路径下的文件
	 * @throws Exception 
	 */
	public String readOffice(String path, String fileName, int del,int length) throws Exception {
		String returnStr = null;
		FileInputStream stream = null;
		BufferedInputStream bufferStream = null;
		FileOutputStream outStream =null;
		// Only the part after the last "/" is used for the extension tests.
		fileName = fileName.substring(fileName.lastIndexOf("/")+1, fileName.length());
		String csvPath = "";
		try {
			// Extensions are matched with contains against a literal, so ".doc" and ".docx" both
			// pass the first test. ".xlsx" is not a substring of ".xls", so it falls through to
			// its own branch, and a file with any other extension returns null.
			if(StringUtils.isNotBlank(FileUtils.getFileEx(fileName)) && ".doc|.docx".contains(FileUtils.getFileEx(fileName)) ){
				//doc  docx 文件的解析
				OfficeFileParser officeFileParser = new OfficeFileParser();
				File file = new File(path);
				returnStr = officeFileParser.getStringContent(file);
			}else if(StringUtils.isNotBlank(FileUtils.getFileEx(fileName)) && ".xls".contains(FileUtils.getFileEx(fileName))){
				//xls文件的解析
				//将xls文件转换成csv文件
				csvPath = path.substring(0,path.indexOf(".xls"))+".csv";
				XLS2CSV xls2csv = new XLS2CSV(path,csvPath);
				//执行转换动作
				xls2csv.process();
				//按file 转换成流  接受数据
				stream = new FileInputStream(csvPath);
				if(null == stream) throw new Exception("该路径下无该文件,或者文件类型不支持");
				// As in the text path, the buffer is the smaller of the CSV size and length, and
				// readBufStreamTxt does the decoding.
				bufferStream = new BufferedInputStream(stream, stream.available()  > length?length:stream.available());
				returnStr = readBufStreamTxt(bufferStream);
			}else if(StringUtils.isNotBlank(FileUtils.getFileEx(fileName)) && ".xlsx".contains(FileUtils.getFileEx(fileName))){
				//	excel 2007 的导入
				csvPath = path.substring(0,path.indexOf(".xlsx"))+".csv";
				// The workbook is opened read-only and streamed into a UTF-8 CSV, which is flushed
				// and closed before it is reopened for reading.
				OPCPackage p = OPCPackage.open(path, PackageAccess.READ);
				File file = new File(csvPath);
				if(!file.exists()){
					file.createNewFile();
				}
				outStream = new FileOutputStream(file);
				PrintStream out = new PrintStream(outStream,false,"utf-8");
				XLSX2CSV xlsx2csv = new XLSX2CSV(p, out, 10);
				xlsx2csv.process();
				p.close();
				out.flush();
				out.close();
		    	stream = new FileInputStream(file);
		    	if(null == stream) throw new Exception("该路径下无该文件,或者文件类型不支持");
		    	bufferStream = new BufferedInputStream(stream, stream.available()  > length?length:stream.available());
				returnStr = readBufStreamTxt(bufferStream);
			}else if(StringUtils.isNotBlank(FileUtils.getFileEx(fileName)) && ".pdf".contains(FileUtils.getFileEx(fileName))){
		    	//pdf 文件的解析
		    	stream = new FileInputStream(path);
		    	PDFParser parser=new PDFParser(stream); 
		        parser.parse();
		        PDDocument document=parser.getPDDocument();
		        try {
					PDFTextStripper stripper=new PDFTextStripper();
					// Sorting by position emits text in page layout order rather than
					// content-stream order.
					stripper.setSortByPosition(true); 
			        returnStr=stripper.getText(document);
		        } finally {
		        	// The inner finally closes the document even when text extraction fails.
		        	document.close();
		        }
		    }
			
		} catch (Exception e) {
			e.printStackTrace();
			LOGGER.error("[readSharedTxt===================================exception]",e);
			throw new SystemErrorException(MessageCode.ERR_FILE, "读取文件异常");
		} finally {
			if(bufferStream !=null){
				bufferStream.close();
			}
			if(stream !=null){
				stream.close();
			}
			if(outStream !=null){
				outStream.close();
			}
			//csv文件删除掉
			if(csvPath !=""){
				RemoteFileAdapter.deleteFile(csvPath);
			}
			// 该路径下的文件需要删除掉
			if (del == 2) {
				boolean delFlag = RemoteFileAdapter.deleteFile(path);
				if(!delFlag){
					LOGGER.error("下载到本地的远程文件没有删除成功,请手动清理");
				}
			}
		}
		return returnStr;
	}
	
    public static void main(String[] args){
    	FileFolderSquid localFolderSquid = new FileFolderSquid();
    	localFolderSquid.setHost("");
    	localFolderSquid.setPassword("<password>");
    	localFolderSquid.setUser_name("administrator");
    	localFolderSquid.setFile_path("D:\\");
    	
    	FileFolderSquid fileFolderSquid = new FileFolderSquid();
    	fileFolderSquid.setHost("192.168.137.1");
    	fileFolderSquid.setPassword("<password>");
    	fileFolderSquid.setUser_name("administrator");
    	fileFolderSquid.setFile_path("/Trans/TestData");
    	
    	XmlExtractSquid  xmlExtractSquid = new XmlExtractSquid();
    	xmlExtractSquid.setXsd_dtd_file("Demo.xsd");
    	xmlExtractSquid.setXsd_dtd_path("/Demo/Categories");
    }
}
