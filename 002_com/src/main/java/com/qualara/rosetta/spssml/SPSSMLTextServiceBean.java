package com.qualara.rosetta.spssml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The resources of one text service (such as "Extractor"): its groups of terms, its type names by
 * type id and its parameters by name.
 */
public class SPSSMLTextServiceBean {

  private String name = "";
  private List<SPSSMLLexGroupBean> lexGroups = new ArrayList<SPSSMLLexGroupBean>();
  private Map<String, String> typeNames = new HashMap<String, String>();
  private Map<String, String> params = new HashMap<String, String>();

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public List<SPSSMLLexGroupBean> getLexGroups() {
    return lexGroups;
  }

  public Map<String, String> getTypeNames() {
    return typeNames;
  }

  public Map<String, String> getParams() {
    return params;
  }
}
