package com.qualara.rosetta.spssml;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of terms with the role they play (such as "SYNONYM_TERMS") and the id of their type,
 * in document order.
 */
public class SPSSMLLexGroupBean {

  private String role = "";
  private String type = "";
  private List<SPSSMLTermBean> tms = new ArrayList<SPSSMLTermBean>();

  public String getRole() {
    return role;
  }

  public void setRole(String role) {
    this.role = role;
  }

  public List<SPSSMLTermBean> getTms() {
    return tms;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }
}
