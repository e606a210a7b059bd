package com.qualara.rosetta.spssml;

import java.util.ArrayList;
import java.util.List;

/**
 * An SPSSML document as read: its language and its text services.
 */
public class SPSSMLRawBean {

  private String lang = "";
  private List<SPSSMLTextServiceBean> textServices = new ArrayList<SPSSMLTextServiceBean>();

  public String getLang() {
    return lang;
  }

  public void setLang(String lang) {
    this.lang = lang;
  }

  public List<SPSSMLTextServiceBean> getTextServices() {
    return textServices;
  }
}
