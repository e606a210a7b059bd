package com.qualara.rosetta.spssml;

import com.ibm.spss.textanalytics.utils.XMLUtils;

/**
 * Descriptor holding a term form with wildcards ("*"), written as it stands in rule syntax.
 */
public class SPSSMLWildCardDescriptorBean extends AbstractSPSSMLDescriptorBean {

  private String f = "";

  public String getF() {
    return f;
  }

  public void setF(String f) {
    this.f = f;
  }

  public void toUserForm(StringBuilder sb) {
    sb.append(f);
  }

  public String toUserForm() {
    return f;
  }

  @Override
  public void write(StringBuffer buf) {
    buf.append("<wd f=\"" + XMLUtils.encodeHTMLCharacters(f) + "\"");
    if (getOcc() > 0) {
      buf.append(" occ=\"" + getOcc() + "\"");
    }
    buf.append("/>\n");
  }
}
