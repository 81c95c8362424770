/*
 * Holds the shared string and character constants for working with an unpacked Word .docx package:
 * paths inside it, an XPath fragment for bookmarks, font style attribute names, image extensions,
 * Office Open XML relationship URIs and message suffixes. The class has no methods or state. Every
 * member is a compile-time constant, so Java copies the values into calling classes, and those
 * classes must be recompiled after a value changes.
 */
package com.ralrodex.util;

/**
 * The class Constants is used for to declare the constants.
 */
public class Constants {
    /**
     * Starts with a space so it reads as the end of a sentence when appended to a path.
     */
    public static final String ZIP_DIRECTORY_EXCEPTION = " is not a directory";
    public static final String FILE_EXTENSION = ".docx";
    public static final String DOCUMENT_XML = "document.xml";
    /**
     * Has no .xml extension, unlike DOCUMENT_XML, so it only works as a name prefix.
     */
    public static final String HEADER_XML = "header";
    public static final String FOOTER_XML = "footer";
    public static final String BOOKMARK_START = "//w:bookmarkStart[@w:name='";
    public static final String BOOKMARK_START_CLOSE = "']";
    public static final String WORD_DIR_PATH = "/word/";
    /**
     * Messages beginning with " - " read as a suffix after a file or element name.
     */
    public static final String NO_DOCX_FILE_FOUND = " - No Docx File Found";
    public static final String NO_VALID_EXTRACTED_PATH_FOUND = " - Please specify a valid extracted document path";
    public static final String XML_XSLT_TRANSFORMATION_EXCEPTION = " - Error in xsl transformation";
    public static final String NO_VALID_XML_FOUND = " - It is not a valid XML Document. A proper XML(WordML) template is needed";
    public static final String NO_XPATH_FOUND = " - The element corresponding to xPath is not found";
    public static final String FONT_STYLE_ATTR_FAMILY = "font-family";
    public static final String FONT_STYLE_ATTR_WEIGHT = "font-weight";
    public static final String FONT_STYLE_ATTR_SIZE = "font-size";
    public static final String FONT_STYLE_ATTR_COLOR = "font-color";
    public static final String FONT_STYLE_ATTR_ITALIC = "italic";
    public static final String FONT_STYLE_ATTR_ULINE = "uline";
    public static final String MEDIA_PATH = "/word/media";
    /**
     * Unlike FILE_EXTENSION, these extensions have no leading dot and are lowercase.
     */
    public static final String JPG_EXTENSION = "jpg";
    public static final String JPEG_EXTENSION = "jpeg";
    public static final String PNG_EXTENSION = "png";
    public static final String GIF_EXTENSION = "gif";
    public static final String INVALID_IMAGE = " - Please specify only acceptable image format(JPG/JPEG/PNG/GIF) as per the policy.";
    public static final String NO_IMAGE_EXTENSION_FOUND = " - The specified image name is not valid.";
    public static final String INVALID_IMAGE_PATH = " - The specified image Path/Image is not exist.";
    /**
     * The leading slash lets this join directly onto a directory path; RELATIONSHIP_XML does the
     * same.
     */
    public static final String CONFIGURATION_XML = "/[Content_Types].xml";
    public static final String RELATIONSHIP_XML = "/word/_rels/document.xml.rels";
    public static final String CONFIGURATION_XML_MISSING = " - Content_Types.xml file is not exist.";
    public static final String RELATIONSHIP_XML_MISSING = " - Relationship file is not exist";
    public static final String RELATIONSHIP_FLAG_IMAGE = "IMAGE";
    public static final String RELATIONSHIP_FLAG_HYPERLINK = "HYPERLINK";
    /**
     * These are standard Office Open XML relationship URIs and must match the published values
     * exactly.
     */
    public static final String RELATIONSHIP_NAMESPACE_BASE_URI = "http://schemas.openxmlformats.org/package/2006/relationships";
    public static final String RELATIONSHIP_NAMESPACE_IMAGE_URI = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/image";
    public static final String RELATIONSHIP_NAMESPACE_HYPERLINK_URI = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/hyperlink";
    public static final String RELATIONSHIP_EXTERNAL_HYPERLINK = "External";
    public static final String STRING_HYPERLINK = "Hyperlink";
    public static final String FILE_MISSING = " - The file is not exist in the specified path";
    public static final String STRING_TRUE = "true";
    /**
     * This is a char rather than a String, so it fits char-based calls such as indexOf.
     */
    public static final char STRING_COLON = ':';
    public static final String STRING_SEMI_COLON = ";";
}
