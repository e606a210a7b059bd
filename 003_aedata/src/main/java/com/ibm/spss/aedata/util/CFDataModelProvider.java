package com.ibm.spss.aedata.util;

import com.pasw.core.datamodel.DataModelImpl;
import com.pasw.framework.common.data.DataModel;
import com.pasw.framework.common.data.MeasurementType;
import com.pasw.framework.common.data.RoleType;
import com.pasw.framework.common.data.StorageType;
import com.pasw.framework.common.extension.data.FieldBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the data-model XML the analytic server gives for a data source:
 * <pre>
 * &lt;dataModel&gt;
 *   &lt;field name="age" label="Age" storage="integer" measure="continuous" role="input"&gt;
 *     &lt;numberFormat formatType="standard" decimalPlaces="0" decimalSymbol="period" groupingSymbol="none"/&gt;
 *     &lt;valueLabel value="99" label="Unknown"/&gt;
 *     &lt;missingValue value="99"/&gt;
 *   &lt;/field&gt;
 * &lt;/dataModel&gt;
 * </pre>
 * storage is a StorageTypeUtil name, measure a MeasurementType and role a RoleType name (default
 * input). A field has at most one format element, numberFormat, stringFormat or timeFormat, whose
 * attributes are those of CFXMLFormatConstants. Values are read in the field's storage.
 */
@Copyright()
public class CFDataModelProvider {
	private static final String DATA_MODEL_TAG = "dataModel";
	private static final String FIELD_TAG = "field";
	private static final String VALUE_LABEL_TAG = "valueLabel";
	private static final String MISSING_VALUE_TAG = "missingValue";

	private DataModelImpl dataModel;

	/**
	 * Builds the data model from the XML.
	 * @return false when the XML is not a data model; the previous data model is then kept
	 */
	public boolean setDataModelFromXml(final String xml) {
		try {
			final Element root = StringUtils.stringToDom(xml).getDocumentElement();
			if (!DATA_MODEL_TAG.equals(root.getTagName())) {
				return false;
			}
			final DataModelImpl model = new DataModelImpl();
			for (final Element fieldElement : getChildren(root, FIELD_TAG)) {
				model.addField(createField(fieldElement));
			}
			dataModel = model;
			return true;
		} catch (final Exception e) {
			return false;
		}
	}

	public DataModel getDataModel() {
		return dataModel;
	}

	private FieldBase createField(final Element element) {
		final String name = element.getAttribute("name");
		if (name.length() == 0) {
			throw new IllegalArgumentException("field without a name");
		}
		final FieldBase field = new FieldBase();
		field.setFieldName(name);
		field.setFieldLabel(element.hasAttribute("label") ? element.getAttribute("label") : null);
		final StorageType storage = StorageTypeUtil.getStorageType(element.getAttribute("storage"));
		field.setStorageType(storage);
		final MeasurementType measure = element.hasAttribute("measure") ? MeasurementType.valueOf(element.getAttribute("measure")) : MeasurementType.unknown;
		field.setMeasurementType(measure);
		field.setRoleType(element.hasAttribute("role") ? RoleType.valueOf(element.getAttribute("role")) : RoleType.input);

		final TreeMap<Object, String> valueLabels = new TreeMap<Object, String>();
		for (final Element valueLabel : getChildren(element, VALUE_LABEL_TAG)) {
			valueLabels.put(parseValue(valueLabel.getAttribute("value"), storage), valueLabel.getAttribute("label"));
		}
		if (!valueLabels.isEmpty()) {
			field.setValueLabels(valueLabels);
			field.setValidValueDescriptor(new CFValidValues(measure, storage, valueLabels));
		}

		final List<Object> missingValues = new ArrayList<Object>();
		for (final Element missingValue : getChildren(element, MISSING_VALUE_TAG)) {
			missingValues.add(parseValue(missingValue.getAttribute("value"), storage));
		}
		if (!missingValues.isEmpty()) {
			field.setMissingValueDescriptor(Collections.unmodifiableList(missingValues));
		}

		field.setFieldFormat(createFormat(element));
		return field;
	}

	private CFFieldFormat createFormat(final Element fieldElement) {
		for (final String tag : new String[] { "numberFormat", "stringFormat", "timeFormat" }) {
			final List<Element> elements = getChildren(fieldElement, tag);
			if (!elements.isEmpty()) {
				final CFFieldFormat format = tag.equals("numberFormat") ? new CFNumberFieldFormat()
						: tag.equals("stringFormat") ? new CFStringFieldFormat() : new CFTimeFieldFormat();
				final NamedNodeMap attributes = elements.get(0).getAttributes();
				for (int i = 0; i < attributes.getLength(); i++) {
					format.setAttribute(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
				}
				return format;
			}
		}
		return null;
	}

	private static Object parseValue(final String value, final StorageType storage) {
		switch (storage) {
		case integer:
			return Long.valueOf(value);
		case real:
			return Double.valueOf(value);
		default:
			return value;
		}
	}

	private static List<Element> getChildren(final Element parent, final String tag) {
		final List<Element> children = new ArrayList<Element>();
		final NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			final Node node = nodes.item(i);
			if (node instanceof Element && tag.equals(((Element) node).getTagName())) {
				children.add((Element) node);
			}
		}
		return children;
	}
}
