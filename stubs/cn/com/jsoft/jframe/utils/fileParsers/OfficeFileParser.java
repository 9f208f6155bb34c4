/* Stand-in for the non-public jframe utility library: only the members this project calls. */
package cn.com.jsoft.jframe.utils.fileParsers;

import java.io.File;

import org.apache.poi.extractor.POITextExtractor;
import org.apache.poi.ooxml.extractor.ExtractorFactory;

/**
 * Reads the text of an Office document (.doc, .docx and the other formats POI knows).
 */
public class OfficeFileParser {

    /** The document's plain text. */
    public String getStringContent(File file) throws Exception {
        POITextExtractor extractor = ExtractorFactory.createExtractor(file);
        try {
            return extractor.getText();
        } finally {
            extractor.close();
        }
    }
}
