package com.ibm.spss.textanalytics.grouping;

import com.ibm.spss.textanalytic.ResourceProviderException;
import com.ibm.spss.textanalytic.ResourceProviderMorpho;
import com.ibm.spss.textanalytics.Language;
import com.ibm.spss.textanalytics.LinkType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The handler for loading an SPSSML (XML) dictionary into a Dictionary object.
 */
public class DictionaryLoadHandler extends DefaultHandler {
	
    /**
     * When true, the lexGroup elements and the loaded links are echoed to standard output.
     */
    public static boolean CONVERT_SPSSML_2_LITE = false;
	
	/** 
	 * Handler state shared between SAX events: the current link type and role,
	 * the source and target values collected within the current "def" element,
	 * and {@link #id2name} which maps ID attributes to names within the current document.
	 *
	 */
	private class State {
		LinkType linkType    = null;
		Role     role        = null;
		String   srcVal      = null; // may be a lemma or a term
		String   trgVal      = null; // may be a lemma or a term
		Map<String,String> id2name  = new HashMap<String,String>(); // maps from ID attributes to surface forms (content)
	}
	
	/**
	 * Interpretation of terms in dictionary and what to do with them.
	 *
	 */
	private enum Role {
		IGNORABLE_COMPONENTS,
		UNINCLUDER_COMPONENTS,
		UNBREAKABLE_COMPONENTS,
		UNUSEABLE_COMPONENTS,
		CATEGORY_STOP_TERMS,
		LINK_TERMS,
		LINK_PATTERNS,
		LINK_MORPHEMES,
		LINKS,
	}
	
	private State state = new State();
	/**
	 * Holds the local names of the open elements, innermost on top.
	 */
	private Deque<String> stack = new ArrayDeque<String>();
	private Dictionary dict;
	
	/**
	 * Instantiates a new dictionary load handler.
	 *
	 * @param dictionary the dictionary to amend/load entries from the SPSSML resources to
	 */
	public DictionaryLoadHandler(Dictionary dictionary) {
		dict = dictionary;
	}

	/**
	 * Reads the morpho resources in the supplied language into the Dictionary instance.
	 *
	 * @param lang the language to load entries for
	 * @throws GrouperException if the morpho resources cannot be read or parsed
	 */
	public void loadFromSPSSML(Language lang) throws GrouperException {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Namespace awareness makes the parser fill in localName, which startElement and
		// endElement dispatch on.
		spf.setNamespaceAware(true);
		
		try {
	        //Reading SPSSML file
        	BufferedReader reader = null;
        	try {
					// Do not resolve external entities
					spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					InputStream spssmlDictionary = ResourceProviderMorpho.getMorpho(lang);
					// Because a Reader is passed to the parser, the resource is always decoded as
					// UTF-8, whatever encoding the XML declaration names.
					reader = new BufferedReader(
							new InputStreamReader(spssmlDictionary, "UTF-8"));
					SAXParser saxParser = spf.newSAXParser();
					XMLReader xmlReader = saxParser.getXMLReader();
					xmlReader.setContentHandler(this);
					xmlReader.parse(new InputSource(reader));
			} catch (ParserConfigurationException e) {
				throw new GrouperException("Error while loading morpho resources", e);
			} catch (SAXException e) {
				throw new GrouperException("Error while loading morpho resources", e);
			} catch (ResourceProviderException e) {
				throw new GrouperException("Error while loading morpho resources", e);
			}
			finally {
				if (reader != null) {
						// Closing in finally releases the reader even when parsing fails; an
						// IOException from close is wrapped by the outer catch.
						reader.close();
				}
			}
		}
		catch (IOException e) {
			throw new GrouperException("Error while loading morpho resources", e);
		}

	}
	

	/**
	 * Handle type.
	 *
	 * @param atts the attributes with the typeName's ID and its name
	 */
	private void handleType(Attributes atts) {
		// Attributes are looked up with an empty namespace URI, so they must be unqualified; a
		// missing attribute gives index -1 and a null value.
		int iId = atts.getIndex("", "id");
		int iName = atts.getIndex("", "name");
		String typeName = atts.getValue(iName);
		
		// id2name is shared by types, link terms and links, so an ID reused later in the document
		// overwrites the earlier name.
		state.id2name.put(atts.getValue(iId), typeName);
	}
	
	/**
	 * Handle spssml.
	 *
	 * @param atts the attributes for the language code
	 */
	private void handleSpssml(Attributes atts) {
		int iLang = atts.getIndex("", "lang");
		String lang = atts.getValue(iLang);
		// An unknown language code makes valueOf throw an unchecked exception, which aborts the
		// parse.
		dict.m_languageCode = Language.valueOf(lang);
	}

