/*
 * Turns the text of an extracted document into a header row plus at most 100 data rows, each split
 * into columns according to a DocExtractSquid's row delimiter, row format and column delimiter or
 * field width. getDocTableList first adjusts delimiters for the host OS and document format. It
 * then splits the text into lines and picks the header and data lines, and finally splits each
 * kept line by the TEXT, DELIMITER or FIXEDLENGTH rule. When no header row is configured, an empty
 * list takes the header's place at the front.
 */
package com.alveza.datashire.server.utils.utility;

import com.alveza.datashire.entity.DocExtractSquid;
import com.alveza.datashire.enumeration.ExtractFileType;
import com.alveza.datashire.enumeration.ExtractRowFormatEnum;
import com.alveza.datashire.server.exception.ErrorMessageException;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.OSUtils;
import com.alveza.datashire.utility.ReadCSVFileUtil;
import com.alveza.datashire.utility.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DocExtractSquidUtil {

    protected final static Logger logger = LogManager
            .getLogger(DocExtractSquidUtil.class);

    /**
     * XLSX text is always split into rows on "\n", and XLS/XLSX rows are split into cells on tab,
     * whatever the squid is configured with.
     */
    private final static String ROWDELIMITER = "\n";
    private final static String COLUMNDELIMITER = "\t";

    /**
     * 文档抽取squid 按配置将文档内容解析为表格数据
     *
     * @param docString
     * @param docExtractSquid
     * @throws Exception
     */
    public static List<List<String>> getDocTableList(String docString, DocExtractSquid docExtractSquid)
            throws Exception {
        // Null or empty input returns null, not an empty list.
        if (StringUtils.isNull(docString) || docString.isEmpty()) {
            return null;
        }
        List<List<String>> returnList = new ArrayList<List<String>>();
        try {
            String row_delimiter = docExtractSquid.getRow_delimiter();
            String delimiter = docExtractSquid.getDelimiter();

            int doc_Format = docExtractSquid.getDoc_format();

            //非windows系统把存储为windows的换行符改为unix系统换行符号'\n'
            if (!(OSUtils.isWindowsOS())) {
                String lineSeparator = System.getProperty("line.separator");
                // A CSV row delimiter keeps its "\r\n"; only other formats and the column
                // delimiter have it rewritten.
                if (doc_Format != ExtractFileType.CSV.value()) {
                    if (docExtractSquid.getRow_delimiter() != null
                            && docExtractSquid.getRow_delimiter().contains("\r\n")) {
                        row_delimiter = docExtractSquid.getRow_delimiter().replaceAll("\r\n",
                                lineSeparator);
                    }
                }
                if ((docExtractSquid.getDelimiter() != null)
                        && (docExtractSquid.getDelimiter().contains("\r\n"))) {
                    delimiter = docExtractSquid.getDelimiter().replaceAll("\r\n", lineSeparator);
                }

            }
            if (doc_Format == ExtractFileType.XLSX.value()) {
                row_delimiter = ROWDELIMITER;
            }
            ExtractRowFormatEnum row_format = ExtractRowFormatEnum.parse(docExtractSquid
                    .getRow_format());
            int field_length = docExtractSquid.getField_length();
            // Configured row numbers are 1-based. Subtracting 1 turns them into array indexes, so
            // a header number of 0 becomes -1, meaning no header row.
            int header_row_no = (docExtractSquid.getHeader_row_no() - 1);
            int first_data_row_no = docExtractSquid.getFirst_data_row_no() - 1;

            String[] rowStr = null;
            List<String> tableList = new ArrayList<String>();
            String titlecolumn = "";
            List<String> rowDataList = new ArrayList<String>();
            // 将字符串按照行分割存在数组中
            if (row_delimiter != null && !row_delimiter.equals("")) {
                // String.split treats row_delimiter as a regular expression and drops trailing
                // empty lines. An invalid pattern throws PatternSyntaxException, which the first
                // catch handles.
                rowStr = docString.split(row_delimiter);
                // Out-of-range settings fall back. A header index past the last line resets to
                // header 0 and data 1, so on a 3-line text, header 10 and data 11 become indexes 0
                // and 1. Otherwise, a data index past the end starts the data right after the
                // header.
                if (header_row_no >= rowStr.length) {
                    header_row_no = 0;
                    first_data_row_no = 1;
                } else {
                    if (first_data_row_no >= rowStr.length) {
                        first_data_row_no = header_row_no + 1;
                    }
                }
                for (int i = 0; i < rowStr.length; i++) {
                    if (i == header_row_no) {
                        titlecolumn = rowStr[i];
                    } else {
                        // Lines from first_data_row_no through first_data_row_no + 99 are kept;
                        // other lines besides the header are dropped.
                        if (i >= first_data_row_no && i <= (first_data_row_no + 99)) {// 添加数据仅取前100行
                            rowDataList.add(rowStr[i]);
                        }
                    }
                }
                // titlecolumn stays "" when the header index is negative; that entry is skipped
                // below by starting at x = 1.
                tableList.add(titlecolumn);
                tableList.addAll(rowDataList);
            }
            int x = 0;
            // Without a header, an empty list is added first, and iteration starts at 1 so the
            // empty title string is not emitted as a row.
            if (header_row_no < 0) {
                List<String> nullColumn = new ArrayList<String>();
                returnList.add(nullColumn);
                x = 1;
            }

            if (row_format == ExtractRowFormatEnum.TEXT) {
                // 每行整体作为一列返回
                for (int i = x; i < tableList.size(); i++) {
                    String table = tableList.get(i);
                    List<String> columnList = new ArrayList<String>();
                    columnList.add(table);
                    returnList.add(columnList);
                }
            } else if (row_format == ExtractRowFormatEnum.DELIMITER) {
                if (delimiter != null && !delimiter.equals("")) {
                    // The configured delimiter only has to be non-empty here. A spreadsheet line
                    // without a tab becomes a single column.
                    if (doc_Format == ExtractFileType.XLS.value()
                            || doc_Format == ExtractFileType.XLSX.value()) {
                        for (int i = x; i < tableList.size(); i++) {
                            List<String> columnList = new ArrayList<String>();
                            String table = tableList.get(i);
                            Pattern p = Pattern.compile(COLUMNDELIMITER);
                            Matcher m = p.matcher(table);
                            if (m.find()) {
                                columnList = Arrays.asList(table.split(COLUMNDELIMITER));
                            } else {
                                columnList.add(table);
                            }
                            returnList.add(columnList);
                        }
                    } else if (doc_Format == ExtractFileType.CSV.value()) {
                        for (int i = x; i < tableList.size(); i++) {
                            List<String> columnList = new ArrayList<String>();
                            String table = tableList.get(i);
                            // CSV lines are split by ReadCSVFileUtil.splitCSV, one line at a time.
                            columnList = ReadCSVFileUtil.splitCSV(table);
                            returnList.add(columnList);
                        }
                    } else {
                        if (delimiter.contains("\r\n")) {
                            if (!(OSUtils.isWindowsOS())) {
                                String lineSeparator = System.getProperty("line.separator");
                                delimiter = delimiter.replaceAll("\r\n", lineSeparator);
                            }
                            for (int i = x; i < tableList.size(); i++) {
                                String table = tableList.get(i);
                                List<String> columnList = Arrays.asList(table.split(delimiter));
                                returnList.add(columnList);
                            }
                        } else {
                            for (int i = x; i < tableList.size(); i++) {
                                String table = tableList.get(i);
                                // The -1 limit keeps trailing empty fields: "a,b,," gives [a, b,
                                // "", ""], whereas the no-limit splits above and in the "\r\n"
                                // branch would give [a, b].
                                List<String> columnList = Arrays.asList(table.split(delimiter, -1));
                                returnList.add(columnList);
                            }
                        }
                    }
                }
            } else if (row_format == ExtractRowFormatEnum.FIXEDLENGTH) {
                // A field length of 0 produces no rows at all.
                if (field_length != 0) {
                    for (int i = x; i < tableList.size(); i++) {
                        // 结束取列的坐标
                        int split = field_length;
                        String table = tableList.get(i);
                        Double taLength = (double) table.length();
                        // 按照固定宽度分隔后的列数
                        int rowTotal = (int) Math.ceil(taLength / field_length);
                        String[] columnArray = new String[rowTotal];
                        // 每列的宽度
                        int size = field_length;
                        // 开始取列的坐标
                        int start = 0;

                        // An empty line gives rowTotal 0 and is left out of the result entirely,
                        // even when it is the header line.
                        if (rowTotal > 0) {
                            for (int j = 0; j < columnArray.length; j++) {
                                if (j == 0) {
                                    if (table.length() < field_length) {
                                        columnArray[0] = table.substring(start, table.length());
                                    } else {
                                        columnArray[0] = table.substring(start, field_length);
                                    }
                                    start = field_length;
                                } else if ((j > 0) && (j < columnArray.length - 1)) {
                                    split = split + size;
                                    columnArray[j] = table.substring(start, split);
                                    start = split;
                                } else {
                                    // The last column takes whatever remains, which may be shorter
                                    // than field_length. With a single column, the j == 0 branch
                                    // handles it and this one is not reached.
                                    columnArray[j] = table.substring(start, table.length());
                                }
                            }
                            returnList.add(Arrays.asList(columnArray));
                        }
                    }
                }
            }
        } catch (PatternSyntaxException e) {
            // A bad delimiter pattern is logged and reported to the caller as
            // ErrorMessageException with the special-characters code. Any other exception is only
            // printed, and the rows built so far are returned.
            e.printStackTrace();
            logger.debug(String.format("特殊分隔符需要转义!"));
            throw new ErrorMessageException(MessageCode.ERR_Special_characters.value());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnList;
    }

}
