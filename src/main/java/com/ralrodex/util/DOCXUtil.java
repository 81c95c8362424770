/*
 * Edits WordprocessingML held as JDOM trees, plus the package files around it. For text, picture
 * and hyperlink insertion, an XPath finds a bookmark start, findElementByName finds the
 * bookmarkEnd with the same id, and the paragraph holding that end decides where new runs go;
 * inside a table cell the paragraph may be rebuilt. The relationship and content-type methods each
 * parse an XML file from disk, add an element when needed and rewrite the whole file. The instance
 * field counter is the only shared state, used by addRelationshipElement and relationCycleCheck;
 * the remaining helpers parse XML, copy images and run XSLT.
 */
package com.ralrodex.util;

import com.ralrodex.DocxHandlerException;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.imageio.ImageIO;
import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.filter.ElementFilter;
import org.jdom.filter.Filter;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/**
 * JDOM 1 returns raw List and Iterator types, and their items are cast to Element or Attribute
 * throughout, hence the unchecked suppression on the whole class.
 */
@SuppressWarnings("unchecked")
public class DOCXUtil
{
    /**
     * Last relationship number chosen by addRelationshipElement; each nested call through
     * relationCycleCheck overwrites it on this same instance, so it ends holding the number that
     * was actually written.
     */
    private int counter = 0;
    
    /**
     * Read by addRelationshipElement after any nested calls, so the outermost call returns the
     * number chosen by the deepest one.
     */
    private int getCounter()
	{
	    return counter;
	}

    /**
     * Returns the first node the expression selects from the whole document, cast to Element, or
     * null when nothing matches; a match that is an attribute or text node fails the cast with
     * ClassCastException. No namespace prefixes are registered here, unlike
     * getRelationshipElement.
     */
    public static Element getPathElement(final String xPath,
	    final Document saxDoc) throws JDOMException
    {
	XPath path = null;
	Element node = null;
	try
	{
	    path = XPath.newInstance(xPath);
	    node = (Element) path.selectSingleNode(saxDoc);
	} catch (final JDOMException e)
	{
	    throw e;
	}
	return node;
    }

    public static Element getRelationshipElement(final String xPath,
	    final Document saxDoc) throws JDOMException
    {
	XPath path = null;
	Element xPathNode = null;
	try
	{
	    path = XPath.newInstance(xPath);
	    path.addNamespace("r",
		    Constants.RELATIONSHIP_NAMESPACE_BASE_URI);
	    xPathNode = (Element) path.selectSingleNode(saxDoc);
	} catch (final JDOMException e)
	{
	    throw e;
	}

	return xPathNode;
    }

    /**
     * find the specified Element with given Attribute value and given
     * qualifiedName
     * 
     * @param startElement
     * @param qualifiedNameToMatch
     * @param elementAttributeValue
     * @param elementAttributeValue2
     * @return Element - the matched Element
     */
    public static Element findElementByName(Element startElement,
	    final String qualifiedNameToMatch, final String elementAttributeValue,
	    final String elementAttributeValue2)
    {
	// The search covers the parent's whole subtree, so siblings of startElement and all their
	// descendants are candidates; if startElement has no parent (a root or detached element), the
	// result is null.
	startElement = startElement.getParentElement();
	if (startElement != null)
	{
	    Attribute elmAttribute;
	    Attribute elmAttribute2;
	    Element tempChild = null;
	    final Filter f = new ElementFilter();
	    // Walks descendant elements in document order and returns the first one whose qualified
	    // name matches and that has some attribute equal to each value; attribute names are not
	    // checked. Callers pass the bookmark id twice, so one attribute suffices: for a start with
	    // w:id="3", the first w:bookmarkEnd below the same parent whose attributes include the
	    // value "3" is returned.
	    final Iterator itrDescends = startElement.getDescendants(f);
	    while (itrDescends.hasNext())
	    {
		tempChild = (Element) itrDescends.next();

		elmAttribute = findAttrByValue(tempChild,
			elementAttributeValue);
		elmAttribute2 = findAttrByValue(tempChild,
			elementAttributeValue2);
		if (qualifiedNameToMatch.equals(tempChild.getQualifiedName())
			&& elmAttribute != null && elmAttribute2 != null)
		{
		    return tempChild;
		}
	    }
	}
	return null;
    }

    /**
     * Find and return the value for the corresponding attribute
     * 
     * @param check
     * @param attrId
     * @return String - value of the attribute
     */
    public static String findAttributeByName(final Element check,
	    final String attrId)
    {
	// Compares against Attribute.getName(), the local name without prefix, so "id" also matches
	// w:id; the first match in attribute order wins and null means none. check must not be null.
	final List attributeList = check.getAttributes();

	final Iterator itrAttributes = attributeList.iterator();
	while (itrAttributes.hasNext())
	{
	    final Attribute test = (Attribute) itrAttributes.next();
	    if (attrId.equals(test.getName()))
	    {
		return test.getValue();
	    }
	}
	return null;
    }