	/**
	 * Handle defGroup.
	 *
	 * @param atts the attributes for the ID of the linkType
	 */
	private void handleDefGroup(Attributes atts) {
		int iTypeId = atts.getIndex("", "types");
		// The ID must have been mapped by a type element earlier in the document; otherwise
		// valueOf receives null and throws.
		String linkTypeName = state.id2name.get(atts.getValue(iTypeId));
		state.linkType = LinkType.valueOf(linkTypeName);
		// Clears values pending from a previous group.
		state.srcVal = null;
		state.trgVal = null;
	}

	/**
	 * Handle lexGroup.
	 *
	 * @param atts the attributes for the linkType and the role
	 */
	private void handleLexGroup(Attributes atts) {
		int iTypeId = atts.getIndex("", "type");
		String linkTypeName = state.id2name.get(atts.getValue(iTypeId));
		state.linkType = LinkType.valueOf(linkTypeName);

		int iRole = atts.getIndex("", "role");
		String roleName = atts.getValue(iRole);
		// The role attribute must spell a Role constant exactly, or valueOf throws.
		state.role = Role.valueOf(roleName);

		if (CONVERT_SPSSML_2_LITE) { 
			System.out.println("<lexGroup role=\"" + roleName + "\">"); 
		}
	}
	
	/**
	 * <tm id="tm006" f="America/Central"/>.
	 *
	 * @param atts the attributes for the ID and the term
	 */
	private void handleTm(Attributes atts) {

		// Extract data
		int iF = atts.getIndex("", "f");
		String form = atts.getValue(iF);
		int iId = atts.getIndex("", "id");
		String id = atts.getValue(iId);

		// state.role is set only by lexGroup, so a tm element must come after a lexGroup or this
		// switch fails on null.
		switch (state.role) {
			case IGNORABLE_COMPONENTS:
				dict.getIgnorableComponents().add(form);
				break;
			// Link terms and links only record ID to form, so later tv elements can resolve their
			// IDs.
			case LINK_TERMS:
				state.id2name.put(id, form);
				break;
			case LINKS:
				state.id2name.put(id, form);
				break;
			default:
				break;
		}
	}
	
	
	/**
	 * Handle tv.
	 *
	 * @param atts the attributes for the pair of term IDs (source and target)
	 */
	private void handleTv(Attributes atts) {
        int iTs = atts.getIndex("", "ts");
        String ts = atts.getValue(iTs);

        // ts must hold exactly two IDs separated by single whitespace characters, source then
        // target, as in "tm1 tm2"; a double space yields an empty token and the element is
        // skipped.
        String[] ids = ts.split("\\s");
        if (ids.length != 2) return;

        // An ID not seen before resolves to null and is stored as null.
        String src = state.id2name.get(ids[0]);
        String trg = state.id2name.get(ids[1]);
                
		// Uses the link type of the most recent lexGroup or defGroup.
		switch (state.linkType) {
		
			case DERIVED_FROM:
			{
				// dederivator:
				Set<String> derivesFrom = dict.dederivationExceptions_DERIVED_FROM.get(src);
				if(derivesFrom == null)
				{
					derivesFrom = new HashSet<String>();
					dict.dederivationExceptions_DERIVED_FROM.put(src, derivesFrom);
				}
				derivesFrom.add(trg);
				
				Set<String> derives = dict.dederivationExceptions_DERIVES.get(trg);
				if(derives == null)
				{
					derives = new HashSet<String>();
					dict.dederivationExceptions_DERIVES.put(trg, derives);
				}
				derives.add(src);
				
				break;
			}
			case HAS_BASE:
			{
				// deinflector:
				dict.deinflectionExceptions_HAS_BASE.put(src, trg);
				Set<String> infls = dict.deinflectionExceptions_HAS_INFL.get(trg);
				if(infls == null)
				{
					infls = new HashSet<String>();
					dict.deinflectionExceptions_HAS_INFL.put(trg, infls);
				}
				infls.add(src);
				break;
			}
			case HAS_NO_RELATION:
				dict.addAntiLink(src, trg);
				break;
			default:
				break;
		}
		
		if (CONVERT_SPSSML_2_LITE) { 
                System.out.println(src + "," + trg);
        }
        
	}
	
	
	/**
	 * Handle val.
	 *
	 * @param atts the attributes for the value, stored as source first and then as target
	 */
	private void handleVal(Attributes atts) {
        int iV = atts.getIndex("", "v");
        String val = atts.getValue(iV);

        // The first val of a def is the source and each later one replaces the target; vals a, b,
        // c give source a and target c.
        if (state.srcVal == null) {
        	state.srcVal = val;
        }
        else {
        	state.trgVal = val;
        }
        
	}

	
	/** 
	 * Handle def.
	 *
	 */
	private void handleDef() {
		// Starting a def clears the values, so vals from a previous def do not carry over.
		state.srcVal = null;
		state.trgVal = null;
	}
	
	
	/**
	 * Records the source and target values collected in the current "def" element
	 * according to the current link type, then resets them.
	 */
	private void handleDef_END() {
		
		// Only DERIVED_FROM and HAS_BASE defs are recorded; values under other link types are
		// dropped.
		if (state.linkType == LinkType.DERIVED_FROM) {
			addDerivedFrom(state.srcVal, state.trgVal);
		}
		else if (state.linkType == LinkType.HAS_BASE) {
			addHasBase(state.srcVal, state.trgVal);
		}
		
		state.srcVal = null;
		state.trgVal = null;
	}
	
