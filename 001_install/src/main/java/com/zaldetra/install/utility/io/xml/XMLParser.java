package com.zaldetra.install.utility.io.xml;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Edits an XML file: the file is parsed when the parser is made, changed in memory, and written
 * back only by {@link #commit()}. External entities are not resolved.
 */
public class XMLParser
{
    private final File file_;
    private final Document document_;

    /**
     * Opens and parses the XML file.
     *
     * @param path the file's path
     */
    public XMLParser(String path) throws ParserConfigurationException, SAXException, IOException
    {
        file_ = new File(path);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        factory.setExpandEntityReferences(false);
        document_ = factory.newDocumentBuilder().parse(file_);
    }

    /**
     * Appends a copy of the element, which may belong to another document, to each node the XPath
     * expression selects.
     *
     * @return the number of nodes appended to
     */
    public int appendNode(String xpath, Element element) throws XPathExpressionException
    {
        NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, document_, XPathConstants.NODESET);
        for (int i = 0; i < nodes.getLength(); i++)
        {
            nodes.item(i).appendChild(document_.importNode(element, true));
        }
        return nodes.getLength();
    }

    /**
     * Writes the document back to its file, in the encoding the file declared (UTF-8 if none) and
     * with its DOCTYPE's identifiers.
     */
    public void commit() throws TransformerException
    {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        if (document_.getXmlEncoding() != null)
        {
            transformer.setOutputProperty(OutputKeys.ENCODING, document_.getXmlEncoding());
        }
        DocumentType doctype = document_.getDoctype();
        if (doctype != null && doctype.getSystemId() != null)
        {
            transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, doctype.getSystemId());
            if (doctype.getPublicId() != null)
            {
                transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, doctype.getPublicId());
            }
        }
        transformer.transform(new DOMSource(document_), new StreamResult(file_));
    }
}