    /**
     * Return the startElement itself or its first descendant with the given
     * qualifiedName (e.g. "w:tcPr","w:t","w:r","w:p")
     * 
     * @param startElement
     * @param qualifiedNameToMatch
     * @return
     */
    public static Element findElementInParent(final Element startElement,
	    final String qualifiedNameToMatch)
    {
	// startElement must not be null, since its name is read before any other test. Matching uses
	// the qualified name, so the prefix must be exactly as given, e.g. "w:p".
	if (qualifiedNameToMatch.equals(startElement.getQualifiedName()))
	{
	    return startElement;
	}

	if (startElement != null)
	{

	    Element tempChild = null;
	    final Filter f = new ElementFilter();
	    // Descendants come depth-first in document order, so for "w:t" in a paragraph with two
	    // text runs, the first run's text element is returned.
	    final Iterator itrDescends = startElement.getDescendants(f);
	    while (itrDescends.hasNext())
	    {
		tempChild = (Element) itrDescends.next();
		if (qualifiedNameToMatch.equals(tempChild.getQualifiedName()))
		{
		    return tempChild;
		}

	    }
	}

	return null;
    }

    /**
     * Find and return the corresponding attribute of Element
     * 
     * @param check
     * @param attrValue
     * @return Attribute
     */
    public static Attribute findAttrByValue(final Element check,
	    final String attrValue)
    {
	// Matches on the attribute value, whatever its name, and returns the first such attribute in
	// order or null. attrValue must not be null, because equals is called on it.
	final List amlAttribute = check.getAttributes();
	final Iterator itrAttributes = amlAttribute.iterator();
	while (itrAttributes.hasNext())
	{
	    final Attribute test = (Attribute) itrAttributes.next();
	    if (attrValue.equals(test.getValue()))
	    {
		return test;
	    }
	}
	return null;
    }

    /**
     * Remove the specified Element from its parent element
     * 
     * @param removeMe
     *            ,the Element to be remove
     * @return
     */
    public static boolean removeElement(final Element removeMe)
    {
	// The result is JDOM's removeContent result, true when removeMe was found among the parent's
	// children.
	boolean removed = false;
	final Element parent = removeMe.getParentElement();
	// removeMe itself is removed. It must have a parent element, or this line throws
	// NullPointerException.
	removed = parent.removeContent(removeMe);
	return removed;
    }

    /**
     * Check for particular element existing or not
     * 
     * @param xPath
     *            ,xPath of required element
     * @param xmlDoc
     * @return
     * @throws org.jdom.JDOMException
     */
    public static boolean isElementExist(final String xPath, final Document xmlDoc)
	    throws JDOMException
    {
	// True when getPathElement finds an element; like that method, it registers no namespace
	// prefixes.
	boolean isElementExist = false;
	Element node = null;
	node = getPathElement(xPath, xmlDoc);

	if (node != null)
	{
	    isElementExist = true;
	}
	return isElementExist;
    }

    public static boolean relationshipElementExist(final String strPath,
	    final Document xmlDoc) throws JDOMException
    {
	// Uses getRelationshipElement, so the "r" prefix is usable in strPath; addRelationshipElement
	// and addContentType both rely on this check.
	boolean bElementExists = false;
	Element eNode = null;
	eNode = getRelationshipElement(strPath, xmlDoc);
	if (eNode != null)
	{
	    bElementExists = true;
	}
	return bElementExists;
    }

    /**
     * Load a Jdom Document from InputStream
     * 
     * @param inputXmlStream
     * @return Document
     */
    public static Document loadXmlFromInputStream(final InputStream inputXmlStream)
    {
	try
	{
	    // Non-validating builder. Any failure while parsing, reading or setting a feature yields
	    // null instead of an exception, so callers must test the result.
	    final SAXBuilder builder = new SAXBuilder(false);
	    // external entities are not resolved
	    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    final Document doc = builder.build(inputXmlStream);
	    return doc;
	} catch (final Exception e)
	{
	    return null;
	}
    }

