package com.ibm.spss.aedata.util;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 
 * a set of codes used to deal with strings
 *
 */
@Copyright()
public class StringUtils {
	
	public static String EncodingUTF8 = "UTF-8";
	/**
	 * SQL pattern "%" for any string
	 * SQL pattern "_" for any one char
	 */
	public static final String SQL_PATTERN_ANY_STRING = "%";
	public static final String SQL_PATTERN_ANY_CHAR = "_";
	/**
	 * Alternation with \n lets wildcards match line breaks, which a plain . does not.
	 */
	public static final String REGX_ANY_STRING = "(.|\\n)*";
	public static final String REGX_ANY_CHAR = "(.|\\n)";

	/**
	 * transfer a SQL pattern to regular expression pattern 
	 * @param sqlPattern
	 * @return
	 */
	public static String transferSqlPattern(String sqlPattern){
		// Anchors both ends so the whole input must match. Example: "a_c%" becomes
		// ^\Qa\E(.|\n)\Qc\E(.|\n)*$.
		return ('^'+partialTransferSqlPattern(sqlPattern)+'$');
	}
	
	/**
	 * @param sqlPattern
	 * @return
	 */
	private static String partialTransferSqlPattern(String sqlPattern){
		
//		find the first index of any string and any char pattern
		int iAnyStr = sqlPattern.indexOf(SQL_PATTERN_ANY_STRING);
		// Recursion step: quote the text before the earliest wildcard, emit that wildcard's regex,
		// then convert the rest. There is no escape for a literal % or _.
		int iAnyChar = sqlPattern.indexOf(SQL_PATTERN_ANY_CHAR);
		
//		if no any string and any char pattern, just return
		if((iAnyChar==-1)&&(iAnyStr==-1)){
			if(sqlPattern.length()>0){
				// Literal text is quoted so regex metacharacters such as . or ( match themselves.
				return Pattern.quote(sqlPattern);
			}else{
				return sqlPattern;
			}
		}
		else{
//			if have any string or any char pattern
			
			int i;
			String wildChar="";
			
			if(iAnyChar==-1){// only have any string pattern
				i = iAnyStr;
				wildChar = REGX_ANY_STRING;
			}
			else if(iAnyStr==-1){// only have any char pattern
				i = iAnyChar;
				wildChar = REGX_ANY_CHAR;
			}
			else if(iAnyChar<iAnyStr){// have any char pattern before any string pattern
				i = iAnyChar;
				wildChar = REGX_ANY_CHAR;
			}else{// have any string pattern before any char pattern
				i = iAnyStr;
				wildChar = REGX_ANY_STRING;
			}
			
//			get the string appear befire pattern
			String word = sqlPattern.substring(0,i);
			if(word.length()>0){
				return Pattern.quote(word)+wildChar+partialTransferSqlPattern(sqlPattern.substring(i+1));
			}else{
				// No empty quote pair is emitted when the pattern starts with a wildcard or two
				// wildcards are adjacent.
				return wildChar+partialTransferSqlPattern(sqlPattern.substring(i+1));
			}
		}

	}
	
	/**
	 * transfer null string to empty string
	 * @param str
	 * @return
	 */
	private static final String nonNullEmptyString =  "";
	/**
	 * Returns one shared empty string for null, otherwise the argument itself.
	 */
	public static String getNonNullString(String str){
		if(null == str){
			return nonNullEmptyString;
		}else{
			return str;
		}
	}
	

	/**
	 * Transform the XML string to a document object (DOM).
	 * @param xmlString
	 * @return hmtl Document transformed from the xml string
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public static Document stringToDom(String xmlString) 
			throws ParserConfigurationException, SAXException, IOException {
		// Parse the given XML document
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setIgnoringElementContentWhitespace(true);
		f.setIgnoringComments(true);
		// do not resolve external entities or DTDs
		f.setFeature("http://xml.org/sax/features/external-general-entities", false);
		f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// This feature name is Apache Xerces specific. A parser lacking any of these features
		// makes setFeature throw ParserConfigurationException.
		f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder bld = null;
		try{
			bld = f.newDocumentBuilder();
		}catch(ParserConfigurationException e){
			throw e;
		}
		InputSource source = new InputSource(new StringReader(xmlString));
		try{
			return bld.parse(source);
		}catch(SAXException e){
			throw e;
		}catch(IOException e){
			throw e;
		}
	}
	
	/**
	 * Transform a DOM (document object) to a string of xml html.
	 * @param doc
	 * @return a string XML html of the dom object
	 */
	public static String domToString(Document doc)
			throws TransformerException {
		
		// Checked only when assertions are enabled with -ea.
		assert(doc != null);
		DOMSource domSource = new DOMSource(doc);
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer;

		// Identity transformer: it serializes the DOM unchanged, using the processor's default
		// output properties.
		transformer = tf.newTransformer();
		try{
			transformer.transform(domSource, result);
		}catch(TransformerException ex){
			throw ex;
		}

		return writer.toString();
	}
	/**
	 * Create a new document (DOM) according to settings:
	 *              namespaceAware = true,
	 *              setIgnoringElementContentWhitespace = true,
	 *              setIgnoringComments = true.
	 * @return
	 * @throws ParserConfigurationException
	 */
	public static Document newDocument() throws ParserConfigurationException{
		try{
			// Unlike stringToDom, no entity features are set here; the builder only creates an
			// empty document.
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setIgnoringElementContentWhitespace(true);
			f.setIgnoringComments(true);
			DocumentBuilder bld =  f.newDocumentBuilder();
			return bld.newDocument();
		}catch(ParserConfigurationException e){
			throw e;
		}
	}
	
