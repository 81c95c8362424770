/*
 * Tests two DOCXUtil helpers. One applies an XSLT file to an XML file and returns the output as a
 * string, and reports a missing input file as DocxHandlerException. The other detaches an element
 * from a JDOM tree parsed from a reader.
 */
package com.ralrodex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralrodex.DocxHandlerException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DOCXUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void xmlIsTransformedToAString() throws Exception {
        String xml = write("in.xml", "<names><name>Ada</name><name>Alan</name></names>");
        // Text-output stylesheet that wraps each name in brackets, so the expected result is
        // "[Ada][Alan]".
        String xsl = write("t.xsl", "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
            + "<xsl:output method='text'/><xsl:template match='/'><xsl:for-each select='//name'>[<xsl:value-of select='.'/>]</xsl:for-each></xsl:template></xsl:stylesheet>");
        assertEquals("[Ada][Alan]", DOCXUtil.getTransformedContentAsString(xsl, xml));
        try {
            // A missing input file must surface as FILE_MISSING, not as a transformer error.
            DOCXUtil.getTransformedContentAsString(xsl, tmp.getRoot() + "/missing.xml");
            fail();
        } catch (DocxHandlerException e) {
            assertEquals(Constants.FILE_MISSING, e.getMessage());
        }
    }

    @Test
    public void removeElementRemovesTheGivenElement() {
        Document d = DOCXUtil.loadXML(new StringReader("<a><b n='1'/><c/><b n='2'/></a>"));
        // Index 1 selects the second b, so the first b and the c between them must remain.
        Element second = (Element) d.getRootElement().getChildren("b").get(1);
        assertTrue(DOCXUtil.removeElement(second));
        // XMLOutputter's default format writes empty elements as "<b />" with no line breaks,
        // which the expected string matches.
        assertEquals("<a><b n=\"1\" /><c /></a>", new XMLOutputter().outputString(d.getRootElement()));
    }

    private String write(String name, String content) throws IOException {
        File f = new File(tmp.getRoot(), name);
        try (FileOutputStream os = new FileOutputStream(f)) {
            os.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return f.getPath();
    }
}