    /**
     * xPath must select an element with an id attribute whose matching w:bookmarkEnd lies below
     * the same parent. If the paragraph holding that end already has a w:t, the first one gets
     * inputString, and a non-blank style rebuilds the first run's properties. Otherwise a new
     * styled run is inserted right after the bookmark start, or, in a table cell, the paragraph is
     * rebuilt as bookmarkStart, run, bookmarkEnd.
     */
    public static void textUpdater(final Document saxDoc, final String xPath, final String inputString, final String style)
	    throws JDOMException
    {
	Element bmStart = null;
	Element bmEnd = null;
	Element pElement = null;
	Element wtElement = null;
	Element wrElement = null;

	bmStart = getPathElement(xPath, saxDoc);
	// Matches w:id as well, because findAttributeByName compares local names.
	final String bmStartIdValue = findAttributeByName(bmStart, "id");
	bmEnd = findElementByName(bmStart, "w:bookmarkEnd", bmStartIdValue,
		bmStartIdValue);

	// A missing bookmarkEnd leaves bmEnd null and this line throws NullPointerException.
	final Element parentOfAnnotation = bmEnd.getParentElement();
	/** check if the Element with qualifiedName "w:p" is present in body */
	pElement = findElementInParent(parentOfAnnotation, "w:p");
	// If bmEnd's parent is not itself a w:p, the first w:p below it is used; pElement must be
	// found, or this dereference fails.
	final Element parentOfParagraph = pElement.getParentElement();
	wtElement = findElementInParent(pElement, "w:t");
	wrElement = findElementInParent(pElement, "w:r");
	/** check if the Element is present in table cell */
	Element tcPrElement = findElementInParent(parentOfParagraph, "w:tcPr");
	if (tcPrElement != null)
	{
	    // A w:tcPr can turn up in any table below a body-level parent, so the name check limits
	    // the rebuild to paragraphs sitting directly in a "tc" element.
	    if ("tc".equals(parentOfParagraph.getName()))
	    {
		if (wtElement == null)
		{
		    // The cell's tcPr, both bookmarks and the paragraph are detached so that they can be
		    // appended again below in this order: tcPr, then the paragraph holding bmStart, the
		    // new run and bmEnd. Anything else in the cell stays ahead of them.
		    tcPrElement = (Element) tcPrElement.detach();
		    bmStart = (Element) bmStart.detach();
		    bmEnd = (Element) bmEnd.detach();
		    pElement = (Element) pElement.detach();
		}
	    }
	}
	if (wtElement == null)
	{
	    // The run properties from addWrPrElementStructure are added before the w:t, so the run's
	    // first child is w:rPr.
	    wrElement = new Element("r", "w",
		    "http://schemas.openxmlformats.org/wordprocessingml/2006/main");
	    wtElement = new Element("t", "w",
		    "http://schemas.openxmlformats.org/wordprocessingml/2006/main")
		    .setText(inputString);
	    addWrPrElementStructure(wrElement,style);
	    wrElement.addContent(wtElement);
	    // This repeats the table-cell test, so it holds only when the detach step above ran.
	    // Otherwise the run is inserted at the index just after bmStart in bmStart's own parent.
	    if ((tcPrElement != null) && "tc".equals(parentOfParagraph.getName()))
	    {
		parentOfParagraph.addContent(tcPrElement);
		pElement.addContent(bmStart);
		pElement.addContent(wrElement);
		pElement.addContent(bmEnd);
		parentOfParagraph.addContent(pElement);
	    } else
		bmStart.getParentElement().addContent(bmStart.getParentElement().indexOf(bmStart) + 1, wrElement);

	} else
	{
	    // Only the first run's formatting changes. Its old w:rPr is dropped, a new one is appended
	    // and its first w:t is moved after it, so any other children of that run stay in front. If
	    // that run has no w:t, the text set below lands in a later run that keeps its formatting.
	    if ((style != null) && (style.trim().length() != 0) && (wrElement != null))
	    {
		Element wrPrElement = findElementInParent(wrElement, "w:rPr");
		Element tempWtElement = findElementInParent(wrElement, "w:t");

		if (wrPrElement != null)
		{
		    wrPrElement.detach();
		}
		if (tempWtElement != null)
		{
		    tempWtElement = (Element) tempWtElement.detach();
		}
		addWrPrElementStructure(wrElement,style);
		if (null != tempWtElement)
		{
		    wrElement.addContent(tempWtElement);
		}
		
	    }
	    // The w:t is left holding only inputString as text.
	    wtElement.setText("");
	    wtElement.setText(inputString);	   
	}
    }

