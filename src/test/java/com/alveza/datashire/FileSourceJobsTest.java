/*
 * Runs folder, FTP and HDFS source squids through create, update, connect and preview over a
 * logged-in FrameClient, against files written once into a class-wide temporary folder. runSource
 * drives the four commands for one source type. It checks that the three seeded files are listed
 * and that each preview contains a known piece of its content; the command codes differ per type
 * and are passed in. The HDFS test also takes the stored id of data.csv and calls the HDFSService
 * extract helpers directly from the application context. Other tests cover XSD field parsing
 * through ReadXSDUtils, previews of xls, docx and pdf files, and refused paths.
 */
package com.alveza.datashire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alveza.datashire.entity.DocExtractSquid;
import com.alveza.datashire.entity.HdfsSquid;
import com.alveza.datashire.entity.XmlExtractSquid;
import com.alveza.datashire.enumeration.ExtractFileType;
import com.alveza.datashire.enumeration.ExtractRowFormatEnum;
import com.alveza.datashire.server.service.HDFSService;
import com.alveza.datashire.server.utils.utility.ReadXSDUtils;
import com.alveza.datashire.utility.CommonConsts;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.XMLNodeUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Folder, FTP and HDFS sources through the real pipeline, and the file-type branches of the preview. */
public class FileSourceJobsTest extends ServerTestSupport {
    /**
     * A class rule, so the folder lives for every test in the class and is removed after the last;
     * each newFolder name (src, xsd, office) is used only once within it.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set once in files and read by every test; it holds exactly data.csv, note.txt and book.xlsx,
     * the set runSource expects to be listed.
     */
    private static File dir;

