package com.ibm.spss.eas.adaptor.local.utils;

import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The data model and the row layout of the cached buffers.
 * <p>
 * The data model is XML: <code>&lt;dataModel&gt;&lt;field name="..." storage="integer|real|string"/&gt;...&lt;/dataModel&gt;</code>.<br>
 * A row is its values in field order, in native byte order: an {@link #INTEGER} is a long (8 bytes), a {@link #REAL}
 * a double (8 bytes), a {@link #STRING} an int byte count followed by the UTF-8 bytes. A value is never split
 * between two buffers, and each buffer ends after its last value.
 */
public class BufferHelper {

	public static final int INTEGER = 0;
	public static final int REAL = 1;
	public static final int STRING = 2;

	/** Storage names of the data model, at the index of their type code. */
	private static final List<String> STORAGES = Arrays.asList("integer", "real", "string");

	/**
	 * @param dataModel the data model XML.
	 * @return the parsed data model.
	 */
	public static Document readDataModel(String dataModel) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(dataModel)));
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot read the data model: " + e.getMessage(), e);
		}
	}

	/**
	 * @param dataModel a data model given by {@link #readDataModel(String)}.
	 * @return the type code of each field, in field order.
	 */
	public static int[] getFieldsTypes(Object dataModel) {
		NodeList fields = ((Document) dataModel).getElementsByTagName("field");
		int[] types = new int[fields.getLength()];
		for (int i = 0; i < types.length; i++) {
			Element field = (Element) fields.item(i);
			types[i] = STORAGES.indexOf(field.getAttribute("storage"));
			if (types[i] < 0) {
				throw new IllegalArgumentException("Unknown storage '" + field.getAttribute("storage") + "' of field " + field.getAttribute("name"));
			}
		}
		return types;
	}
}
