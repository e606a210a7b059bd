package com.qualara.rosetta.spssml;

import com.ibm.spss.aedata.util.Copyright;
import com.ibm.spss.textanalytics.utils.XMLUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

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
public class SPSSMLDescriptorsBean {
  public static final String OP_AND = "AND";
  public static final String OP_OR = "OR";
  public static final String OP_NAND = "NAND";
  public static final String OP_NOR = "NOR";
  public static final String OP_NOT = "NOT";
  public static final String OP_SEQUENCE = "SEQUENCE";
  public static final String OP_TL = "TL";

  private boolean extracted = false;

  private List<Object> ruleOrder = new ArrayList<Object>();


  private String id = "";
  private String descs = "";
  public String op = "";
  private int nbD = 0;
  private boolean isScoringDescriptor = false;
  private String scope = "";
  public int userDefined;
  public int validated;
  public int displayAsRule = 0;

  public List<AbstractSPSSMLDescriptorBean> descripts = new ArrayList<AbstractSPSSMLDescriptorBean>();
  public List<SPSSMLDescriptorsBean> descriptors = new ArrayList<SPSSMLDescriptorsBean>();

  /**
   * Getter for the '@op' attribute.
   * 
   * @return the value.
   */
  public String getOp() {
    return op;
  }

  /**
   * Berechnete Operation (AND, OR etc.)
   * 
   * @param op
   *          the value.
   */
  public void setOp(String op) {
    this.op = op;
  }

  /**
   * Getter for the '@userDefined' attribute.
   * 
   * @return the value.
   */
  public int getUserDefined() {
    return userDefined;
  }

  /**
   * Deklariert das Descriptor-Attribut als von einem Anwender definiert.
   * 
   * @param userDefined
   *          the value.
   */
  public void setUserDefined(int userDefined) {
    this.userDefined = userDefined;
  }

  /**
   * Getter for the '@validated' attribute.
   * 
   * @return the value.
   */
  public int getValidated() {
    return validated;
  }

  /**
   * Deklariert das Descriptor-Attribut als von einem exernen User geprüft.
   * 
   * @param validated
   *          the value.
   */
  public void setValidated(int validated) {
    this.validated = validated;
  }

  /**
   * Getter for the '@displayAsRule' attribute.
   * 
   * @return the value.
   */
  public int getDisplayAsRule() {
    return displayAsRule;
  }

  /**
   * Zeigt an, dass dieses Element als Regel präsentiert werden muss.
   * 
   * @param displayAsRule
   *          the value.
   */
  public void setDisplayAsRule(int displayAsRule) {
    this.displayAsRule = displayAsRule;
  }

   
  //---------
  //descripts
  public void addDescript(AbstractSPSSMLDescriptorBean b, boolean addToRule) {
      descripts.add(b);
      if (addToRule) {
          ruleOrder.add(b);
      }
  }
  
  //-----------
  //descriptors
  
  public List<SPSSMLDescriptorsBean> getDescriptors() {
      return descriptors;
  }
  
  public void setDescriptors(List<SPSSMLDescriptorsBean> descriptors) {
      this.descriptors = descriptors;
  }
  
  public void addDescriptor(SPSSMLDescriptorsBean bean, boolean addToRule) {
      descriptors.add(bean);
      if (addToRule) {
          ruleOrder.add(bean);
      }
  }
  
  public List<AbstractSPSSMLDescriptorBean> getDescripts() {
      return descripts;
  }
  
  public void setDescripts(List<AbstractSPSSMLDescriptorBean> descripts)  {
      this.descripts = descripts;
  }
  
  public boolean isExtracted() {
      return extracted;
  }

  public void setExtracted(boolean extracted) {
      this.extracted = extracted;
  }

  /**
   * Getter for the '@scope' attribute.
   * 
   * @return the value.
   */
  public String getScope() {
    return scope;
  }

  /**
   * Gibt an, wenn die Berechnung der Descriptoren innerhalb von bestimmten XML Elementen definiert wurde.
   * 
   * @param scope
   *          the value.
   */
  public void setScope(String scope) {
    this.scope = scope;
  }

  public List<Object> getRuleOrder() {
      return ruleOrder;
  }
  
  /**
   * Getter for the '@nbD' attribute.
   * 
   * @return the value.
   */
  public int getNbD() {
    return nbD;
  }

  /**
   * Speichert die Anzahl Dokumente, die zur Berechnung dieses Scoring-Descriptors verwendet wurden.
   * Markiert den Descriptor zugleich als Scoring-Descriptor.
   * 
   * @param nbD
   *          the value.
   */
  public void setNbD(int nbD) {
    this.nbD = nbD;
    this.isScoringDescriptor = true;
  }