	private void addDerivedFrom(String remove, String add) {
		// A def with fewer than two vals is ignored.
		if (remove == null || add == null) return;

		// Running maxima over all pairs: adding "ation" raises a maximum of 3 to 5.
		if (add.length()    > dict.m_maxAddLength)                dict.m_maxAddLength     		 = add.length();
		if (add.length()    > dict.m_maxAddLength_DERIVED_FROM)   dict.m_maxAddLength_DERIVED_FROM = add.length();
		if (remove.length() > dict.m_maxRetractLength)            dict.m_maxRetractLength 		 = remove.length();
		
		List<String> adds = dict.remove2add_DERIVED_FROM.get(remove);
		if (adds == null) {
			adds = new ArrayList<String>();
			dict.remove2add_DERIVED_FROM.put(remove, adds);
		}
		adds.add(add); // no case folding needed

		List<String> removes = dict.add2remove_DERIVED_FROM.get(add);
		if (removes == null) {
			removes = new ArrayList<String>();
			dict.add2remove_DERIVED_FROM.put(add, removes);
		}
		removes.add(remove); // no case folding needed
	}
				  
	private void addHasBase(String remove, String add) {
	    
	    if (remove == null || add == null) return;
	    
	    if (add.length()    > dict.m_maxAddLength)                 dict.m_maxAddLength     		  = add.length();
	    if (add.length()    > dict.m_maxAddLength_HAS_BASE)        dict.m_maxAddLength_HAS_BASE    = add.length();			
	    
		List<String> adds = dict.remove2add_HAS_BASE.get(state.srcVal);
		if (adds == null) {
			adds = new ArrayList<String>();
			dict.remove2add_HAS_BASE.put(remove, adds);
		}
		adds.add(add); // no case folding needed

		List<String> removes = dict.add2remove_HAS_BASE.get(state.trgVal);
		if (removes == null) {
			removes = new ArrayList<String>();
			dict.add2remove_HAS_BASE.put(add, removes);
		}
		removes.add(remove); // no case folding needed
	}
	
	

	
	// ---------- handling parsing events ---------- //
	
	@Override
	public void startDocument() throws SAXException {
	}
	
	@Override
	public void endDocument() throws SAXException {
	}
	
	enum ElementName {
		def,
		defGroup,
		lexGroup,
		spssml,
		textService,
		tm,
		tv,
		type,
		types,
		val
	};
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

		// collect XML path
		stack.push(localName);

		// dispatch on the element kind
		switch (ElementName.valueOf(localName)) {
		    case def:
		        handleDef();
		        break;
		    case defGroup:
		        handleDefGroup(atts);
		        break;
		    case lexGroup:
		        handleLexGroup(atts);
		        break;
		    case spssml:
		        handleSpssml(atts);
		        break;
		    case textService:
		    case types:
		        break;
		    case tm:
		        handleTm(atts);
		        break;
		    case tv:
		        handleTv(atts);
		        break;
		    case type:
		        handleType(atts);
		        break;
		    case val:
		        handleVal(atts);
		        break;
			default:
		    		System.err.println("Error: unhandled element:" + localName);
		    		System.exit(1);
		    		break;
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

		// collect XML path
		stack.pop();

		// dispatch on the element kind
		switch (ElementName.valueOf(localName)) {
	    	case def:
		        // Pairs are recorded at the end of def, after all of its val children have been
		        // seen.
		        handleDef_END();
		        break;
		    case lexGroup:
		        if (CONVERT_SPSSML_2_LITE) { System.out.println("</lexGroup>"); }
		        break;
		    default:
		        break;
		}
	}
	
	

	/**
	 * Loads the English morphological resources as a sanity check.
	 *
	 * @param args Program parameters being ignored
	 */
	public static void main(String[] args) {
		// A GrouperException is printed, not rethrown.
		try {
			new Dictionary(Language.en);
		} catch (GrouperException e) {
			e.printStackTrace();
		}
	}
}
