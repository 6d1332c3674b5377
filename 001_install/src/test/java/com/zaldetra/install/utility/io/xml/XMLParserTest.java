/*
 * Writes a small plugin configuration and uses XMLParser to append an element under the plugin
 * chosen by an XPath predicate. After commit, the file is parsed again from disk to check where
 * the element landed.
 */
package com.zaldetra.install.utility.io.xml;

import static org.junit.Assert.assertEquals;

import com.zaldetra.install.utility.io.FileHelper;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XMLParserTest
{
    @Rule
    public TemporaryFolder folder_ = new TemporaryFolder();

    @Test
    public void appendsACopyToTheSelectedNodeAndCommitsTheFile() throws Exception
    {
        File file = folder_.newFile("pluginsvr_config.xml");
        FileHelper.writeStringToFile("<pluginsvr_config><plugins>"
                + "<plugin><name>OTHER</name></plugin>"
                + "<plugin><name>JOBMGR.FILTERAPI</name></plugin>"
                + "</plugins></pluginsvr_config>", file);
        // The element belongs to a separate DOM document, so the test also covers appending a node
        // the parser's own document doesn't own.
        Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("pathelement");
        element.setAttribute("type", "location");
        element.setTextContent("/ar/pluginsvr/sunlib.jar");

        XMLParser parser = new XMLParser(file.getPath());
        // The predicate selects the plugin whose name child is JOBMGR.FILTERAPI; the OTHER plugin,
        // listed first, must be left alone.
        parser.appendNode("//plugins/plugin[name='JOBMGR.FILTERAPI']", element);
        parser.commit();

        Document written = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        NodeList paths = written.getElementsByTagName("pathelement");
        // Exactly one pathelement shows that a single node was changed, and the parent's name
        // check shows it is the right plugin.
        assertEquals(1, paths.getLength());
        assertEquals("JOBMGR.FILTERAPI", ((Element) paths.item(0).getParentNode()).getElementsByTagName("name").item(0).getTextContent());
        assertEquals("/ar/pluginsvr/sunlib.jar", paths.item(0).getTextContent());
        assertEquals("location", ((Element) paths.item(0)).getAttribute("type"));
    }
}