  public boolean isScoringDescriptor() {
      return isScoringDescriptor;
  }

  public void setScoringDescriptor(boolean scoringDescriptor) {
      isScoringDescriptor = scoringDescriptor;
  }

  /**
   * Getter for the '@id' attribute.
   * 
   * @return the value.
   */
  public String getId() {
    return id;
  }

  /**
   * Eindeutige ID.
   * 
   * @param descrId
   *          the value.
   */
  public void setId(String descrId) {
    this.id = descrId;
  }

  /**
   * Getter for the '@descs' attribute.
   * 
   * @return the value.
   */
  public String getDescs() {
    return descs;
  }
  
  /**
   * Splits the descs attribute at unescaped commas; returns null when descs is empty.
   */
  public ArrayList<String> getDescriptorsList(boolean removeBackslashes) {
      if (descs.isEmpty())
      {
          return null;
      }
      ArrayList<String> lDescs = new ArrayList<String>();
      StringBuffer sb = new StringBuffer();
      boolean backslash = false;
      for (int ii = 0; ii < descs.length(); ii++) {
          char c = this.descs.charAt(ii);
          switch(c) {
          case ',':
              if (!backslash) {
                  lDescs.add(sb.toString().trim());
                  sb.setLength(0);
              }
              else {
                  if (!removeBackslashes && sb.length()>0) {
                      sb.setLength(sb.length()-1);
                  }
                  sb.append(c);
              }
              backslash = false;
              break;
          case '\\':
              backslash = true;
              if (!removeBackslashes) {
                  sb.append(c);
              }
              break;
          default:
              sb.append(c);
              backslash = false;
              break;
          }
      }
      if (sb.length() != 0) {
          lDescs.add(sb.toString().trim());
      }
      return lDescs;
  }

  /**
   * Setzt die durch Kommas getrennte Liste von Descriptoren.
   * 
   * @param descs
   *          the value.
   */
  public void setDescs(String descs) {
    this.descs = descs;
  }
  
  public List<String> toUserForms() {
      List<Object> descriptors = getRuleOrder();
      List<String> userForms = new ArrayList<String>();
      for (Object descriptor : descriptors) {
          if (descriptor instanceof SPSSMLTermDescriptorBean) {
              SPSSMLTermDescriptorBean tdBean 
                  = (SPSSMLTermDescriptorBean) descriptor;
              String userForm = tdBean.toUserForm();
              if (!userForm.isEmpty()) {
                  userForms.add(userForm);
              }
          }
          else if (descriptor instanceof SPSSMLTypeDescriptorBean) {
              SPSSMLTypeDescriptorBean ydBean 
                  = (SPSSMLTypeDescriptorBean) descriptor;
              userForms.add(ydBean.toUserForm());
          }
          else if (descriptor instanceof SPSSMLWildCardDescriptorBean) {
              SPSSMLWildCardDescriptorBean wcBean 
                  = (SPSSMLWildCardDescriptorBean) descriptor;
              userForms.add(wcBean.toUserForm());
          }
          else if (descriptor instanceof SPSSMLDescriptorsBean) {
              SPSSMLDescriptorsBean descriptorsBean 
                  = (SPSSMLDescriptorsBean) descriptor;
              userForms.add(descriptorsBean.toUserForm());
          }
      }    
      return userForms;
  }
 
  /**
   * toUserForm
   * Return a user-friendly form
   */
  public String toUserForm() {
      StringBuilder sb = new StringBuilder();
      toUserFormR(sb, State.OTHER);
      return sb.toString();
  }
 
  private static enum State {
      SEQ,
      OTHER
  }
  