    /**
     * Starts from defaults of rFonts ascii and hAnsi "Arial" and sz val "18". style is split on
     * Constants.STRING_SEMI_COLON, and each property's value is the trimmed text after its first
     * Constants.STRING_COLON; with no colon, indexOf gives -1 and the whole property is the value.
     * Empty values are ignored.
     */
    private static void addWrPrElementStructure(Element wrElement, String style)
    {
	Namespace w = Namespace.getNamespace("w", "http://schemas.openxmlformats.org/wordprocessingml/2006/main");
	Element wrPr = new Element("rPr","w","http://schemas.openxmlformats.org/wordprocessingml/2006/main");
	
	Attribute rfontsWAscii = new Attribute("ascii","Arial", w);
	Attribute rfontsWHansi = new Attribute("hAnsi","Arial", w);
	Element wRFonts = new Element("rFonts", "w",
		"http://schemas.openxmlformats.org/wordprocessingml/2006/main");
	wRFonts.setAttribute(rfontsWAscii);
	wRFonts.setAttribute(rfontsWHansi);

	Attribute wszWVal = new Attribute("val", "18", w);
	Element wszElement = new Element("sz", "w",
		"http://schemas.openxmlformats.org/wordprocessingml/2006/main");
	wszElement.setAttribute(wszWVal);
	
	if ((style != null) && (style.trim().length() != 0))
	{
	    String[] styleAr = style.split(Constants.STRING_SEMI_COLON);
	    // Each property takes only the first branch whose key constant its lower-cased text
	    // contains, checking family, weight, size, color, italic and underline in that order.
	    // Family and size replace the default elements, so a later entry wins. Bold, color, italic
	    // and underline are appended at once, one element per property, so repeated entries
	    // repeat.
	    for(int i = 0 ; i < styleAr.length ; i++){
		String property = styleAr[i];
		if(property.toLowerCase().contains(Constants.FONT_STYLE_ATTR_FAMILY) && !CommonStringUtils.isEmpty(property.substring(property.indexOf(Constants.STRING_COLON)+1).trim())){
		    String fontFamily = property.substring(property.indexOf(Constants.STRING_COLON)+1).trim();
			rfontsWAscii = new Attribute("ascii",fontFamily, w);
			rfontsWHansi = new Attribute("hAnsi",fontFamily, w);
			wRFonts = new Element("rFonts", "w",
				"http://schemas.openxmlformats.org/wordprocessingml/2006/main");
			wRFonts.setAttribute(rfontsWAscii);
			wRFonts.setAttribute(rfontsWHansi);
		}
		else if(property.toLowerCase().contains(Constants.FONT_STYLE_ATTR_WEIGHT) && !CommonStringUtils.isEmpty(property.substring(property.indexOf(Constants.STRING_COLON)+1).trim())){
		    String fontWeight = property.substring(property.indexOf(Constants.STRING_COLON)+1).trim();
		    // A weight other than "bold" (ignoring case) adds nothing.
		    if(fontWeight.equalsIgnoreCase("bold")){
			Element wb = new Element("b","w","http://schemas.openxmlformats.org/wordprocessingml/2006/main");
			wrPr.addContent(wb);
		    }		    
		}
		else if(property.toLowerCase().contains(Constants.FONT_STYLE_ATTR_SIZE) && !CommonStringUtils.isEmpty(property.substring(property.indexOf(Constants.STRING_COLON)+1).trim())){		
		    String fontSize = property.substring(property.indexOf(Constants.STRING_COLON)+1).trim();
			wszWVal = new Attribute("val", fontSize, w);
			wszElement = new Element("sz", "w",
				"http://schemas.openxmlformats.org/wordprocessingml/2006/main");
			wszElement.setAttribute(wszWVal);
		    
		}
		else if(property.toLowerCase().contains(Constants.FONT_STYLE_ATTR_COLOR) && !CommonStringUtils.isEmpty(property.substring(property.indexOf(Constants.STRING_COLON)+1).trim())){
		    String fontColor = property.substring(property.indexOf(Constants.STRING_COLON)+1).trim();
		    Element wcolor = new Element("color","w","http://schemas.openxmlformats.org/wordprocessingml/2006/main");
		    Attribute colorVal = new Attribute("val",fontColor,w);
		    wcolor.setAttribute(colorVal);
		    wrPr.addContent(wcolor);
		}
		else if(property.toLowerCase().contains(Constants.FONT_STYLE_ATTR_ITALIC) && !CommonStringUtils.isEmpty(property.substring(property.indexOf(Constants.STRING_COLON)+1).trim()) && property.substring(property.indexOf(Constants.STRING_COLON)+1).trim().equalsIgnoreCase(Constants.STRING_TRUE)){
		    Element wi = new Element("i","w","http://schemas.openxmlformats.org/wordprocessingml/2006/main");
		    wrPr.addContent(wi);
		}else if(property.toLowerCase().contains(Constants.FONT_STYLE_ATTR_ULINE) && !CommonStringUtils.isEmpty(property.substring(property.indexOf(Constants.STRING_COLON)+1).trim())){
		    String ulValue = property.substring(property.indexOf(Constants.STRING_COLON)+1).trim();
		    Element wu = new Element("u","w","http://schemas.openxmlformats.org/wordprocessingml/2006/main");
		    Attribute ulVal = new Attribute("val",ulValue,w);
		    wu.setAttribute(ulVal);
		    wrPr.addContent(wu);
		}
	    }
	}	
	
	// rFonts and sz are appended after the elements added in the loop. For a style holding a bold
	// weight and a family of Verdana, the result is rPr with b, then rFonts Verdana, then sz "18".
	wrPr.addContent(wRFonts);
	wrPr.addContent(wszElement);
	wrElement.addContent(wrPr);
	
    }
    
    /**
     * Gives the run an rPr holding only an rStyle whose val is Constants.STRING_HYPERLINK;
     * hyperlinkWriter adds the w:t afterwards, so rPr comes first.
     */
    private static void addWrPrHyperlinkStyle(Element wrElement){
	Namespace w = Namespace.getNamespace("w", "http://schemas.openxmlformats.org/wordprocessingml/2006/main");
	Element wrPr = new Element("rPr","w","http://schemas.openxmlformats.org/wordprocessingml/2006/main");
	Element wRStyle = new Element("rStyle","w","http://schemas.openxmlformats.org/wordprocessingml/2006/main");
	Attribute hyperlinkVal = new Attribute("val",Constants.STRING_HYPERLINK,w);
	wRStyle.setAttribute(hyperlinkVal);
	wrPr.addContent(wRStyle);
	wrElement.addContent(wrPr);
    }

