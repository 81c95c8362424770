package com.ralrodex.spray;

import com.ralrodex.DocxHandlerException;
import com.ralrodex.operations.DOCXHandler;
import com.ralrodex.util.Constants;
import com.ralrodex.util.DOCXUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/** This class is responsible for the spray operations and facilitates to do the following bookmark options. 
 * &emsp; * Text
 * &emsp; * Image
 * &emsp; * Hyperlink
 * &emsp; * Custom XML
 */
public class BookmarkSprayer {
    
    /** This method is used to set the value to the text content in DOCX document with bookmark location.
     * To use this operation, the specific bookmarks should be placed in the WordML content of the DOCX file.
     * @param extractedPath
     * @param bookmarkName
     * @param textValue
     * @param style
     * @throws DocxHandlerException
     * @throws FileNotFoundException
     * @throws IOException
     * @throws JDOMException
     */
    public void sprayText(String extractedPath, String bookmarkName, String textValue, String style) throws DocxHandlerException,FileNotFoundException, IOException,JDOMException{
        // Candidate WordML parts come from DOCXHandler; they are searched in the order that list
        // gives.
        ArrayList<String> sprayFilesCollection = DOCXHandler.getFilesToSpray(extractedPath);
        // The bookmark name is placed between single quotes inside the XPath, so the match is on
        // the exact w:name value.
        String xPath = Constants.BOOKMARK_START + bookmarkName + Constants.BOOKMARK_START_CLOSE;
        boolean isXpathExist = false;
        for (String xmlFilePath : sprayFilesCollection) {
            InputStream is = new FileInputStream(xmlFilePath);
            Document saxDoc = DOCXUtil.loadXmlFromInputStream(is);
            // The loader returns null instead of throwing for unparsable input; stop at the first
            // such part, before any later part is searched.
            if(saxDoc == null) {
                throw new DocxHandlerException(xmlFilePath + Constants.NO_VALID_XML_FOUND);
            }
            /*
             * This block is checking whether the XPath the specified element is exist in the Xml stream.
             */
            if(DOCXUtil.isElementExist(xPath,saxDoc)) {
                isXpathExist = true;
                DOCXUtil.textUpdater(saxDoc, xPath, textValue, style);
                /*
                 * Write the updated document
                 */
                FileOutputStream os = new FileOutputStream(new File(xmlFilePath));
                // Raw format writes the tree without adding indentation or trimming, so whitespace
                // inside text runs stays as it was.
                new XMLOutputter(Format.getRawFormat()).output(saxDoc, os);
                os.close();
            }
            is.close();
            // Only the first part holding the bookmark is updated; parts after it are never
            // opened.
            if (isXpathExist) {
                break;
            }
        }
        // Reaching here means no listed part held the bookmark, including the case where the list
        // is empty.
        if (!isXpathExist) {
            throw new DocxHandlerException(xPath + Constants.NO_XPATH_FOUND);
        }
    }
    
    	/** This method is used to set the value to the text content in DOCX document with bookmark location.
	 * To use this operation, the specific bookmarks should be placed in the WordML content of the DOCX file.
	 * 
	 * 	Note: This method allows to spray only in case of giving the target file. The user should input 
	 * 			the target file which is the file user previously modified
	 * 
	 * @param xmlFilePath
	 * @param bookmarkName
	 * @param textValue
	 * @param style
	 * @throws DocxHandlerException
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws JDOMException
	 */
	public void sprayTextTargetFile(String xmlFilePath, String bookmarkName,
			String textValue, String style) throws DocxHandlerException,
			FileNotFoundException, IOException, JDOMException {
		// Unlike sprayText, only the single given part is searched, so the bookmark must sit in
		// that file.
		String xPath = Constants.BOOKMARK_START + bookmarkName + Constants.BOOKMARK_START_CLOSE;
		boolean isXpathExist = false;
		
		InputStream is = new FileInputStream(xmlFilePath);
		Document saxDoc = DOCXUtil.loadXmlFromInputStream(is);

		// A null result means the file did not parse as XML; that case throws without touching the
		// file.
		if (saxDoc != null) {
			/*
			 * This block is checking whether the XPath the specified element is
			 * exist in the Xml stream.
			 */
			if (DOCXUtil.isElementExist(xPath, saxDoc)) {
				isXpathExist = true;
				DOCXUtil.textUpdater(saxDoc, xPath, textValue, style);
				/*
				 * Write the updated document
				 */
				FileOutputStream os = new FileOutputStream(
						new File(xmlFilePath));
				new XMLOutputter(Format.getRawFormat()).output(saxDoc, os);
				os.close();
			}
			is.close();
			// The file is rewritten only when the bookmark was found; otherwise it is left
			// unchanged and this exception follows.
			if (!isXpathExist) {
				throw new DocxHandlerException(xPath
						+ Constants.NO_XPATH_FOUND);
			}
		} else {
			throw new DocxHandlerException(
					xmlFilePath
							+ Constants.NO_VALID_XML_FOUND);
		}
	}
    