  private String toUserFormR(StringBuilder sb, State state) {
      char displayOp = '|';
      char leftBracket = state == State.SEQ ? '\u0000' : '(';
      char rightBracket = state == State.SEQ ? '\u0000' : ')';
      state = State.OTHER;
      if (this.op.equals(OP_NOT)) {
          sb.append('!');
          sb.append('(');
      }
      else if (this.op.equals(OP_AND)) {
          displayOp = '&';
      }
      else if (this.op.equals(OP_SEQUENCE)) {
          displayOp = '+';
          leftBracket = '\u0000';
          rightBracket = '\u0000';
      }
      else if (this.op.equals(OP_TL)) {
          leftBracket = '[';
          rightBracket = ']';
          state = State.SEQ;
      }
      if ((leftBracket == '[' || ruleOrder.size() > 1) && leftBracket != '\u0000') {
          sb.append(leftBracket);
      }
      int i = 0;
      for (Object descriptor : ruleOrder) {
          if (i++ > 0) {
              sb.append(displayOp);
          }
          if (descriptor instanceof SPSSMLTermDescriptorBean) {
              ((SPSSMLTermDescriptorBean) descriptor).toUserForm(sb);
          }
          else if (descriptor instanceof SPSSMLTypeDescriptorBean) {
              ((SPSSMLTypeDescriptorBean) descriptor).toUserForm(sb);
          }
          else if (descriptor instanceof SPSSMLWildCardDescriptorBean) {
              ((SPSSMLWildCardDescriptorBean) descriptor).toUserForm(sb);
          }
          else if (descriptor instanceof SPSSMLDescriptorsBean) {
              ((SPSSMLDescriptorsBean) descriptor).toUserFormR(sb, state);
          }
      }
      if ((rightBracket == ']' || ruleOrder.size() > 1) && rightBracket != '\u0000') {
          sb.append(rightBracket);
      }
      if (this.op.equals(OP_NOT)) {
          sb.append(')');
      }
      if (this.op.equals(OP_SEQUENCE) && ruleOrder.size() == 1) {
          sb.append(displayOp);
          sb.append('.');
      }
      
      return sb.toString();
  }

  @Override
  public String toString() {
      StringBuffer buf = new StringBuffer();
      write(buf);
      return buf.toString();
  }

  public void write(StringBuffer buf) {
      buf.append("<descriptors");
      if (this.getOp() != null && this.getOp().length() > 0) {
          buf.append(" op=\"" + this.getOp() + "\"");
      }
      if (this.getId() != null && this.getId().length() > 0) {
          buf.append(" id=\"" + XMLUtils.encodeHTMLCharacters(this.getId()) + "\"");
      }
      if (this.getDescs() != null && this.getDescs().length() > 0) {
          buf.append(" descs=\"" + XMLUtils.encodeHTMLCharacters(this.getDescs()) + "\"");
      }
      if (this.getScope() != null && this.getScope().length() > 0) {
          buf.append(" scope=\"" + this.getScope() + "\"");
      }
      if (this.getValidated() > 0) {
          buf.append(" validated=\"" + this.getValidated() + "\"");
      }
      if (this.getUserDefined() > 0) {
          buf.append(" userDefined=\"" + this.getUserDefined() + "\"");
      }
      if (this.getDisplayAsRule()> 0) {
          buf.append(" displayAsRule=\"" + this.getDisplayAsRule() + "\"");
      }
      buf.append(">\n");
      Iterator<Object> ruleOrderIterator = this.getRuleOrder().iterator();
      while (ruleOrderIterator.hasNext()) {
          Object o = ruleOrderIterator.next();
          if (o != null) {
              if (o instanceof AbstractSPSSMLDescriptorBean) {
                  ((AbstractSPSSMLDescriptorBean)o).write(buf);
              }
              else {
                  ((SPSSMLDescriptorsBean)o).writeDescriptor(buf, true);
              }
          }
      }
      buf.append("</descriptors>\n");
  }

  private void writeDescriptor(StringBuffer buf, boolean rule) {
    buf.append("<descriptors");
    if (this.getOp() != null && this.getOp().length() > 0) {
      buf.append(" op=\"" + this.getOp() + "\"");
    }
    if (this.getId() != null && this.getId().length() > 0) {
      buf.append(" id=\"" + XMLUtils.encodeHTMLCharacters(this.getId()) + "\"");
    }
    if (this.getDescs() != null && this.getDescs().length() > 0) {
      buf.append(" descs=\"" + XMLUtils.encodeHTMLCharacters(this.getDescs()) + "\"");
    }
    if (this.getScope() != null && this.getScope().length() > 0) {
      buf.append(" scope=\"" + this.getScope() + "\"");
    }
    if (this.getValidated() > 0) {
      buf.append(" validated=\"" + this.getValidated() + "\"");
    }
    if (this.getUserDefined() > 0) {
      buf.append(" userDefined=\"" + this.getUserDefined() + "\"");
    }
    if (this.getDisplayAsRule() > 0) {
      buf.append(" displayAsRule=\"" + this.getDisplayAsRule() + "\"");
    }
    buf.append(">\n");

    Iterator<Object> ruleOrderIterator = this.getRuleOrder().iterator();
    while (ruleOrderIterator.hasNext()) {
        Object o = ruleOrderIterator.next();
        if (o instanceof AbstractSPSSMLDescriptorBean) {
            ((AbstractSPSSMLDescriptorBean) o).write(buf);
        }
        else {
            ((SPSSMLDescriptorsBean) o).writeDescriptor(buf, true); 
        }
    }
    buf.append("</descriptors>\n");
  }

}