    /**
     * Adds a run holding a VML picture to the paragraph that holds the bookmark end. width and
     * height go into the shape style in points: width 120 and height 80 give
     * "width:120pt;height:80pt". imageId becomes the imagedata r:id, "7" giving "rId7", the form
     * addRelationshipElement writes for the same number.
     */
    public static void pictureUpdater(final Document saxDoc, final String xPath,
	    final String imageId, final int height, final int width)
	    throws JDOMException, FileNotFoundException, IOException
    {
	Element bmStart = null;
	Element bmEnd = null;
	Element pElement = null;
	Element wrElement = null;
	Element picture = null;
	bmStart = getPathElement(xPath, saxDoc);
	final String bmStartIdValue = findAttributeByName(bmStart, "id");
	final String relationId = "rId" + imageId;
	bmEnd = findElementByName(bmStart, "w:bookmarkEnd", bmStartIdValue,
		bmStartIdValue);
	// As in textUpdater, a bookmarkEnd must be found, or this line throws NullPointerException.
	final Element parentOfAnnotation = bmEnd.getParentElement();
	pElement = findElementInParent(parentOfAnnotation, "w:p");
	wrElement = findElementInParent(pElement, "w:r");
	picture = findElementInParent(pElement, "w:pict");
	// The paragraph stays where it is among its parent's children. The bookmarks and the first
	// existing run are detached and appended to it again below, so it ends with bookmarkStart, that
	// run, the new picture run and bookmarkEnd, in that order. Any other runs in the paragraph stay
	// in place, and a w:pict that existed before is dropped.
	bmStart = (Element) bmStart.detach();
	bmEnd = (Element) bmEnd.detach();
	if (wrElement != null)
	{
	    wrElement = (Element) wrElement.detach();
	}
	if (picture != null)
	{
	    picture = (Element) picture.detach();
	}

	final Namespace o = Namespace.getNamespace("o", "urn:schemas-microsoft-com:office:office");
	final Namespace r = Namespace.getNamespace("r","http://schemas.openxmlformats.org/officeDocument/2006/relationships");

	// The r:id links the image data to a relationship in the part's relationship file; relationId
	// must name an image relationship there.
	final Attribute wRelName = new Attribute("id", relationId, r);
	final Attribute vshapeId = new Attribute("id", "_x0000_i1026");
	final Attribute vshapeType = new Attribute("type", "#_x0000_t75");
	final Attribute vshapeStyle = new Attribute("style", "width:" + width
		+ "pt;height:" + height + "pt");
	// The empty title attribute is put in the "o" namespace declared above.
	final Attribute vimagedataOTitle = new Attribute("title", "", o);

	final Element vImageDataElement = new Element("imagedata","v","urn:schemas-microsoft-com:vml");
	vImageDataElement.setAttribute(wRelName);
	vImageDataElement.setAttribute(vimagedataOTitle);

	final Element vShapeElement = new Element("shape", "v","urn:schemas-microsoft-com:vml");
	vShapeElement.setAttribute(vshapeId);
	vShapeElement.setAttribute(vshapeType);
	vShapeElement.setAttribute(vshapeStyle);
	vShapeElement.addContent(vImageDataElement);

	final Element wPictElement = new Element("pict", "w","http://schemas.openxmlformats.org/wordprocessingml/2006/main");
	wPictElement.addContent(vShapeElement);
	Element rElement = new Element("r", "w","http://schemas.openxmlformats.org/wordprocessingml/2006/main");
	rElement.addContent(wPictElement);

	if (pElement != null)
	{
	    if (bmStart != null)
		pElement.addContent(bmStart);
	    if (wrElement != null)
		pElement.addContent(wrElement);
	    if (rElement != null)
		pElement.addContent(rElement);

	    if (bmEnd != null)
		pElement.addContent(bmEnd);
	}
    }

    /**
     * Works like textUpdater, but decides on the first w:hyperlink in the paragraph instead of the
     * first w:t. With none, a new hyperlink whose r:id is "rId"+randomId, holding one styled run
     * with inputString, is inserted after bmStart or rebuilt into the table cell. With one, the
     * text and relationship id are updated in place.
     */
    public static void hyperlinkWriter(Document saxDoc, String xPath, String randomId, String inputString)
    throws JDOMException
    {
	Element bmStart = null;
	Element bmEnd = null;
	Element pElement = null;
	Element wtElement = null;
	Element wrElement = null;
	Element hyperlink = null;
	bmStart = getPathElement(xPath, saxDoc);
	final String bmStartIdValue = findAttributeByName(bmStart, "id");
	bmEnd = findElementByName(bmStart, "w:bookmarkEnd", bmStartIdValue,
		bmStartIdValue);

	final Element parentOfAnnotation = bmEnd.getParentElement();
	/** check if the Element with qualifiedName "w:p" is present in body */
	pElement = findElementInParent(parentOfAnnotation, "w:p");
	hyperlink = findElementInParent(pElement, "w:hyperlink");
	final Element parentOfParagraph = pElement.getParentElement();
	wtElement = findElementInParent(pElement, "w:t");
	wrElement = findElementInParent(pElement, "w:r");
	/** check if the Element is present in table cell */
	Element tcPrElement = findElementInParent(parentOfParagraph, "w:tcPr");
	if (tcPrElement != null)
	{
	    if ("tc".equals(parentOfParagraph.getName()))
	    {
		// The cell is rebuilt only when the paragraph has no hyperlink yet; otherwise the existing
		// hyperlink is reused below.
		if (hyperlink == null)
		{
		    tcPrElement = (Element) tcPrElement.detach();
		    bmStart = (Element) bmStart.detach();
		    bmEnd = (Element) bmEnd.detach();
		    pElement = (Element) pElement.detach();
		}
	    }
	}
	Element wHyperlink = new Element("hyperlink","w","http://schemas.openxmlformats.org/wordprocessingml/2006/main");
	Namespace r = Namespace.getNamespace("r","http://schemas.openxmlformats.org/officeDocument/2006/relationships");
	final String relationId = "rId" + randomId;
	Attribute wRelName = new Attribute("id", relationId, r);
	// The new hyperlink gets the relationship id only in this branch; the wRelName built above is
	// used again in the else branch.
	if(hyperlink == null){
	    wHyperlink.setAttribute(wRelName);
	    wrElement = new Element("r", "w","http://schemas.openxmlformats.org/wordprocessingml/2006/main");
	    wtElement = new Element("t", "w","http://schemas.openxmlformats.org/wordprocessingml/2006/main").setText(inputString);
	    addWrPrHyperlinkStyle(wrElement);
	    wrElement.addContent(wtElement);
	    wHyperlink.addContent(wrElement);
	    	    
	    if ((tcPrElement != null) && "tc".equals(parentOfParagraph.getName()))
	    {
		parentOfParagraph.addContent(tcPrElement);
		pElement.addContent(bmStart);
		pElement.addContent(wHyperlink);
		pElement.addContent(bmEnd);
		parentOfParagraph.addContent(pElement);
	    } else
		bmStart.getParentElement().addContent(bmStart.getParentElement().indexOf(bmStart) + 1, wHyperlink);

	} else
	{
	    // The paragraph must contain a w:t, because wtElement is the first text element anywhere
	    // in the paragraph, not necessarily inside the hyperlink. Re-adding the detached hyperlink
	    // makes it the paragraph's last child, after any bookmarkEnd there.
	    Element parentHyperLinkElement = (Element) hyperlink.detach();
	    wtElement.setText("");
	    wtElement.setText(inputString);
	    // The old r:id is removed first, then wRelName is set; the hyperlink keeps its other
	    // attributes and children.
	    parentHyperLinkElement.removeAttribute("id", r);
	    parentHyperLinkElement.setAttribute(wRelName);
	    pElement.addContent(parentHyperLinkElement);
	}

    }
    