    /** Add a new image at the bookmark location in this WordML content
     * @param docExtractedPath
     * @param bookmarkName
     * @param height
     * @param width
     * @param imageAbsolutePath
     * @throws DocxHandlerException
     * @throws FileNotFoundException
     * @throws IOException
     * @throws JDOMException
     */
    public void sprayImage(String docExtractedPath, String bookmarkName, Integer height, Integer width, String imageAbsolutePath)throws DocxHandlerException,FileNotFoundException, IOException,JDOMException {
        // Media, content types and relationships are resolved against the extraction root, while
        // the bookmark is searched in each listed part.
        ArrayList<String> sprayFilesCollection = DOCXHandler.getFilesToSpray(docExtractedPath);
        
        String xPath = Constants.BOOKMARK_START + bookmarkName + Constants.BOOKMARK_START_CLOSE;
        boolean isXpathExist = false;
        DOCXUtil xmlHelper = new DOCXUtil();
        for (String xmlFilePath : sprayFilesCollection) {
            InputStream is = new FileInputStream(xmlFilePath);
            Document saxDoc = DOCXUtil.loadXmlFromInputStream(is);
            if(saxDoc == null) {
                throw new DocxHandlerException(xmlFilePath + Constants.NO_VALID_XML_FOUND);
            }
            /*
             * This block is checking whether the XPath the specified element is exist in the Xml stream.
             */
            if(DOCXUtil.isElementExist(xPath,saxDoc)) {
                isXpathExist = true;
    		/*
    		 * Generating random ID for relations(images) 
    		 */
    		Double random= new Double(Math.random()*1000) ;
    		// intValue truncates toward zero, so the first number is 0 to 999 and the id has two
    		// to four characters.
    		String randomId = Integer.toString(random.intValue());
    		random= new Double(Math.random()*10) ;
    		randomId = randomId+ Integer.toString(random.intValue());	
    		/*
    		 * Embedding the picture with the content
    		 */
            String mediaPath = docExtractedPath + Constants.MEDIA_PATH;
            /*
             * Validating the image file and taking its format as the content type.
             */
            String imageName =null;
            File sourceFilePath = new File(imageAbsolutePath);
            String format[]=null;
            String contentType =null;
            try{
        		if((sourceFilePath.exists()) && (sourceFilePath.isFile())) {
        			imageName =  sourceFilePath.getName();
        			// split takes a regex; it splits at the last dot only, so format[1] is the
        			// file name's extension.
        			format = imageName.split("\\.(?=[^.]*$)");				
        		}else{
        			// Thrown inside the try, but it is a DocxHandlerException, so the
        			// ArrayIndexOutOfBounds handler below does not catch it.
        			throw new DocxHandlerException(Constants.INVALID_IMAGE_PATH);
				} 
            	// The extension check ignores case, so "PNG" and "Jpg" are accepted and passed on
            	// unchanged as the content type.
            	if((format[1]==null) || (!((format[1].equalsIgnoreCase(Constants.JPEG_EXTENSION)) || 
            		(format[1].equalsIgnoreCase(Constants.JPG_EXTENSION)) || (format[1].equalsIgnoreCase(Constants.PNG_EXTENSION)) || 
            		(format[1].equalsIgnoreCase(Constants.GIF_EXTENSION))))) {
            		throw new DocxHandlerException(Constants.INVALID_IMAGE);
            	} else{   
	            	contentType=format[1];
	            }
            }catch(ArrayIndexOutOfBoundsException e){
            	 // A file name with no dot yields a single-element array, so reading format[1]
            	 // lands here.
            	 throw new DocxHandlerException(Constants.NO_IMAGE_EXTENSION_FOUND);
            }
            // The image is copied into word/media only after its name and extension are accepted.
            DOCXUtil.writeMedia(mediaPath, imageAbsolutePath);
            String configFilePath = docExtractedPath + Constants.CONFIGURATION_XML;
            // The extension must be registered in [Content_Types].xml for the package to declare a
            // type for the new media part.
            DOCXUtil.addContentType(configFilePath, contentType);
            String relationFilePath = docExtractedPath + Constants.RELATIONSHIP_XML;
            // The id actually written to the relationships file is the one returned, which the
            // picture markup must reference.
            randomId= xmlHelper.addRelationshipElement(relationFilePath, randomId, imageName,Constants.RELATIONSHIP_FLAG_IMAGE);
    		// The picture is inserted only after the relationship exists, so its id points to a
    		// registered image.
    		DOCXUtil.pictureUpdater(saxDoc, xPath, randomId, height, width);	
            /*
             * Write the updated document
             */
            FileOutputStream os = new FileOutputStream(new File(xmlFilePath));
            new XMLOutputter(Format.getRawFormat()).output(saxDoc, os);
            os.close();
            }
            is.close();
            // As with text, only the first part containing the bookmark receives the image.
            if (isXpathExist) {
                break;
            }
        }
        if (!isXpathExist) {
            throw new DocxHandlerException(xPath + Constants.NO_XPATH_FOUND);
        }
    }

