package com.zaldetra.install.utility.io.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads XML into DOM documents with the JDK's parser, which does not validate. An external DTD
 * named in a DOCTYPE is still read, through the entity resolver when one is set, for its entity
 * and attribute declarations. Subclasses turn the documents into their own objects.
 */
public class DOMReader
{
    private final DocumentBuilder builder_;

    /**
     * Creates the reader and its parser.
     *
     * @throws ParserConfigurationException when the JDK's parser can't be set up
     */
    public DOMReader() throws ParserConfigurationException
    {
        builder_ = DocumentBuilderFactory.newInstance().newDocumentBuilder();
    }

    /**
     * Sets the resolver used for the external entities of every later parse.
     */
    public void setEntityResolver(EntityResolver resolver)
    {
        builder_.setEntityResolver(resolver);
    }

    /**
     * Parses an XML file.
     */
    public Document parse(File file) throws SAXException, IOException
    {
        return builder_.parse(file);
    }

    /**
     * Parses XML from an input source.
     */
    public Document parse(InputSource inputSource) throws SAXException, IOException
    {
        return builder_.parse(inputSource);
    }

    /**
     * Parses XML from a stream; relative references can't be resolved against a location.
     */
    public Document parse(InputStream inputStream) throws SAXException, IOException
    {
        return builder_.parse(inputStream);
    }

    /**
     * Parses XML from a stream, resolving relative references against the system id.
     */
    public Document parse(InputStream inputStream, String systemId) throws SAXException, IOException
    {
        return builder_.parse(inputStream, systemId);
    }

    /**
     * Parses the XML at a URI.
     */
    public Document parse(String uri) throws SAXException, IOException
    {
        return builder_.parse(uri);
    }

    /**
     * Returns the value of the named attribute, or null when it is absent.
     */
    protected String getNamedItemValue(NamedNodeMap attributes, String name)
    {
        Node attribute = attributes == null ? null : attributes.getNamedItem(name);
        return attribute == null ? null : attribute.getNodeValue();
    }

    /**
     * Returns the text of a node as written, untrimmed; "" when it has none.
     */
    protected String readTextValue(Node node)
    {
        String text = node.getTextContent();
        return text == null ? "" : text;
    }
}