    /**
     * Adds a Relationship to the rels file at relationFilePath and returns the number used. If the
     * id is taken, the number goes up by one and the check repeats through relationCycleCheck,
     * rereading the file each time: with rId5 and rId6 present, "5" writes rId7 and returns "7". A
     * missing file throws FileNotFoundException with Constants.RELATIONSHIP_XML_MISSING.
     */
    public String addRelationshipElement(String relationFilePath, String randomId, String targetValue,
	    String targetType) throws FileNotFoundException, IOException, JDOMException
    {
	// A non-numeric randomId throws NumberFormatException; leading zeros vanish, so "007" gives
	// "rId7".
	int randomNbr = Integer.parseInt(randomId);
	final String relationId = "rId".concat(String.valueOf(randomNbr));
	final String httpString = "http";
	final String schemeSeparator = "://";
	final String xpath = "//r:Relationship[@Id='".concat(relationId).concat("']");
	String relsPath = relationFilePath;
	FileOutputStream fos;
	XMLOutputter outputter;
	File f = new File(relsPath);
	if (f.exists())
	{
	    SAXBuilder builder = new SAXBuilder();
	    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    Document doc = builder.build(f);
	    Boolean isElementExist = relationshipElementExist(xpath, doc);
	    if (targetType.equalsIgnoreCase(Constants.RELATIONSHIP_FLAG_HYPERLINK))
	    {
		if (!targetValue.trim().startsWith(httpString))
		{
		    targetValue = httpString.concat(schemeSeparator)
			    .concat(targetValue);
		}
	    }

	    // The nested call writes the file and sets counter; this level writes nothing.
	    if (isElementExist)
	    {
		randomNbr += 1;
		counter = randomNbr;
		relationCycleCheck(relationFilePath, String.valueOf(randomNbr), targetValue,
			targetType);
	    } else
	    {
		counter = randomNbr;
		Element relationshipElement = null;
		// The element gets the namespace with no prefix, matching the r:Relationship test above. A
		// targetType that is neither the image nor the hyperlink flag gets only the Id attribute.
		relationshipElement = new Element("Relationship",Constants.RELATIONSHIP_NAMESPACE_BASE_URI);
		relationshipElement.setAttribute("Id", relationId);
		if(targetType.equalsIgnoreCase(Constants.RELATIONSHIP_FLAG_IMAGE))
		{
		    // Image targets are paths relative to the rels file's folder, e.g. "pic.png" becomes
		    // "media/pic.png".
		    String mediaRelativePath = "media/" + targetValue;
		relationshipElement
		.setAttribute("Type",
			Constants.RELATIONSHIP_NAMESPACE_IMAGE_URI);
		relationshipElement.setAttribute("Target", mediaRelativePath);
		}
		else if(targetType.equalsIgnoreCase(Constants.RELATIONSHIP_FLAG_HYPERLINK))
		{
		    relationshipElement.setAttribute("Type", Constants.RELATIONSHIP_NAMESPACE_HYPERLINK_URI);
		    relationshipElement.setAttribute("Target", targetValue);
		    relationshipElement.setAttribute("TargetMode", Constants.RELATIONSHIP_EXTERNAL_HYPERLINK);
		}
		doc.getRootElement().addContent(relationshipElement);

		 // The whole parsed document is written back over the file in raw format, so no
		 // indentation or line breaks are added.
		 fos = new FileOutputStream(new File(relsPath));
		 outputter = new XMLOutputter(Format.getRawFormat());
		 outputter.output(doc, fos);
		 fos.close();
	    }
	    return String.valueOf(getCounter());    
	}
	else{
	    throw new FileNotFoundException(Constants.RELATIONSHIP_XML_MISSING);
	}
	
    }