	/** Add a new image at the bookmark location in this WordML content
	 * 	
	 * 		Note: This method allows to spray only in case of giving the target file. The user should input 
	 * 			  the target file which is the file user previously modified
	 * 
	 * 
	 * @param docExtractedPath
	 * @param xmlFilePath
	 * @param bookmarkName
	 * @param height
	 * @param width
	 * @param imageAbsolutePath
	 * @throws DocxHandlerException
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws JDOMException
	 */
	public void sprayImageTargetFile(String docExtractedPath, String xmlFilePath,String bookmarkName, Integer height, Integer width, String imageAbsolutePath) throws DocxHandlerException, FileNotFoundException,IOException, JDOMException {

		// The target file is searched alone, but media and relationship files still come from
		// docExtractedPath.
		String xPath = Constants.BOOKMARK_START + bookmarkName + Constants.BOOKMARK_START_CLOSE;
		boolean isXpathExist = false;
		// addRelationshipElement is an instance method, so a DOCXUtil object is needed alongside
		// the static helpers.
		DOCXUtil xmlHelper = new DOCXUtil();
		InputStream is = new FileInputStream(xmlFilePath);
		Document saxDoc = DOCXUtil.loadXmlFromInputStream(is);

        if (saxDoc != null) {
        	/*
        	 * This block is checking whether the XPath the specified element is exist in the Xml stream.
        	 */
            if(DOCXUtil.isElementExist(xPath,saxDoc)) {
                isXpathExist = true;
    		/*
    		 * Generating random ID for relations(images) 
    		 */
    		Double random= new Double(Math.random()*1000) ;
    		String randomId = Integer.toString(random.intValue());
    		random= new Double(Math.random()*10) ;
    		randomId = randomId+ Integer.toString(random.intValue());	
    		/*
    		 * Embedding the picture with the content
    		 */
            String mediaPath = docExtractedPath + Constants.MEDIA_PATH;
            /*
             * Validating the image file and taking its format as the content type.
             */
            String imageName =null;
            File sourceFilePath = new File(imageAbsolutePath);
            String format[]=null;
            String contentType =null;
            try{
        		// A missing path or a directory is rejected here, before writeMedia runs.
        		if((sourceFilePath.exists()) && (sourceFilePath.isFile())) {
        			imageName =  sourceFilePath.getName();
        			format = imageName.split("\\.(?=[^.]*$)");				
        		}else{
        			throw new DocxHandlerException(Constants.INVALID_IMAGE_PATH);
				} 
            	if((format[1]==null) || (!((format[1].equalsIgnoreCase(Constants.JPEG_EXTENSION)) || 
            		(format[1].equalsIgnoreCase(Constants.JPG_EXTENSION)) || (format[1].equalsIgnoreCase(Constants.PNG_EXTENSION)) || 
            		(format[1].equalsIgnoreCase(Constants.GIF_EXTENSION))))) {
            		throw new DocxHandlerException(Constants.INVALID_IMAGE);
            	} else{   
	            	contentType=format[1];
	            }
            }catch(ArrayIndexOutOfBoundsException e){
            	 throw new DocxHandlerException(Constants.NO_IMAGE_EXTENSION_FOUND);
            }
            // The image is copied into word/media only after its name and extension are accepted.
            DOCXUtil.writeMedia(mediaPath, imageAbsolutePath);
            String configFilePath = docExtractedPath + Constants.CONFIGURATION_XML;
            DOCXUtil.addContentType(configFilePath, contentType);
            String relationFilePath = docExtractedPath + Constants.RELATIONSHIP_XML;
            // Keep the returned id; the picture below must use exactly what was stored in
            // document.xml.rels.
            randomId= xmlHelper.addRelationshipElement(relationFilePath, randomId, imageName,Constants.RELATIONSHIP_FLAG_IMAGE);
    		DOCXUtil.pictureUpdater(saxDoc, xPath, randomId, height, width);	

            /*
             * Write the updated document
             */
            FileOutputStream os = new FileOutputStream(new File(xmlFilePath));
            new XMLOutputter(Format.getRawFormat()).output(saxDoc, os);
            os.close();
            }
            is.close();

            // The relationship and media changes above happen only when the bookmark was found in
            // this file.
            if (!isXpathExist) {
            	throw new DocxHandlerException(xPath + Constants.NO_XPATH_FOUND);
            }
        }else {
        	throw new DocxHandlerException(xmlFilePath + Constants.NO_VALID_XML_FOUND);
        }
	}
    
    
	/** Add a new hyperlink at the bookmark location in this WordML content
	 * 
	 * @param docExtractedPath
	 * @param bookmarkName
	 * @param targetName
	 * @param targetURLValue
	 * @throws DocxHandlerException
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws JDOMException
	 */
    public void sprayHyperLink(String docExtractedPath, String bookmarkName, String targetName, String targetURLValue)throws DocxHandlerException,FileNotFoundException, IOException,JDOMException {
        ArrayList<String> sprayFilesCollection = DOCXHandler.getFilesToSpray(docExtractedPath);
        
        // The target URL goes into the relationships file; the visible text is written at the
        // bookmark.
        String xPath = Constants.BOOKMARK_START + bookmarkName + Constants.BOOKMARK_START_CLOSE;
        boolean isXpathExist = false;
        DOCXUtil xmlHelper = new DOCXUtil();
        for (String xmlFilePath : sprayFilesCollection) {
            InputStream is = new FileInputStream(xmlFilePath);
            Document saxDoc = DOCXUtil.loadXmlFromInputStream(is);
            if(saxDoc == null) {
                throw new DocxHandlerException(xmlFilePath + Constants.NO_VALID_XML_FOUND);
            }
            /*
             * This block is checking whether the XPath the specified element is exist in the Xml stream.
             */
            if(DOCXUtil.isElementExist(xPath,saxDoc)) {
                isXpathExist = true;
    		/*
    		 * Generating random ID for relations(hyperlinks) 
    		 */
    		Double random= new Double(Math.random()*1000) ;
    		String randomId = Integer.toString(random.intValue());
    		random= new Double(Math.random()*10) ;
    		randomId = randomId+ Integer.toString(random.intValue());	
    		/*
    		 * Registering the hyperlink relation and writing the hyperlink into the content
    		 */
            String relationFilePath = docExtractedPath + Constants.RELATIONSHIP_XML;
            // The returned id replaces the generated one and is what the hyperlink element must
            // reference.
            randomId= xmlHelper.addRelationshipElement(relationFilePath, randomId, targetURLValue,Constants.RELATIONSHIP_FLAG_HYPERLINK);
            // The relationship is registered before the content is written, so the link id is
            // never left without a matching relationship.
            DOCXUtil.hyperlinkWriter(saxDoc, xPath, randomId,targetName);

            /*
             * Write the updated document
             */
            FileOutputStream os = new FileOutputStream(new File(xmlFilePath));
            new XMLOutputter(Format.getRawFormat()).output(saxDoc, os);
            os.close();
            }
            is.close();
            // Only the first part holding the bookmark gets the hyperlink and the one relationship
            // entry.
            if (isXpathExist) {
                break;
            }
        }
        if (!isXpathExist) {
            throw new DocxHandlerException(xPath + Constants.NO_XPATH_FOUND);
        }
    }