	/**
	 * return true if an string is null or stringList has no element and all elements of 
	 * stringList comtains no char
	 * @param stringList
	 * @return return true if an string is null or stringList has no element and all elements of 
	 * stringList comtains no char
	 */
	public static boolean isStringListEmpty(List<String> stringList){
		
		// True for null, for an empty list, or when every element is null or "". Example: [null,
		// ""] gives true; [" "] gives false.
		if(stringList==null || stringList.size()==0)
		{
			return true;
		}
		for(String string : stringList)
		{
			if(string!=null && string.length()>0)
			{ 
				return false;
			}
		}
		return true;
	}
	
	/**
	 * transfer null object to empty obeject
	 */
	private static final List<String> nonNullEmptyStringList = new ArrayList<String>() ;
	public static List<String> getNonNullStringList(List<String> stringList){
		if(null == stringList){
			// Every null argument yields the same shared list instance, so callers must not modify
			// the result.
			return nonNullEmptyStringList;
		}else{
			return stringList;
		}
	}

	
	/**
	 * If firstStringList contain same string with the secondStringList 
	 * @param firstStringList
	 * @param secondStringList
	 * @return return true if firstStringList contain same string with secondStringList
	 */
	public static boolean isSameStringList
	(List<String> firstStringList, List<String> secondStringList)
	{
		List<String> stringList1 = getNonNullStringList(firstStringList);
		List<String> stringList2 = getNonNullStringList(secondStringList);
		// Also true when both inputs are null, since both map to the same shared empty list.
		if(stringList1 == stringList2) return true;
		if(stringList1.size() != stringList2.size()) return false;
		
		// Sorted copies make the comparison ignore order without touching the caller's lists.
		// Duplicates count, so [a,a,b] differs from [a,b,b]. Null elements make the sort throw
		// NullPointerException.
		List<String> orderedStringList1 = new ArrayList<String>();
		orderedStringList1.addAll(stringList1);
		Collections.sort(orderedStringList1);
		List<String> orderedStringList2 = new ArrayList<String>();
		orderedStringList2.addAll(stringList2);
		Collections.sort(orderedStringList2);

		return isSameOrderedStringListCompare(orderedStringList1,orderedStringList2);
	}
	
	/**
	 * If two orderd string list are same
	 * @param orderedStringList1
	 * @param orderedStringList2
	 * @return return true if two orderd string list are same
	 */
	public static boolean isSameOrderedStringListCompare
	(List<String> orderedStringList1,List<String> orderedStringList2)
	{
		if(orderedStringList1==orderedStringList2) return true;
		if(orderedStringList1==null || orderedStringList2==null) return false;
		
		if(orderedStringList1.size() != orderedStringList2.size()) return false;
		else 
		{
			int n = orderedStringList1.size();
			for(int i=0 ; i<n ; i++)
			{
				// A null element in the first list throws NullPointerException.
				if(!orderedStringList1.get(i).equals(orderedStringList2.get(i))) return false;
			}
			return true;		
		}
	}
	
	/**
	 * simple copy a src string to new string
	 */
	public static String cloneString(String string){
		
		// Always returns a distinct String object. A null argument throws NullPointerException.
		return new String(string);
	}
	public static List<String> cloneStringList(List<String> stringList){
		
		List<String> newStringList = new ArrayList<String>();
		// A null list throws NullPointerException, and so does a null element.
		for(String string : stringList){
			newStringList.add(StringUtils.cloneString(string));
		}
		return newStringList;
	}
	
	
	/**
	 * replace parameter in format string. parameters is like {0}, {1}, etc
	 * @param formatString
	 * @param parameters
	 * @return
	 */
	public static String replaceParameters(String formatString, final List<String> parameters) {
		String details = new String(formatString);
		// Placeholders are replaced in index order, so a value containing "{1}" inserted for {0}
		// is itself replaced on the next pass.
		for(int j = 0; j < parameters.size(); j++){
			// Braces are escaped because replaceAll takes a regex, where {0} would not match
			// literally.
			String arg = "\\{" + j + "\\}";
			String value = parameters.get(j);
			// quoteReplacement keeps $ and \ in values literal. Example: "Cost {0}" with ["$5"]
			// gives "Cost $5". A null value throws NullPointerException when its placeholder is
			// present.
			details = details.replaceAll(arg, value == null ? null : Matcher.quoteReplacement(value));
		}
		
		return details;
	}
	
	/**
	 * replace parameter {0} in format string.
	 * @param formatString
	 * @param parameter
	 * @return
	 */
	public static String replaceParameters(String formatString, String parameter) {
		// Only {0} is replaced. singletonList accepts a null parameter.
		return replaceParameters(formatString, Collections.singletonList(parameter));
	}

}