    public static void addContentType(String configFilePath,
	    String extensionName) throws FileNotFoundException, IOException,
	    DocxHandlerException, JDOMException
    {

	// The extension is lower-cased for the lookup and for the new element, so "PNG" looks for
	// Extension='png' and would add Extension "png" with ContentType "image/png". The
	// attribute-only XPath needs no namespace prefix, though relationshipElementExist is used.
	final String xpath = "//*[@Extension='".concat(extensionName.toLowerCase()).concat("']");
	String contentConfigPath = configFilePath;
	FileOutputStream fos;
	XMLOutputter outputter;
	File f = new File(contentConfigPath);
	// A missing file throws FileNotFoundException with Constants.CONFIGURATION_XML_MISSING; when a
	// matching element already exists, the file is left untouched.
	if (f.exists())
	{
	    SAXBuilder builder = new SAXBuilder();
	    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    Document doc = builder.build(f);
	    Boolean isElementExist = relationshipElementExist(xpath, doc);
	    if (!isElementExist)
	    {
		Element defaultElement = null;
		defaultElement = new Element("Default",
			"http://schemas.openxmlformats.org/package/2006/content-types");
		defaultElement.setAttribute("Extension",extensionName.toLowerCase());
		defaultElement.setAttribute("ContentType", "image/".concat(extensionName.toLowerCase()));
		doc.getRootElement().addContent(defaultElement);
		fos = new FileOutputStream(new File(contentConfigPath));
		outputter = new XMLOutputter(Format.getRawFormat());
		outputter.output(doc, fos);
		fos.close();
	    }
	}
	else{
	    throw new FileNotFoundException(Constants.CONFIGURATION_XML_MISSING);
	}
    }

    public void relationCycleCheck(final String relationFilePath, String randomId,
	    final String targetValue, final String targetType) throws FileNotFoundException, IOException, JDOMException
    {
	// Calls addRelationshipElement again with the next number, which forms the loop that searches
	// for a free id; each step updates counter on this instance.
	addRelationshipElement(relationFilePath, randomId, targetValue, targetType);
    }

    /**
     * Decodes the source with ImageIO and re-encodes it under the same file name inside mediaPath,
     * taking the format name from the text after the last dot: "logo.final.PNG" gives "PNG".
     * ImageIO.read returns null for data it cannot decode.
     */
    public static void writeMedia(final String mediaPath, final String absoluteImagePath)
	    throws FileNotFoundException,IOException
    {
	String imageName = null;
	File sourceFilePath = new File(absoluteImagePath);		
	String[] format = null;
	if (sourceFilePath.exists() && sourceFilePath.isFile())
	{
	    imageName = sourceFilePath.getName();
	    format = (imageName.split("\\."));

	    File mediaFilePath = new File(mediaPath, imageName);
	    if (!mediaFilePath.exists())
	    {
		mediaFilePath.mkdirs();
	    }
	    if (format != null)
	    {
		BufferedImage image = ImageIO.read(sourceFilePath);
		// the file extension names the image format
		ImageIO.write(image, format[format.length - 1], mediaFilePath);
	    }
	    else{
		throw new FileNotFoundException(Constants.INVALID_IMAGE); 
	    } 
	}
	else{
	    // Thrown when the source path is missing or is not a regular file; the message ends with
	    // that path.
	    throw new FileNotFoundException(" - The specified image Path/Image is not exist. ".concat(absoluteImagePath));
	}
    }

    /**
     * Write String XML content to document
     * 
     * @param saxDoc
     * @param xPath
     * @param inputString
     * @throws JDOMException
     * @throws IOException
     */
    public static void contentControlWriter(final Document saxDoc,
    	final String xPath, final String inputString)
    	throws JDOMException, IOException
    {
    	 // Replaces the content of every element matching xPath with the child elements of the
    	 // root of inputString.
    	 writeContentToDoc(xPath,saxDoc,inputString);
    }

