/*
 * Parses SPSSML with a streaming SAX handler that copies the few attributes needed into the
 * caller's bean as each element opens. The handler keeps the open textService and lexGroup as
 * state, so type, param and lexGroup elements are attached only inside a textService, and tm
 * elements only inside a lexGroup. Both are cleared at their end tags. Setup and parse errors are
 * wrapped in SPSSMLHelperException, while I/O errors pass through to the caller.
 */
package com.qualara.rosetta.spssml;

import java.io.IOException;
import java.io.Reader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an SPSSML document into an SPSSMLRawBean: the lang of the spssml element, the name of
 * each textService with its types (id, name) and params (name, value), the role and type of each
 * of its lexGroups and the id and form (f) of their tm elements. Other elements are passed over.
 */
public class SPSSMLXercesReader {

  public void readSPSSML(Reader reader, final SPSSMLRawBean bean) throws SPSSMLHelperException, IOException {
    DefaultHandler handler = new DefaultHandler() {
      private SPSSMLTextServiceBean textService;
      private SPSSMLLexGroupBean lexGroup;

      @Override
      public void startElement(String uri, String localName, String qName, Attributes atts) {
        // Elements are matched on qName, so a prefixed name such as x:tm matches none of these
        // branches.
        if (qName.equals("spssml")) {
          bean.setLang(value(atts, "lang"));
        } else if (qName.equals("textService")) {
          textService = new SPSSMLTextServiceBean();
          textService.setName(value(atts, "name"));
          bean.getTextServices().add(textService);
        } else if (qName.equals("type") && textService != null) {
          // Repeated type ids or param names overwrite the earlier entry, since the maps keep the
          // last value put.
          textService.getTypeNames().put(value(atts, "id"), value(atts, "name"));
        } else if (qName.equals("param") && textService != null) {
          textService.getParams().put(value(atts, "name"), value(atts, "value"));
        } else if (qName.equals("lexGroup") && textService != null) {
          lexGroup = new SPSSMLLexGroupBean();
          lexGroup.setRole(value(atts, "role"));
          lexGroup.setType(value(atts, "type"));
          textService.getLexGroups().add(lexGroup);
        } else if (qName.equals("tm") && lexGroup != null) {
          SPSSMLTermBean tm = new SPSSMLTermBean();
          tm.setId(value(atts, "id"));
          tm.setF(value(atts, "f"));
          lexGroup.getTms().add(tm);
        }
      }

      @Override
      public void endElement(String uri, String localName, String qName) {
        if (qName.equals("textService")) {
          textService = null;
        } else if (qName.equals("lexGroup")) {
          lexGroup = null;
        }
      }
    };
    try {
      SAXParserFactory spf = SAXParserFactory.newInstance();
      // External entities are switched off, so a DOCTYPE cannot make the parser fetch outside
      // resources.
      spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      XMLReader xmlReader = spf.newSAXParser().getXMLReader();
      xmlReader.setContentHandler(handler);
      xmlReader.parse(new InputSource(reader));
    } catch (ParserConfigurationException e) {
      throw new SPSSMLHelperException("cannot read SPSSML", e);
    } catch (SAXException e) {
      throw new SPSSMLHelperException("cannot read SPSSML", e);
    }
  }

  /**
   * A missing attribute reads as an empty string, in line with the beans' empty defaults, so
   * values set here are never null.
   */
  private static String value(Attributes atts, String name) {
    String value = atts.getValue(name);
    return value == null ? "" : value;
  }
}
