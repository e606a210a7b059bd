package com.qualara.rosetta.spssml;

import java.util.ArrayList;
import java.util.List;

/**
 * The resources of one text service (such as "Extractor"): its groups of terms.
 */
public class SPSSMLTextServiceBean {

  private String name = "";
  private List<SPSSMLLexGroupBean> lexGroups = new ArrayList<SPSSMLLexGroupBean>();

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public List<SPSSMLLexGroupBean> getLexGroups() {
    return lexGroups;
  }
}