    @SuppressWarnings("rawtypes")
    private static void writeContentToDoc(final String strPath, final Document doc,
	    final String content) throws JDOMException
    {
	List lstElements = null;
	Document document = null;
	Element elm;
	List children;
	Element elChild;

	final XPath xPath = XPath.newInstance(strPath);
	// No namespace prefixes are registered, and every selected node is cast to Element, so a
	// selected attribute or text node fails with ClassCastException.
	lstElements = xPath.selectNodes(doc);

	// loadXMLString returns null if the content does not parse; that is reported only when at
	// least one node matches.
	document = loadXMLString(content);
	if (lstElements != null && lstElements.size() > 0)
	{
	    if (document == null)
	    {
		throw new JDOMException(" - The XML content to write is not a valid XML Document");
	    }
	    final ListIterator itlstElm = lstElements.listIterator();

	    while (itlstElm.hasNext())
	    {
		elm = (Element) itlstElm.next();
		// Clears all of elm's content, then adds copies of the root's child elements only, so the
		// root itself and its direct text are dropped: "<root><a/><b/></root>" leaves elm with
		// children a and b. Clones are needed because one element can have only one parent, and
		// each match gets its own copy.
		elm.removeContent();
		children = document.getRootElement().getChildren();
		for (int i = 0; i < children.size(); i++)
		{
		    elChild = (Element) children.get(i);
		    elm.addContent((Element) elChild.clone());
		}
	    }
	}
    }

/**
     * Return the transformed Content as a Document Object. If the String
     * content is needed, then used the method
     * {@link #getTransformedContentAsString(String, String)}
     * 
     * @param xsltPath
     * @param xmlPath
     * @return
     * @throws DocxHandlerException
     */
    private static Document getTransformedContentAsDocument(final String xsltPath,
	    final String xmlPath) throws DocxHandlerException
    {
	// Runs the stylesheet at xsltPath over the file at xmlPath and parses the output; output that
	// is not well-formed XML yields null. A missing input becomes DocxHandlerException with
	// Constants.FILE_MISSING, and a stylesheet or transform error uses
	// Constants.XML_XSLT_TRANSFORMATION_EXCEPTION.
	StringWriter writer = new StringWriter();
	Transformer trans = null;
	try
	{
	    Source xmlSource = getStreamSource(xmlPath);
	    Source xsltSource = new StreamSource(new FileInputStream(new File(
		    xsltPath)));
	    TransformerFactory transFact = newTransformerFactory();
	    trans = transFact.newTransformer(xsltSource);
	    trans.transform(xmlSource, new StreamResult(writer));
	} catch (FileNotFoundException e)
	{
	    throw new DocxHandlerException(Constants.FILE_MISSING,e);
	} catch (TransformerException e)
	{
	    throw new DocxHandlerException(Constants.XML_XSLT_TRANSFORMATION_EXCEPTION,e);
	}
	Document document = loadXMLString(writer.getBuffer().toString());
	return document;

    }

    /**
     * API to return the transformed Content as a String Object.
     * 
     * @param xsltPath
     * @param xmlPath
     * @return
     * @throws DocxHandlerException
     */
    public static String getTransformedContentAsString(final String xsltPath,
	    final String xmlPath) throws DocxHandlerException
    {
	// Same transform and error mapping as getTransformedContentAsDocument, but returns the output
	// text without parsing it.
	StringWriter writer = new StringWriter();
	Transformer trans = null;
	try
	{
	    Source xmlSource = getStreamSource(xmlPath);
	    Source xsltSource = new StreamSource(new FileInputStream(new File(
		    xsltPath)));
	    TransformerFactory transFact = newTransformerFactory();
	    trans = transFact.newTransformer(xsltSource);
	    trans.transform(xmlSource, new StreamResult(writer));
	} catch (FileNotFoundException e)
	{
	    throw new DocxHandlerException(Constants.FILE_MISSING,e);
	} catch (TransformerException e)
	{
	    throw new DocxHandlerException(Constants.XML_XSLT_TRANSFORMATION_EXCEPTION,e);
	}

	return writer.getBuffer().toString();
    }

    /**
     * Create a TransformerFactory that does not load external DTDs or
     * stylesheets
     * 
     * @return TransformerFactory
     */
    private static TransformerFactory newTransformerFactory()
    {
	// setAttribute throws IllegalArgumentException when the JAXP implementation does not support
	// an attribute, and that runtime exception is not mapped to DocxHandlerException by the
	// callers.
	TransformerFactory transFact = TransformerFactory.newInstance();
	transFact.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
	transFact.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
	return transFact;
    }

    /**
     * Create a StreamSource from the XML file at the given path
     * 
     * @param xmlPath
     * @return StreamSource of the Xml File
     * @throws FileNotFoundException
     */
    private static StreamSource getStreamSource(final String xmlPath)
	    throws FileNotFoundException
    {
	File inputXMLFile = new File(xmlPath);
	// Throws FileNotFoundException with no message, which both transform methods map to
	// Constants.FILE_MISSING.
	if (!inputXMLFile.exists())
	{
	    throw new FileNotFoundException();
	}
	StreamSource xmlSource = new StreamSource(inputXMLFile);
	return xmlSource;

    }

    /**
     * Load a Jdom Document from String
     * 
     * @param xml
     * @return Document
     */
    private static Document loadXMLString(final String xml)
    {
	try
	{
	    // A null xml makes the StringReader constructor throw, and that is caught too, so the
	    // result is null.
	    final Document doc = loadXML(new StringReader(xml));
	    return doc;
	} catch (final Exception e)
	{
	    return null;
	}
    }

    /**
     * Load a Jdom Document from Reader
     * 
     * @param r
     * @return Document
     */
    public static Document loadXML(final Reader r)
    {

	try
	{
	    // Any parse, read or feature error returns null instead of throwing; the reader is closed
	    // only after a successful build.
	    final SAXBuilder builder = new SAXBuilder();
	    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    final Document doc = builder.build(r);
	    r.close();
	    return doc;
	} catch (final Exception e)
	{

	    return null;
	}
    }
}
