/*
 * A type descriptor that renders its name either as rule text or as a self-closing yd XML element.
 */
package com.qualara.rosetta.spssml;

import com.ibm.spss.textanalytics.utils.XMLUtils;

/**
 * Descriptor that refers to a type by its name; in rule syntax "<name>".
 */
public class SPSSMLTypeDescriptorBean extends AbstractSPSSMLDescriptorBean {

  private String y = "";

  public String getY() {
    return y;
  }

  public void setY(String y) {
    this.y = y;
  }

  public void toUserForm(StringBuilder sb) {
    sb.append('<').append(y).append('>');
  }

  public String toUserForm() {
    StringBuilder sb = new StringBuilder();
    toUserForm(sb);
    return sb.toString();
  }

  @Override
  public void write(StringBuffer buf) {
    buf.append("<yd y=\"" + XMLUtils.encodeHTMLCharacters(y) + "\"");
    // The occurrence attribute is written only when positive, so a zero count leaves the element
    // with the name alone.
    if (getOcc() > 0) {
      buf.append(" occ=\"" + getOcc() + "\"");
    }
    buf.append("/>\n");
  }
}
