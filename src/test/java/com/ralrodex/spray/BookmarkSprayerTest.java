/*
 * Tests BookmarkSprayer against a small extracted DOCX that is rebuilt in a temporary folder
 * before each test. The template has a document part with bookmarks in paragraphs and table cells
 * and a content control, a header part, a relationships part and a content-types part. Each test
 * calls one spray method, then reloads the changed part from disk through DOCXUtil and checks it
 * with XPath queries. The element and relationship helpers fail the test when a query matches
 * nothing. Because the template is rewritten for every test, no test sees another test's edits.
 */
package com.ralrodex.spray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralrodex.DocxHandlerException;
import com.ralrodex.util.Constants;
import com.ralrodex.util.DOCXUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BookmarkSprayerTest {

    /**
     * Namespace declaration spliced into the root of the document part, the header part and the
     * custom XML fragments, so that their w: prefixes resolve when the XML is parsed.
     */
    private static final String W = "xmlns:w='http://schemas.openxmlformats.org/wordprocessingml/2006/main'";
    /**
     * Declares the v and r prefixes on the document root only; the header part gets just W.
     */
    private static final String VR = " xmlns:v='urn:schemas-microsoft-com:vml' xmlns:r='http://schemas.openxmlformats.org/officeDocument/2006/relationships'";

    /**
     * Gives each test a fresh root folder, which is deleted after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit creates a new test instance per test method, so each test also gets its own sprayer.
     */
    private final BookmarkSprayer sprayer = new BookmarkSprayer();
    private String dir;
    private String documentXml;

    /** An extracted template: bookmarks in paragraphs and table cells, a content control, a header part. */
    @Before
    public void extractTemplate() throws IOException {
        // The temporary root acts as the extracted folder. DOCXHandler.getFilesToSpray refuses a
        // folder that has no word/document.xml.
        dir = tmp.getRoot().getPath();
        documentXml = dir + "/word/document.xml";
        // Bookmark 'name' wraps a run, 'empty' has no content, and 'logo' sits between the "Line
        // four" and "Line six" paragraphs so the image test can check position. Both table cells
        // start with tcPr, content control 42 is in the body, and sectPr is the last body child.
        write("word/document.xml", "<w:document " + W + VR + "><w:body>"
            + "<w:p><w:bookmarkStart w:id='0' w:name='name'/><w:r><w:t>placeholder</w:t></w:r><w:bookmarkEnd w:id='0'/></w:p>"
            + "<w:p><w:bookmarkStart w:id='1' w:name='empty'/><w:bookmarkEnd w:id='1'/></w:p>"
            + "<w:p><w:r><w:t>Line four</w:t></w:r></w:p>"
            + "<w:p><w:bookmarkStart w:id='2' w:name='logo'/><w:bookmarkEnd w:id='2'/></w:p>"
            + "<w:p><w:r><w:t>Line six</w:t></w:r></w:p>"
            + "<w:p><w:bookmarkStart w:id='3' w:name='site'/><w:bookmarkEnd w:id='3'/></w:p>"
            + "<w:tbl><w:tr>"
            + "<w:tc><w:tcPr><w:tcW w:w='3000' w:type='dxa'/></w:tcPr><w:p><w:bookmarkStart w:id='4' w:name='cellpic'/><w:bookmarkEnd w:id='4'/></w:p></w:tc>"
            + "<w:tc><w:tcPr><w:tcW w:w='3000' w:type='dxa'/></w:tcPr><w:p><w:bookmarkStart w:id='5' w:name='celllink'/><w:r><w:t>URL here</w:t></w:r><w:bookmarkEnd w:id='5'/></w:p></w:tc>"
            + "</w:tr></w:tbl>"
            + "<w:sdt><w:sdtPr><w:id w:val='42'/></w:sdtPr><w:sdtContent><w:p/></w:sdtContent></w:sdt>"
            + "<w:sectPr/></w:body></w:document>");
        // The header holds bookmark 'head' and content control 43, so folder-wide calls are shown
        // to reach header parts as well as the document part.
        write("word/header1.xml", "<w:hdr " + W + "><w:p><w:bookmarkStart w:id='9' w:name='head'/><w:r><w:t>old</w:t></w:r><w:bookmarkEnd w:id='9'/></w:p>"
            + "<w:sdt><w:sdtPr><w:id w:val='43'/></w:sdtPr><w:sdtContent><w:p/></w:sdtContent></w:sdt></w:hdr>");
        // Starts with only the header relationship. Image and hyperlink relationships added by the
        // sprayer are later looked up here by Target.
        write("word/_rels/document.xml.rels", "<Relationships xmlns='" + Constants.RELATIONSHIP_NAMESPACE_BASE_URI + "'>"
            + "<Relationship Id='rId1' Type='http://schemas.openxmlformats.org/officeDocument/2006/relationships/header' Target='header1.xml'/></Relationships>");
        // Only an xml Default is present, so the png Default checked in the image test must be
        // added by the sprayer.
        write("[Content_Types].xml", "<Types xmlns='http://schemas.openxmlformats.org/package/2006/content-types'>"
            + "<Default Extension='xml' ContentType='application/xml'/></Types>");
    }

    @Test
    public void textGoesToTheBookmarkInAnyPartOrInTheTargetFile() throws Exception {
        // Given the folder, the sprayer finds 'head' in header1.xml; this test never checks the
        // body.
        sprayer.sprayText(dir, "head", "Header text", null);
        assertEquals("Header text", element(dir + "/word/header1.xml", "//w:bookmarkStart[@w:name='head']/following-sibling::w:r/w:t").getText());

        // The style "font-weight:bold;font-size:24" is expected to become w:b and w:sz with val 24
        // in the run's rPr.
        sprayer.sprayTextTargetFile(documentXml, "name", "Filled", "font-weight:bold;font-size:24");
        assertEquals("Filled", element(documentXml, "//w:r[w:rPr/w:b][w:rPr/w:sz[@w:val='24']]/w:t").getText());
    }

    @Test
    public void textAtAnEmptyBookmarkGoesBetweenItsStartAndEnd() throws Exception {
        sprayer.sprayText(dir, "empty", "Filled empty bookmark", "italic:true");
        Element run = element(documentXml, "//w:bookmarkStart[@w:name='empty']/following-sibling::*[1][self::w:r]");
        assertEquals("Filled empty bookmark", run.getChildText("t", run.getNamespace()));
        assertNotNull(element(documentXml, "//w:r[w:t='Filled empty bookmark']/following-sibling::*[1][self::w:bookmarkEnd]"));
        assertTrue(element(documentXml, "//w:bookmarkStart[@w:name='empty']").getChildren().isEmpty());
    }

    @Test
    public void imageIsCopiedRegisteredAndPlacedWhereItsBookmarkStands() throws Exception {
        // A 4x4 PNG written on the fly; its content does not matter.
        String png = image("logo.png", "png");
        sprayer.sprayImage(dir, "logo", 40, 60, png);
        assertTrue(new File(dir + "/word/media/logo.png").isFile());
        assertNotNull(element(dir + Constants.CONFIGURATION_XML, "//*[@Extension='png'][@ContentType='image/png']"));
        String id = relationship("media/logo.png").getAttributeValue("Id");
        // The paragraph holding the picture must still sit between "Line four" and "Line six",
        // i.e. the image is placed in the bookmark's own paragraph.
        Element shape = element(documentXml, "//w:p[preceding-sibling::w:p[1]='Line four'][following-sibling::w:p[1]='Line six']"
            + "[w:bookmarkStart/@w:name='logo']/w:r/w:pict/v:shape");
        assertEquals("width:60pt;height:40pt", shape.getAttributeValue("style"));
        assertEquals(id, ((Element) shape.getChildren().get(0)).getAttributeValue("id", shape.getNamespace("r")));

        sprayer.sprayImageTargetFile(dir, documentXml, "cellpic", 10, 10, png);
        assertNotNull(element(documentXml, "//w:tc[*[1][self::w:tcPr]]/w:p[w:bookmarkStart/@w:name='cellpic']/w:r/w:pict"));
        assertNotNull(element(documentXml, "/w:document/w:body/*[last()][self::w:sectPr]"));
    }

    @Test
    public void hyperlinkGoesAfterTheBookmarkStartWithItsRelationship() throws Exception {
        sprayer.sprayHyperLink(dir, "site", "Example site", "www.example.com");
        Element link = element(documentXml, "//w:bookmarkStart[@w:name='site']/following-sibling::*[1][self::w:hyperlink]");
        assertEquals("Example site", link.getValue());
        Element rel = relationship("http://www.example.com");
        assertEquals("External", rel.getAttributeValue("TargetMode"));
        assertEquals(rel.getAttributeValue("Id"), link.getAttributeValue("id", link.getNamespace("r")));
    }

    @Test
    public void hyperlinkGoesIntoATableCellWhoseParagraphHasText() throws Exception {
        // The URL already has a scheme and is expected to be stored unchanged. The cell paragraph
        // already contains a text run.
        sprayer.sprayHyperLinkTargetFile(dir, documentXml, "celllink", "Cell link", "https://example.org/a");
        Element link = element(documentXml, "//w:tc[*[1][self::w:tcPr]]/w:p[w:bookmarkStart/@w:name='celllink']/w:hyperlink");
        assertEquals("Cell link", link.getValue());
        assertEquals(relationship("https://example.org/a").getAttributeValue("Id"), link.getAttributeValue("id", link.getNamespace("r")));
    }

    @Test
    public void customXmlReplacesTheContentOfTheContentControl() throws Exception {
        // Both children of the fragment's root replace the content control's content, giving two
        // children.
        sprayer.sprayCustomXML(dir, "42", "<root " + W + "><w:p><w:r><w:t>One</w:t></w:r></w:p><w:p/></root>");
        Element content = element(documentXml, "//w:sdt[w:sdtPr/w:id/@w:val='42']/w:sdtContent");
        assertEquals(2, content.getChildren().size());
        assertEquals("One", content.getValue());

        // The target-file variant edits only the given header part, matching control 43.
        sprayer.sprayCustomXMLTargetFile(dir + "/word/header1.xml", "43", "<root " + W + "><w:p><w:r><w:t>Two</w:t></w:r></w:p></root>");
        assertEquals("Two", element(dir + "/word/header1.xml", "//w:sdtContent").getValue());
        try {
            sprayer.sprayCustomXML(dir, "42", "<root><w:p></root>");
            fail();
        } catch (JDOMException e) {
            assertEquals("One", element(documentXml, "//w:sdtContent").getValue());
        }
    }

    @Test
    public void missingBookmarkFolderWithoutDocumentAndOtherImageFormatsAreRefused() throws Exception {
        try {
            // An unknown bookmark fails with a message ending in NO_XPATH_FOUND.
            sprayer.sprayText(dir, "nowhere", "x", null);
            fail();
        } catch (DocxHandlerException e) {
            assertTrue(e.getMessage().endsWith(Constants.NO_XPATH_FOUND));
        }
        try {
            // A folder without word/document.xml fails in DOCXHandler before any part is read.
            sprayer.sprayHyperLink(tmp.newFolder("notadocx").getPath(), "site", "x", "x");
            fail();
        } catch (DocxHandlerException e) {
            assertTrue(e.getMessage().endsWith(Constants.NO_VALID_EXTRACTED_PATH_FOUND));
        }
        try {
            // A BMP is refused with exactly INVALID_IMAGE.
            sprayer.sprayImage(dir, "logo", 10, 10, image("logo.bmp", "bmp"));
            fail();
        } catch (DocxHandlerException e) {
            assertEquals(Constants.INVALID_IMAGE, e.getMessage());
        }
        // The logo paragraph still has only its bookmarkStart and bookmarkEnd, so the refused
        // image added no run.
        assertEquals(2, element(documentXml, "//w:bookmarkStart[@w:name='logo']/..").getChildren().size());
    }

    private void write(String name, String xml) throws IOException {
        File f = new File(dir, name);
        // Creates word/ and word/_rels/ as needed, because TemporaryFolder starts empty.
        f.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(f)) {
            os.write(xml.getBytes(StandardCharsets.UTF_8));
        }
    }

    private String image(String name, String format) throws IOException {
        File f = tmp.newFile(name);
        // Writes a 4x4 black RGB image in the given ImageIO format name and returns its path.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), format, f);
        return f.getPath();
    }

    private static Document load(String path) throws IOException {
        // The try-with-resources block closes the stream after parsing, so later writes to the
        // same part are not blocked.
        try (InputStream is = new FileInputStream(path)) {
            return DOCXUtil.loadXmlFromInputStream(is);
        }
    }

    private static Element element(String path, String xPath) throws Exception {
        Element found = DOCXUtil.getPathElement(xPath, load(path));
        // The XPath is passed as the assertion message, so a failure names the query that found
        // nothing.
        assertNotNull(xPath, found);
        return found;
    }

    private Element relationship(String target) throws Exception {
        // Uses DOCXUtil.getRelationshipElement for the r: prefixed query on the relationships part
        // and fails if no Relationship has that Target.
        Element found = DOCXUtil.getRelationshipElement("//r:Relationship[@Target='" + target + "']", load(dir + Constants.RELATIONSHIP_XML));
        assertNotNull(target, found);
        return found;
    }
}