	/** Add a new hyperlink at the bookmark location in this WordML content
	 * 
	 * 	Note: This method allows to spray only in case of giving the target file. The user should input 
	 * 			the target file which is the file user previously modified
	 * 
	 * @param docExtractedPath
	 * @param xmlFilePath
	 * @param bookmarkName
	 * @param targetName
	 * @param targetURLValue
	 * @throws DocxHandlerException
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws JDOMException
	 */
	public void sprayHyperLinkTargetFile(String docExtractedPath, String xmlFilePath, String bookmarkName, String targetName, String targetURLValue)throws DocxHandlerException, FileNotFoundException,IOException, JDOMException {

		// Only the given file is searched; the relationships file path still derives from
		// docExtractedPath.
		String xPath = Constants.BOOKMARK_START + bookmarkName + Constants.BOOKMARK_START_CLOSE;
		boolean isXpathExist = false;
		DOCXUtil xmlHelper = new DOCXUtil();
		InputStream is = new FileInputStream(xmlFilePath);
		Document saxDoc = DOCXUtil.loadXmlFromInputStream(is);
        if (saxDoc != null) {
            /*
             * This block is checking whether the XPath the specified element is
             * exist in the Xml stream.
             */
            if (DOCXUtil.isElementExist(xPath, saxDoc)) {
                isXpathExist = true;
                /*
                 * Generating random ID for relations(hyperlinks)
                 */
                Double random = new Double(Math.random() * 1000);
                String randomId = Integer.toString(random.intValue());
                random = new Double(Math.random() * 10);
                randomId = randomId + Integer.toString(random.intValue());
                /*
                 * Registering the hyperlink relation and writing the hyperlink into the content
                 */
                String relationFilePath = docExtractedPath + Constants.RELATIONSHIP_XML;
                // The hyperlink written below uses the id returned here, not the generated
                // candidate.
                randomId = xmlHelper.addRelationshipElement(relationFilePath,
                        randomId, targetURLValue,Constants.RELATIONSHIP_FLAG_HYPERLINK);
                DOCXUtil.hyperlinkWriter(saxDoc, xPath, randomId, targetName);

                /*
                 * Write the updated document
                 */
                FileOutputStream os = new FileOutputStream(new File(xmlFilePath));
                new XMLOutputter(Format.getRawFormat()).output(saxDoc, os);
                os.close();
            }
            is.close();

            // Without a matching bookmark no relationship is added and the file is not rewritten.
            if (!isXpathExist) {
                throw new DocxHandlerException(xPath
                        + Constants.NO_XPATH_FOUND);
            }
        } else {
            throw new DocxHandlerException(xmlFilePath
                    + Constants.NO_VALID_XML_FOUND);
        }
    }
    
