package com.ralrodex.operations;

import com.ralrodex.DocxHandlerException;
import com.ralrodex.util.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** This class finds the WordML parts of an extracted DOCX document that the spray operations search.
 */
public class DOCXHandler {

    /** Returns the paths of word/document.xml, then of the word/header*.xml and word/footer*.xml parts.
     * @param extractedPath
     * @return ArrayList of part paths
     * @throws DocxHandlerException
     */
    public static ArrayList<String> getFilesToSpray(String extractedPath) throws DocxHandlerException {
        String wordPath = extractedPath + Constants.WORD_DIR_PATH;
        // A folder counts as extracted only if its word folder holds the main document part;
        // otherwise no part is listed at all.
        if (!new File(wordPath + Constants.DOCUMENT_XML).isFile()) {
            throw new DocxHandlerException(extractedPath + Constants.NO_VALID_EXTRACTED_PATH_FOUND);
        }
        ArrayList<String> sprayFilesCollection = new ArrayList<String>();
        sprayFilesCollection.add(wordPath + Constants.DOCUMENT_XML);
        String[] partNames = new File(wordPath).list();
        // File.list gives no fixed order, so sorting keeps the result stable: the main document
        // first, then every header, then every footer.
        Arrays.sort(partNames);
        for (String prefix : new String[] {Constants.HEADER_XML, Constants.FOOTER_XML}) {
            for (String partName : partNames) {
                // The .xml check drops other files that share a header or footer prefix.
                if (partName.startsWith(prefix) && partName.endsWith(".xml")) {
                    sprayFilesCollection.add(wordPath + partName);
                }
            }
        }
        return sprayFilesCollection;
    }
}
