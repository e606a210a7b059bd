/*
 * Builds Lucene queries from plain strings: single-term queries whose kind is picked by an Anchor
 * value, and boolean queries over one field from expressions whose terms are joined by the <AND>,
 * <OR> and <NOT> markers. makeStringExpression writes such expressions, and convertToBoolQuery
 * reads them back by splitting on the shared separator pattern. Any input containing '*' is handed
 * to Lucene's classic query parser instead of that splitter. longToBytesRef encodes a long as a
 * prefix-coded term at full precision.
 */
package com.ibm.spss.textanalytics.lucene;

import com.ibm.spss.textanalytics.Anchor;
import com.ibm.spss.textanalytics.StorageException;
import com.ibm.spss.textanalytics.StorageManagerLucene;
import com.ibm.spss.textanalytics.utils.MorphoUtils;
import com.ibm.spss.textanalytics.utils.StringUtil;

import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.util.BytesRef;
import org.apache.lucene.util.BytesRefBuilder;
import org.apache.lucene.util.NumericUtils;

public class LuceneUtils{

	/**
	 * Shift 0 keeps every bit of docid, so the bytes form one exact term rather than a coarser
	 * range prefix.
	 */
	public static BytesRef longToBytesRef( long docid ) {
		BytesRefBuilder ref = new BytesRefBuilder();
		NumericUtils.longToPrefixCoded( docid, 0, ref );
		return ref.get();
	}

	/**
	 * ENDWITH and CONTAINS put a wildcard in front, so CONTAINS with "abc" searches "*abc*"; an
	 * anchor value not listed here leaves q null.
	 */
	public static Query makeAnchoredQuery(String searchForm, Anchor anchor, String fieldName) {
		Query q = null;
	    switch(anchor){
	        case EXACT:
	            q = new TermQuery( new Term( fieldName, searchForm ) );
	            break;
	        case STARTWITH:
	            q = new PrefixQuery( new Term( fieldName, searchForm ) );
	            break;
	        case ENDWITH:
	            q = new WildcardQuery( new Term( fieldName, "*" + searchForm ) );
	            break;
	        case CONTAINS:
	            q = new WildcardQuery( new Term( fieldName, "*" + searchForm +"*" ) );
	            break;
	    }
	    return q;
	}

	public static String AND_OPERATOR = "<AND>";
	public static String OR_OPERATOR = "<OR>";
	public static String NOT_OPERATOR = "<NOT>";
	/**
	 * The whitespace around a marker is part of the match, so " <AND> " is split off as a whole;
	 * the markers hold no regex metacharacters and need no quoting.
	 */
	static public Pattern BOOLEAN_SEPRATOR_PATTERN =
			Pattern.compile("\\s*("+OR_OPERATOR+"|"+NOT_OPERATOR+"|"+AND_OPERATOR+")\\s*");
	/**
	 * "/" opens a regular expression in the classic parser syntax, so it is escaped before
	 * parsing.
	 */
	public static String CHARS_TO_ESCAPE = "/";

	public static Query convertToBoolQuery(String fieldname, String boolquery) throws StorageException{
		return convertToBoolQuery(BOOLEAN_SEPRATOR_PATTERN, fieldname, boolquery);
	}

	/**
	 * Produces the marker-joined form that convertToBoolQuery parses.
	 */
	public static String makeStringExpression(Collection<String> items, boolean isOr){
		return isOr? StringUtil.join(items, OR_OPERATOR):StringUtil.join(items,AND_OPERATOR);
	}

	private static org.apache.lucene.search.Query convertToBoolQuery(Pattern seperatorPattern, String fieldname, String boolquery) throws StorageException{
		// No expression means no restriction: every document matches.
		if(boolquery==null || boolquery.isEmpty()){
			return new MatchAllDocsQuery();
		}
		// Wildcard input goes through the classic parser, and its unqualified terms search
		// fieldname.
		if(boolquery.contains("*")){
			Analyzer analyzer = new KeywordAnalyzer();
			QueryParser parser = new QueryParser(StorageManagerLucene.LUCENE_VERSION, fieldname, analyzer);
			// Needed so that terms such as "*abc" parse instead of failing.
			parser.setAllowLeadingWildcard(true);
			String escapedQuery = StringUtil.escape(boolquery.trim(), CHARS_TO_ESCAPE);
			org.apache.lucene.search.Query query=null;
			try {
				query = parser.parse(escapedQuery);
			} catch (ParseException e) {
				throw new StorageException(e);
			}
			return query;
		}
		
		// currentQuery never changes from mainquery, so the result is one flat query with no
		// nesting.
		BooleanQuery mainquery=new BooleanQuery();
		BooleanQuery currentQuery = mainquery;
		TermQuery currentTerm=null;
		// Terms with no operator before them default to SHOULD, so "a b" acts as an OR.
		BooleanClause.Occur currentOper=BooleanClause.Occur.SHOULD;
		BooleanClause.Occur termOper=BooleanClause.Occur.SHOULD;
		List<String> items = MorphoUtils.tokenizeWithDelimiters(boolquery, seperatorPattern);
		boolean first= true;
		for(String match : items){
			if (match.equals("(") || match.equals(")")) {
				// just ignore the brackets...
				continue;
			}
			if(match.trim().equals(AND_OPERATOR)){
				currentOper = BooleanClause.Occur.MUST; continue;
			}
			if(match.trim().equals(OR_OPERATOR)){
				currentOper=BooleanClause.Occur.SHOULD;continue;
			}
			if(match.trim().equals(NOT_OPERATOR)){
				currentOper=BooleanClause.Occur.MUST_NOT;continue;
			}
			if(match.matches("\\s*"))continue;
			
			// Each term is added only when the next term arrives, carrying the operator that
			// preceded it (the first term takes the one after it); the last term is added after the loop.
			if(currentTerm!=null){
				BooleanClause.Occur oper=null;
				// For "a <NOT> b", a is first and the operator after it is MUST_NOT; a is added as
				// SHOULD and b later as MUST_NOT, so the query still has a positive clause.
				if(first && currentOper==BooleanClause.Occur.MUST_NOT){
					oper = BooleanClause.Occur.SHOULD;
				}
				else{
					// For "a <AND> b <OR> c": a gets MUST, b gets its own preceding MUST through
					// termOper, and c gets SHOULD after the loop.
					oper= first ? currentOper : termOper;
				}
				
				currentQuery.add(currentTerm,oper);
				first=false;
			}
			currentTerm = new TermQuery(new org.apache.lucene.index.Term(fieldname,match.trim()));
			termOper=currentOper;
		}
		
		if(currentTerm!=null){
			// A lone term "a" ends up SHOULD; a trailing marker, as in "a <AND>", changes the
			// operator this last term gets.
			currentQuery.add(currentTerm,currentOper);
		}
		return mainquery;
	}
}