    /** This method is used to insert the XML into the DOCX document at the target location through StructuredDocumentTag(content control)
     * @param extractedPath
     * @param contentControlID
     * @param inputXML
     * @throws DocxHandlerException
     * @throws FileNotFoundException
     * @throws IOException
     * @throws JDOMException
     */
    public void sprayCustomXML(String extractedPath, String contentControlID, String inputXML)throws DocxHandlerException,FileNotFoundException, IOException,JDOMException {
        
        // The content control is matched by the w:val of its w:id, and the new XML goes into its
        // w:sdtContent.
        String contentControlPath = "//w:sdt[w:sdtPr/w:id[@w:val='"+contentControlID+"']]/w:sdtContent";
        ArrayList<String> sprayFilesCollection = DOCXHandler.getFilesToSpray(extractedPath);
        boolean isXpathExist = false;
        for (String xmlFilePath : sprayFilesCollection) {
            InputStream is = new FileInputStream(xmlFilePath);
            Document saxDoc = DOCXUtil.loadXmlFromInputStream(is);
            if(saxDoc == null) {
                throw new DocxHandlerException(xmlFilePath + Constants.NO_VALID_XML_FOUND);
            }
            
            // Unlike the bookmark methods this searches for the content control; the first part
            // that has one is the only one changed.
            if(DOCXUtil.isElementExist(contentControlPath,saxDoc)) {
                isXpathExist = true;
                DOCXUtil.contentControlWriter(saxDoc, contentControlPath, inputXML);
                /*
                 * Write the updated document
                 */
                FileOutputStream os = new FileOutputStream(new File(xmlFilePath));
                new XMLOutputter(Format.getRawFormat()).output(saxDoc, os);
                os.close();
            }
            is.close();
            if (isXpathExist) {
                break;
            }
        }
        // Reaching here means no listed part held a content control with that id.
        if (!isXpathExist) {
            throw new DocxHandlerException(contentControlPath + Constants.NO_XPATH_FOUND);
        }
    }

