package com.zaldetra.install.utility.io.xml;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UncheckedIOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes DOM documents as XML text to an output stream, with the JDK's transformer. Subclasses
 * build their elements in {@link #document_} with {@link #createElement(String)} and
 * {@link #encodeTextValue(String, String)}. The stream is flushed after each write and never
 * closed here.
 */
public class DOMWriter
{
    /**
     * The document being built.
     */
    protected Document document_;

    private final OutputStream out_;
    private String encoding_ = "UTF-8";
    private boolean indenting_;

    /**
     * Writes to a file, replacing it.
     */
    public DOMWriter(File file) throws IOException
    {
        this(new FileOutputStream(file));
    }

    /**
     * Writes to a file, appending to it when append is set.
     */
    public DOMWriter(File file, boolean append) throws IOException
    {
        this(new FileOutputStream(file, append));
    }

    /**
     * Writes to an open file descriptor.
     */
    public DOMWriter(FileDescriptor fd)
    {
        this(new FileOutputStream(fd));
    }

    /**
     * Writes to the named file, replacing it.
     */
    public DOMWriter(String fileName) throws IOException
    {
        this(new FileOutputStream(fileName));
    }

    /**
     * Writes to the named file, appending to it when append is set.
     */
    public DOMWriter(String fileName, boolean append) throws IOException
    {
        this(new FileOutputStream(fileName, append));
    }

    /**
     * Writes to a stream.
     */
    public DOMWriter(OutputStream outputStream)
    {
        out_ = outputStream;
    }

    /**
     * Sets the encoding of the text written and named in the XML declaration; UTF-8 by default.
     */
    public void setXMLEncoding(String encoding)
    {
        encoding_ = encoding;
    }

    /**
     * Sets whether elements are written on lines of their own, indented by their depth.
     */
    public void setAutomaticIndenting(boolean indenting)
    {
        indenting_ = indenting;
    }

    /**
     * Returns a new empty document.
     */
    public Document createNewDocument() throws ParserConfigurationException
    {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    }

    /**
     * Writes the document, led by the XML declaration with its encoding, without a line end after
     * the last element.
     */
    public void print(Document document) throws TransformerException, IOException
    {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.setOutputProperty(OutputKeys.ENCODING, encoding_);
        transformer.setOutputProperty(OutputKeys.INDENT, indenting_ ? "yes" : "no");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
        StringWriter text = new StringWriter();
        transformer.transform(new DOMSource(document), new StreamResult(text));
        String declaration = "<?xml version=\"1.0\" encoding=\"" + encoding_ + "\"?>"
                + (indenting_ ? System.lineSeparator() : "");
        out_.write((declaration + text.toString().replaceFirst("[\\r\\n]+$", "")).getBytes(encoding_));
        out_.flush();
    }

    /**
     * Ends the line.
     */
    public void println()
    {
        try
        {
            out_.write(System.lineSeparator().getBytes(encoding_));
            out_.flush();
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Creates an element of the document being built.
     */
    public Element createElement(String tag)
    {
        return document_.createElement(tag);
    }

    /**
     * Creates an element holding the text, as in &lt;tag&gt;text&lt;/tag&gt;.
     */
    public Element encodeTextValue(String tag, String text)
    {
        Element element = createElement(tag);
        element.setTextContent(text);
        return element;
    }
}
