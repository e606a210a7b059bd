package com.qualara.rosetta.spssml;

/**
 * A term of the SPSSML resources: its id and its form.
 */
public class SPSSMLTermBean {

  private String id = "";
  private String f = "";

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getF() {
    return f;
  }

  public void setF(String f) {
    this.f = f;
  }
}