    /** This method is used to insert the XML into the DOCX document at the target location through StructuredDocumentTag(content control)
     * 	
	 * 	Note: This method allows to spray only in case of giving the target file. The user should input 
	 * 		the target file which is the file user previously modified
	 * 
	 * 
	 * @param xmlFilePath
	 * @param contentControlID
	 * @param inputXML
	 * @throws DocxHandlerException
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws JDOMException
	 */
	public void sprayCustomXMLTargetFile(String xmlFilePath,	String contentControlID, String inputXML) throws DocxHandlerException,FileNotFoundException, IOException, JDOMException {

		// Same content control path as sprayCustomXML, applied to one given part only.
		String contentControlPath = "//w:sdt[w:sdtPr/w:id[@w:val='"	+ contentControlID + "']]/w:sdtContent";
		boolean isXpathExist = false;
		InputStream is = new FileInputStream(xmlFilePath);
		Document saxDoc = DOCXUtil.loadXmlFromInputStream(is);

		if (saxDoc != null) {

			if (DOCXUtil.isElementExist(contentControlPath, saxDoc)) {
				isXpathExist = true;
				DOCXUtil.contentControlWriter(saxDoc, contentControlPath, inputXML);
				/*
				 * Write the updated document
				 */
				FileOutputStream os = new FileOutputStream(new File(xmlFilePath));
				new XMLOutputter(Format.getRawFormat()).output(saxDoc, os);
				os.close();
			}
			is.close();
			// The file is rewritten only on a match; a missing content control leaves it untouched
			// before this exception.
			if (!isXpathExist) {
				throw new DocxHandlerException(contentControlPath+ Constants.NO_XPATH_FOUND);
			}
		} else {
			throw new DocxHandlerException(xmlFilePath
					+ Constants.NO_VALID_XML_FOUND);
		}
	}

}
