/*
 * Holds an ordered set of named Field objects, indexed both by name and by a zero-based position,
 * and reads and writes that set as a Fields XML element. Three maps are kept in step: name to
 * Field, name to position, and position to name. Every constructor, the Builder and read fill them
 * only through addField, or by copying or replacing all three together. read builds a fresh
 * instance from the stream and then swaps its maps in. The deprecated case-sensitivity members
 * have no effect on lookups, which are always exact by name.
 */
package com.qualara.datamodel;

import com.qualara.datamodel.exceptions.DataModelException;
import com.qualara.datamodel.i18n.Messages;
import com.qualara.utilities.format.FormatReader;
import com.qualara.utilities.format.FormatWriter;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.xml.XmlUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Fields implements Iterable<Field>, FormatWriter<XMLStreamWriter>, FormatReader<XMLStreamReader>{

    
    private static final Logger log = Logger.getLogger(Fields.class);
    /**
     * Iterates in order of first addition; replacing a field under an existing name keeps its
     * place, so iteration and write follow positions.
     */
    private Map<String, Field> fields = new LinkedHashMap<>();
    /**
     * fieldPos and posField are inverses of each other; both must change together, as addField
     * does.
     */
    private Map<String, Integer> fieldPos = new LinkedHashMap<>(); 
    private Map<Integer, String> posField = new LinkedHashMap<>();
    
    @Deprecated
    protected boolean isCaseSensitive = true;
    @Deprecated
    protected boolean isCaseSensitiveSet = false;
    
    public Fields(){
        
    }
    
    /**
     * A null source gives an empty instance. New maps receive the same entries, so adding to the
     * copy leaves the source's maps unchanged, though both share the Field objects.
     */
    public Fields(Fields in){
        if (in != null){
            this.fields = new LinkedHashMap<>(in.fields.size());
            this.fieldPos = new LinkedHashMap<>(in.fieldPos.size());
            this.posField = new LinkedHashMap<>(in.posField.size());;
            this.fields.putAll(in.fields);
            this.fieldPos.putAll(in.fieldPos);
            this.posField.putAll(in.posField);
        }
    }   
    
    public Fields(Fields in, Field ... newFields){
        if (in != null){
            this.fields.putAll(in.fields);
            this.fieldPos.putAll(in.fieldPos);
            this.posField.putAll(in.posField);
        }
        if (newFields != null){
            for (Field f : newFields){
                addField(f);
            }
        }
    }
    
    public Fields(Field ... newFields){
        if (newFields != null){
            for (Field f : newFields){
                addField(f);
            }
        }
    }

    public Field getField(String name){
        return this.fields.get(name);
    }
    
    /**
     * Resolves through posField and then fields; returns null for a position never assigned,
     * including negative ones.
     */
    public Field getField(int pos){
        String name = posField.get(pos);
        if (name != null){
            return this.fields.get(name);
        }
        return null;
    }
    
    /**
     * Returns null, not -1, for an unknown name.
     */
    public Integer getFieldPos(String name){
        return fieldPos.get(name);
    }
    
    public int getNumberOfFields(){
        return fields.size();
    }
    
    
    /**
     * Ignores the isCaseSensitive field and always reports true.
     */
    @Deprecated
    public boolean isCaseSensitive(){ 
        return true;
    }
    
    @Deprecated
    public boolean isCaseSensitiveSet(){
        return false;
    }

    
    /**
     * The position is the current count, so the first field gets 0 and the third gets 2. A field
     * whose name already exists replaces the old one at its existing position.
     */
    protected void addField(Field f){
        String name = f.getName();
        Integer existing = fieldPos.get(name);
        int pos = (existing != null) ? existing : fieldPos.size();
        fields.put(name, f);
        fieldPos.put(name, pos);
        posField.put(pos, name);
    }

    /**
     * The iterator's remove throws UnsupportedOperationException, so callers cannot drop a field
     * and leave the position maps out of step.
     */
    @Override
    public Iterator<Field> iterator() {
        return Collections.unmodifiableCollection(fields.values()).iterator();
    }

    /**
     * Emits a Fields element whose count attribute is the number of fields, then lets each field
     * write itself in position order; any failure, including one from a field, is rethrown as
     * DataModelException.
     */
    @Override
    public void write(XMLStreamWriter xmlwriter) {
        try{
            xmlwriter.writeStartElement("Fields");
            xmlwriter.writeAttribute("count", Integer.toString(fields.size()));
            for (Map.Entry<String,Field> entry : fields.entrySet()){
                entry.getValue().write(xmlwriter);
            }
            xmlwriter.writeEndElement();

        } catch (Exception e){
            throw new DataModelException(new LocMsg(Messages.AEQJL0002E, Fields.class.getSimpleName()), e);
        }
        
    }

    @Override
    public void read(XMLStreamReader reader) {
        // Does nothing unless the reader sits on a start element named Fields, compared ignoring
        // case.
        if (reader.isStartElement() && reader.getLocalName().equalsIgnoreCase("Fields")){
        
            try{
                Fields _fields = XmlUtils.extractElement(reader, "Fields", new XmlUtils.ElementBuilder<Fields>(){
                    
                    @Override
                    public Fields build(XMLStreamReader xmlReader) throws XMLStreamException {
                        String _caseSensitive = xmlReader.getAttributeValue(null, "caseSensitive"); //$NON-NLS-1$
                        // A caseSensitive attribute of false is only logged; fields are still
                        // keyed exactly by name.
                        if((_caseSensitive != null) && _caseSensitive.equals("false")) { //$NON-NLS-1$
                            if(log.isEnabledFor(Level.WARN)) {
                                log.warn("A data model has caseSensitive set to false. Ignoring it and assuming caseSensitive is true."); //$NON-NLS-1
                            }
                        }
                        
                        
                        List<Field> fieldList = XmlUtils.extractElements(xmlReader, "Fields", "Field", new XmlUtils.ElementBuilder<Field>(){
                            @Override
                            public Field build(XMLStreamReader xmlReader) throws XMLStreamException {
                                Field _field = new Field();
                                _field.read(xmlReader);
                                return _field;
                            }});

                        // Fields are added in document order, so the first Field element gets
                        // position 0; a repeated name replaces the earlier field at its position,
                        // leaving fewer fields than elements.
                        Fields fields = new Fields();
                        for (int i = 0; i < fieldList.size(); i++){
                            fields.addField(fieldList.get(i));
                        }
                        return fields;
                    }
                });
                
                // Reached only after extraction succeeds, so a parse error leaves this instance's
                // maps as they were.
                this.fields = _fields.fields;
                this.fieldPos = _fields.fieldPos;
                this.posField = _fields.posField;
                
            }catch (Exception e){
                throw new DataModelException(new LocMsg(Messages.AEQJL0003E, Fields.class.getSimpleName()), e);
            }
        
        
        }
        
        
    }
    
    
    @Override
    public String toString(){
        return "Fields " + fields.values();
    }

    
    
    
    /**
     * Combines all three maps, the same ones equals compares.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((fieldPos == null) ? 0 : fieldPos.hashCode());
        result = prime * result + ((fields == null) ? 0 : fields.hashCode());
        result = prime * result + ((posField == null) ? 0 : posField.hashCode());
        return result;
    }

    /**
     * Map equality ignores iteration order, but the positions do not: fields a,b and b,a give
     * equal name-to-Field maps yet different fieldPos, so the two are unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof Fields))
            return false;
        Fields other = (Fields)obj;
        if (fieldPos == null) {
            if (other.fieldPos != null)
                return false;
        } else if (!fieldPos.equals(other.fieldPos))
            return false;
        if (fields == null) {
            if (other.fields != null)
                return false;
        } else if (!fields.equals(other.fields))
            return false;
        if (posField == null) {
            if (other.posField != null)
                return false;
        } else if (!posField.equals(other.posField))
            return false;
        return true;
    }

    /**
     * Accumulates fields in a private instance; build hands out a copy, so later adds do not
     * change instances already built.
     */
    public static class Builder{
        private Fields f;
        
        public Builder(){
            f = new Fields();
        }
        
        public Builder(Fields nf){
            this.f = new Fields(nf);
        }
        
        public Builder addField(Field field){

            f.addField(field);
            return this;
        }

        /**
         * Adds in the collection's iteration order, which fixes the new fields' positions.
         */
        public Builder addFields(Collection<Field> field){
            for (Field fl : field){
                f.addField(fl);
            }
            return this;
        }

        /**
         * Has no effect; returns this builder for chaining.
         */
        @Deprecated
        public Builder setCaseSensitive(boolean isCaseSensitive){
            return this;
        }

        @Deprecated
        public Builder setCaseSensitiveSet(boolean isCaseSensitiveSet){
            return this;
        }

        public Fields build(){
            return new Fields(f);
        }
        
        /**
         * Returns the live instance rather than a copy, so later addField calls show through it.
         */
        public Fields getFields(){
            return this.f;
        }
        
        
        
    }
    
    
}
