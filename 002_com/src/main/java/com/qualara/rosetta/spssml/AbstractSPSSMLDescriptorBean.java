package com.qualara.rosetta.spssml;

/**
 * A leaf descriptor of a category (term, type or wildcard) with the counters it carries in the
 * SPSSML descriptors element.
 */
public abstract class AbstractSPSSMLDescriptorBean {

  private String boolStat = "";
  private int unique = 0;
  private int locked = 0;
  private int occ = 0;
  private int w = 0;

  public String getBoolStat() {
    return boolStat;
  }

  public int getUnique() {
    return unique;
  }

  public int getLocked() {
    return locked;
  }

  public int getOcc() {
    return occ;
  }

  public int getW() {
    return w;
  }

  /**
   * Appends the descriptor as one XML element.
   */
  public abstract void write(StringBuffer buf);
}
