/*
 * Flattens a SAX parse into a list of Person records in document order. Each start tag adds a
 * record holding the element's local name and its attributes as a JSON object, and character data
 * is appended to the record of the element opened most recently. Text that arrives after an end
 * tag and before the next start tag becomes its own record labelled "text", so nesting is not
 * kept. startDocument must run before the other callbacks because it creates the list, and
 * getPersons returns that list after parsing.
 */
package com.wn.cutvideo.module.richalert.Info;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxHelper extends DefaultHandler {
    private ArrayList<Person> persons;
    private Person person;
    /**
     * Non-null only between a start tag and the next end tag; characters() uses it to choose
     * between appending to person and creating a "text" record.
     */
    private String tagName = null;

    /**
     * 解析开始
     */
    @Override
    public void startDocument() throws SAXException {
        persons = new ArrayList<>();
    }

    /**
     * 解析开始标签
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

        person = new Person();
        // The record is added before its fields are filled, so list order follows start-tag order.
        persons.add(person);

        person.label = localName;

        // attribute stays null for elements that have no attributes.
        if (attributes != null && attributes.getLength()>0){
            JSONObject jsonObject = new JSONObject();
            for (int i = 0; i < attributes.getLength(); i++) {
                // Keys are local names, so two attributes with the same local name in different
                // namespaces overwrite each other.
                jsonObject.put(attributes.getLocalName(i), attributes.getValue(i));
            }
            person.attribute = jsonObject;
        }
        tagName = localName;
    }

    /**
     * 读取字符
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        String info = new String(ch, start, length);
        if (tagName != null) {
            // SAX may deliver one text run in several chunks, so later chunks are concatenated;
            // "ab" then "cd" gives "abcd".
            if (TextUtils.isEmpty(person.content)) {
                person.content = info;
            } else {
                person.content = person.content + info;
            }
        } else { //文本内容节点<person>ssssss</person>
            // This covers text after an end tag, including whitespace between tags; "<a>x</a> y"
            // yields records a:"x" and text:" y".
            person = new Person();
            persons.add(person);
            person.label = "text";
            person.content = info;
            person = null;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Clearing both makes any following text, up to the next start tag, a separate "text"
        // record, even inside a parent element.
        person = null;
        tagName = null;
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    /**
     * Returns null until startDocument has run.
     */
    public ArrayList<Person> getPersons() {
        return persons;
    }
}