    @BeforeClass
    public static void files() throws Exception {
        dir = tmp.newFolder("src");
        // A header id,name and two rows: the preview looks for alpha, and the HDFS doc helper for
        // the header names.
        Files.write(new File(dir, "data.csv").toPath(), "id,name\n1,alpha\n2,beta\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "note.txt").toPath(), "hello note".getBytes(StandardCharsets.UTF_8));
        // book.xlsx carries X1 in its first row, which its preview must show.
        workbook(new XSSFWorkbook(), new File(dir, "book.xlsx"));
    }

    /**
     * Writes one sheet with a single row, code and X1, in whichever format the given workbook has,
     * so the same helper makes both xlsx and xls files; the stream is closed before the workbook.
     */
    private static void workbook(Workbook wb, File f) throws Exception {
        Row row = wb.createSheet("s").createRow(0);
        row.createCell(0).setCellValue("code");
        row.createCell(1).setCellValue("X1");
        try (OutputStream out = new FileOutputStream(f)) {
            wb.write(out);
        }
        wb.close();
    }

    /** The squid under its key, without the outer braces. */
    private static String squid(String type, int flowId, String path, String extra) {
        // Returns a key and object fragment without outer braces so callers can add sibling keys
        // such as FileName; path and extra go in verbatim, so extra must start with a comma and
        // hold valid JSON members.
        return "\"" + type + "\":{\"squidflow_id\":" + flowId + ",\"file_path\":\"" + path + "\"" + extra + "}";
    }

    /**
     * Asserts success with the body as the message and returns the body for further reads.
     */
    private static JSONObject ok(FrameClient.Frame f) {
        JSONObject body = f.json();
        assertEquals(body.toJSONString(), MessageCode.SUCCESS.value(), body.getIntValue("code"));
        return body;
    }

    /** create, update, connect (lists the three files) and preview each file; cmds: create, update, connect, view. */
    private static JSONArray runSource(FrameClient c, String type, String path, String extra, String create, String update,
            String connect, String view) throws Exception {
        // Each source run gets its own flow from FlowSupport.
        int flowId = FlowSupport.newFlow(c);
        // The create answer keys the id by the type name plus Id, for example FileFolderSquidId.
        int id = ok(c.call("1000", create, "{" + squid(type, flowId, path, extra) + "}")).getJSONObject("info").getIntValue(type + "Id");
        assertTrue(id > 0);
        // The saved form adds the id and a new name, so update and connect refer to the created
        // squid; update must answer with the same id.
        String saved = squid(type, flowId, path, extra + ",\"id\":" + id + ",\"name\":\"renamed_" + id + "\"");
        assertEquals(id, ok(c.call("1000", update, "{" + saved + "}")).getJSONObject("info").getIntValue(type + "Id"));
        JSONArray tables = ok(c.call("1000", connect, "{" + saved + "}")).getJSONObject("info").getJSONArray("SourceTables");
        String listed = tables.toJSONString();
        // Names are matched as quoted JSON strings, so a longer name that merely contains one of
        // them does not pass.
        for (String name : new String[] {"data.csv", "book.xlsx", "note.txt"}) {
            assertTrue(listed, listed.contains("\"" + name + "\""));
        }
        String[][] previews = {{"data.csv", "alpha"}, {"book.xlsx", "X1"}, {"note.txt", "hello note"}};
        for (String[] p : previews) {
            // Preview sends the saved squid plus FileName, and each file type must show its marker
            // text in FileContent.
            JSONObject body = ok(c.call("1000", view, "{" + saved + ",\"FileName\":\"" + p[0] + "\"}"));
            assertTrue(p[0] + ": " + body, body.getJSONObject("info").getString("FileContent").contains(p[1]));
        }
        return tables;
    }

    @Test
    public void folderSquidListsAndPreviewsFiles() throws Exception {
        try (FrameClient c = loggedIn()) {
            // A folder squid on the local path with an empty host; 0037, 0042, 0047 and 0052 are
            // its create, update, connect and view commands.
            runSource(c, "FileFolderSquid", dir.getAbsolutePath(), ",\"host\":\"\"", "0037", "0042", "0047", "0052");
        }
    }

    @Test
    public void ftpSquidListsAndPreviewsFiles() throws Exception {
        // The FTP server is built over dir and closed after the client, since try-with-resources
        // closes in reverse order.
        try (FtpStandIn ftp = new FtpStandIn(dir); FrameClient c = loggedIn()) {
            // the FTP folder is the user's home: file_path "/" under it
            String extra = ",\"host\":\"127.0.0.1\",\"port\":" + ftp.port + ",\"user_name\":\"" + FtpStandIn.USER
                    + "\",\"password\":\"" + FtpStandIn.PASSWORD + "\"";
            runSource(c, "FtpSquid", "/", extra, "0038", "0043", "0048", "0053");
        }
    }

    @Test
    public void hdfsSquidOverFileUriListsAndPreviews() throws Exception {
        try (FrameClient c = loggedIn()) {
            // The HDFS squid names a host, yet its file_path is the local absolute path of dir as
            // for the folder squid; the returned tables are kept for the id of data.csv.
            JSONArray tables = runSource(c, "HdfsSquid", dir.getAbsolutePath(), ",\"host\":\"127.0.0.1:9000\"", "0039", "0044", "0049", "0054");
            int csvTable = 0;
            // The loop keeps the last match; 0 means data.csv was not stored, which the assertion
            // below rejects.
            for (int i = 0; i < tables.size(); i++) {
                if ("data.csv".equals(tables.getJSONObject(i).getString("table_name"))) {
                    csvTable = tables.getJSONObject(i).getIntValue("id");
                }
            }
            assertTrue(tables.toJSONString(), csvTable > 0);
            extractHelpersBuildColumns(csvTable);
        }
    }

    /** The doc and XML extract helpers of HDFS sources (no socket entry): columns from a CSV header and from an XSD. */
    private static void extractHelpersBuildColumns(int sourceTableId) throws Exception {
        // The service is taken from the application context, not reached through a socket command.
        HDFSService service = CommonConsts.application_Context.getBean(HDFSService.class);
        HdfsSquid hdfs = new HdfsSquid();
        hdfs.setFile_path(dir.getAbsolutePath());
        DocExtractSquid doc = new DocExtractSquid();
        doc.setSource_table_id(sourceTableId);
        // Describes data.csv as comma-delimited CSV with the header on row 1 and data from row 2,
        // so the columns come out as id and name.
        doc.setDoc_format(ExtractFileType.CSV.value());
        doc.setRow_format(ExtractRowFormatEnum.DELIMITER.value());
        doc.setDelimiter(",");
        doc.setRow_delimiter("\n");
        doc.setHeader_row_no(1);
        doc.setFirst_data_row_no(2);
        String docColumns = JSONObject.toJSONString(service.getTXTOrOfficeFileContent(hdfs, doc, 4096).get("SourceColumns"));
        assertTrue(docColumns, docColumns.contains("\"id\"") && docColumns.contains("\"name\""));

        // The XSD goes into its own folder and the squid's file_path is moved there, while
        // source_table_id stays the data.csv id.
        File xsdDir = tmp.newFolder("xsd");
        Files.write(new File(xsdDir, "order.xsd").toPath(), ("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
                + "<xs:element name=\"order\"><xs:complexType><xs:sequence><xs:element name=\"code\" type=\"xs:string\"/>"
                + "<xs:element name=\"qty\" type=\"xs:int\"/></xs:sequence></xs:complexType></xs:element></xs:schema>")
                .getBytes(StandardCharsets.UTF_8));
        hdfs.setFile_path(xsdDir.getAbsolutePath());
        XmlExtractSquid xml = new XmlExtractSquid();
        xml.setSource_table_id(sourceTableId);
        xml.setXsd_dtd_file("order.xsd");
        // xsd_dtd_path order selects the element whose children code and qty become the columns.
        xml.setXsd_dtd_path("order");
        String xmlColumns = JSONObject.toJSONString(service.getXMLFileContent(hdfs, xml).get("SourceColumns"));
        assertTrue(xmlColumns, xmlColumns.contains("\"code\"") && xmlColumns.contains("\"qty\""));
    }

    @Test
    public void xsdFieldsComeFromNamedGroupsAndRestrictionsOnce() throws Exception {
        // order pulls name in through the named group who; line restricts the type item, which
        // carries the attribute lang and an optional note.
        String xsd = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
                + "<xs:group name=\"who\"><xs:sequence><xs:element name=\"name\" type=\"xs:string\"/></xs:sequence></xs:group>"
                + "<xs:complexType name=\"item\"><xs:sequence><xs:element name=\"code\" type=\"xs:string\"/>"
                + "<xs:element name=\"note\" type=\"xs:string\" minOccurs=\"0\"/></xs:sequence><xs:attribute name=\"lang\"/></xs:complexType>"
                + "<xs:element name=\"order\"><xs:complexType><xs:sequence><xs:group ref=\"who\"/>"
                + "<xs:element name=\"qty\" type=\"xs:int\"/></xs:sequence></xs:complexType></xs:element>"
                + "<xs:element name=\"line\"><xs:complexType><xs:complexContent><xs:restriction base=\"item\"><xs:sequence>"
                + "<xs:element name=\"code\" type=\"xs:string\"/></xs:sequence></xs:restriction></xs:complexContent></xs:complexType></xs:element>"
                + "</xs:schema>";
        // The group's member comes first, in sequence order, followed by qty.
        assertEquals("[name, qty]", xsdFields(xsd, "order").toString());
        // For the restriction, the attribute lang from item comes before code, and code appears
        // once rather than from both item and the restriction; note, left out by the restriction,
        // is absent.
        assertEquals("[lang, code]", xsdFields(xsd, "line").toString());
    }

    private static List<String> xsdFields(String xsd, String path) throws Exception {
        List<String> names = new ArrayList<String>();
        // Parses from an in-memory stream, with null as the third argument here.
        for (XMLNodeUtils node : ReadXSDUtils.paserXSD(new ByteArrayInputStream(xsd.getBytes(StandardCharsets.UTF_8)), path, null)) {
            names.add(node.getName());
        }
        return names;
    }

    @Test
    public void previewReadsXlsWordAndPdfAndRefusesBadPaths() throws Exception {
        File other = tmp.newFolder("office");
        workbook(new HSSFWorkbook(), new File(other, "old.xls"));
        // A docx with one paragraph whose text the preview must contain.
        try (XWPFDocument doc = new XWPFDocument(); OutputStream out = new FileOutputStream(new File(other, "letter.docx"))) {
            doc.createParagraph().createRun().setText("dear reader");
            doc.write(out);
        }
        try (PDDocument pdf = new PDDocument()) {
            PDPage page = new PDPage();
            pdf.addPage(page);
            // The content stream must be closed before save so the drawn text is written into the
            // page.
            PDPageContentStream cs = new PDPageContentStream(pdf, page);
            cs.beginText();
            cs.setFont(PDType1Font.HELVETICA, 12);
            // The text starts 100 points right of and 700 up from the lower-left corner, inside
            // the default page size.
            cs.moveTextPositionByAmount(100, 700);
            cs.drawString("pdf words");
            cs.endText();
            cs.close();
            pdf.save(new File(other, "paper.pdf"));
        }
        // A folder squid with no id or name, used only to preview the office folder.
        String folder = "\"FileFolderSquid\":{\"host\":\"\",\"file_path\":\"" + other.getAbsolutePath() + "\"}";
        try (FrameClient c = loggedIn()) {
            String[][] previews = {{"old.xls", "X1"}, {"letter.docx", "dear reader"}, {"paper.pdf", "pdf words"}};
            for (String[] p : previews) {
                // The same preview command 0052 as the folder run; each file must expose its
                // marker text.
                JSONObject body = ok(c.call("1000", "0052", "{" + folder + ",\"FileName\":\"" + p[0] + "\"}"));
                assertTrue(p[0] + ": " + body, body.getJSONObject("info").getString("FileContent").contains(p[1]));
            }
            // a name that leaves the folder, and a folder that is not there
            assertEquals(MessageCode.ERR_FILECONTENT.value(),
                    c.call("1000", "0052", "{" + folder + ",\"FileName\":\"../src/note.txt\"}").json().getIntValue("code"));
            // other and src sit in the same temporary root, so ../src/note.txt names a file that
            // exists and ERR_FILECONTENT comes from the name leaving the folder; this path under
            // other was never created, and connect 0047 answers ERR_FILEPATH.
            String missing = "{\"FileFolderSquid\":{\"host\":\"\",\"file_path\":\"" + new File(other, "nope").getAbsolutePath() + "\"}}";
            assertEquals(MessageCode.ERR_FILEPATH.value(), c.call("1000", "0047", missing).json().getIntValue("code"));
        }
    }
}
