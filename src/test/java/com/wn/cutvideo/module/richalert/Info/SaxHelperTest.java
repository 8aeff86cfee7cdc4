/*
 * Parses a small markup snippet with a namespace-aware SAX parser driven by SaxHelper, and checks
 * the flat list of Person entries it collects. Each element gives one entry with its attributes
 * and text, and text after a closed element gives its own entry labelled text.
 */
package com.wn.cutvideo.module.richalert.Info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class SaxHelperTest {

    /**
     * Namespace awareness is switched on because it changes which names the handler receives for
     * each element.
     */
    private static List<Person> parse(String markup) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        SaxHelper helper = new SaxHelper();
        factory.newSAXParser().parse(new InputSource(new StringReader(markup)), helper);
        return helper.getPersons();
    }

    @Test
    public void flattensElementsAttributesAndTrailingText() throws Exception {
        List<Person> persons = parse("<p><b color=\"red\">bold</b>tail</p>");

        // For <p><b color="red">bold</b>tail</p> this gives three entries: p with no attributes, b
        // with its text and colour, and the trailing "tail" as a text entry.
        assertEquals(3, persons.size());
        assertEquals("p", persons.get(0).label);
        assertNull(persons.get(0).attribute);
        assertEquals("b", persons.get(1).label);
        assertEquals("bold", persons.get(1).content);
        assertEquals("red", persons.get(1).attribute.getString("color"));
        assertEquals("text", persons.get(2).label);
        assertEquals("tail", persons.get(2).content);
    }
}
