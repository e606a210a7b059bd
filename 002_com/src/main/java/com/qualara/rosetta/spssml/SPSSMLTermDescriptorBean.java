/*
 * A term descriptor that points at one term bean, shows that term's form in user-facing rule text,
 * and serializes itself as a self-closing td element. SPSSMLDescriptorsBean calls both toUserForm
 * variants while rendering rules, and calls write while serializing its rule order.
 */
package com.qualara.rosetta.spssml;

import com.ibm.spss.aedata.util.Copyright;

@Copyright("\r\n" +
    "\r\n" +
    "Licensed Materials - Property of IBM\r\n" +
    "\r\n" +
    "IBM SPSS Products: Text Analytics\r\n" +
    "\r\n" +
    "(C) Copyright IBM Corp. 2003, 2011\r\n" +
    "\r\n" +
    "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
    "Schedule Contract with IBM Corp.\r\n" +    "\r\n" +
    "")
public class SPSSMLTermDescriptorBean extends AbstractSPSSMLDescriptorBean {
  // Term, Textform
  
  public static String ID_PREFIX = "t";

  /**
   * The referenced term; while it is null, both toUserForm variants yield nothing and write leaves
   * out the t attribute.
   */
  public SPSSMLTermBean t = null;


  /**
   * Getter for the 't' attribute.
   * 
   * @return the value.
   */
  public SPSSMLTermBean getT() {
    return t;
  }

  /**
   * Zeigt auf den Term, auf den sich dieser Descriptor bezieht.
   * 
   * @param t
   *          the value.
   */
  public void setT(SPSSMLTermBean t) {
    this.t = t;
  }

  /**
   * Appends straight into the builder shared by SPSSMLDescriptorsBean.toUserFormR. With no term it
   * appends nothing, but the parent still places its operator separator next to this empty
   * operand.
   */
  public void toUserForm(StringBuilder sb) {
      SPSSMLTermBean termBean = this.getT();
      if (termBean != null) {
          String termForm = termBean.getF();
          sb.append(termForm);
      }
  }
  
  /**
   * Returns the empty string when no term is set, and SPSSMLDescriptorsBean.toUserForms uses that
   * to drop the entry.
   */
  public String toUserForm() {
      SPSSMLTermBean termBean = this.getT();
      if (termBean == null) {
          return "";
      }
      return termBean.getF();
  }
  
  @Override
  public void write(StringBuffer buf) {
      // Each attribute is written only when it is set: a present term, a non-empty boolStat, or a
      // positive number, so zero counts are omitted. The t attribute holds the term's id, not its
      // form.
      buf.append("<td");
      if ((this.getT() != null)) {
          buf.append(" t=\"" + this.getT().getId() + "\"");
      }
      if ((this.getBoolStat() != null) && (this.getBoolStat().length() > 0)) {
          buf.append(" boolStat=\"" + this.getBoolStat() + "\"");
      }
      if ((this.getUnique() > 0)) {
          buf.append(" unique=\"" + this.getUnique() + "\"");
      }
      if ((this.getLocked() > 0)) {
          buf.append(" locked=\"" + this.getLocked() + "\"");
      }
      if ((this.getOcc() > 0)) {
          buf.append(" occ=\"" + this.getOcc() + "\"");
      }
      if ((this.getW() > 0)) {
          buf.append(" w=\"" + this.getW() + "\"");
      }
      
      buf.append("/>\n");
  }
  
}
