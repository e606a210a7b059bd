package com.qualara.rosetta.spssml;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of terms with the role they play (such as "SYNONYM_TERMS"), in document order.
 */
public class SPSSMLLexGroupBean {

  private String role = "";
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
}
