package com.ibm.spss.textanalytics.extractor.lucene.AnalyzerForLeadTermMapping;

import com.ibm.spss.textanalytics.TermInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores certain details about each lead term discovered: form, type, frequency, follows (which terms follow) and the docids it occurs in.
 */
public class LeadTermInfo implements TermInfo {

	@Override
	public String toString() {
		return "LeadTermInfo [leadform=\"" + (leadform == null ? "null" : leadform) + "\", leadtype=" + leadtype
				+ ", leadnboccs=" + leadnboccs + ", ownNboccs=" + ownNboccs + ", lfollows=" + lfollows + ", lfollowtypes="
				+ lfollowtypes + "]";
	}

	/** stem. */
	private String  leadform = null;
	
	/** type.  Likely candidate: "ENTITY" (one entity may be "LOCATION", "PERSON", etc) */
	private String leadtype = null;
	
	/** leadnboccs: in how many unique documents does this lead term occur (occurrences). */
	private int    leadnboccs = 0;
	
	/** ownNboccs: the own number of occurrences of this lead term.  */
	private int	   ownNboccs = 0;

	/** docids in which this term occurs. */
	private Set<Long> ldocids = null;
	
	/** Value used when the number of docs is initialized with a setter rather than being computed by ldocids.size() */
	private int nbdocs = -1;
	
	/** lfollows. Which terms follow this lead */
	private List<String> lfollows = new ArrayList<String>();
	
	/** types of the terms that follow this lead. */
	private List<String> lfollowtypes = new ArrayList<String>();
	
	/** 
	 * Instantiates a new lead term info.
	 */
	public LeadTermInfo() {
		
	}
	
	/** 
	 * Instantiates a new lead term info.
	 *
	 * @param lead the lead term for which info is gathered.
	 */
	public LeadTermInfo(String lead) {
		this.leadform = lead;
	}

	/**
	 * Sets the leadform, in case its spelling has to be adjusted.
	 *
	 * @param leadform the new leadform
	 */
	public void setLeadform(String leadform) {
		this.leadform = leadform;
	}
	
	/**
	 * Gets the leadform.
	 *
	 * @return the leadform
	 */
	public String getLeadform() {
		return this.leadform;
	}
	
	/**
	 * Sets the lead type.
	 *
	 * @param leadtype the new leadtype
	 */
	public void setLeadtype(String leadtype) {
		this.leadtype = leadtype;
	}
	
	/**
	 * Gets the lead type.
	 *
	 * @return the leadtype
	 */
	public String getLeadtype() {
		return this.leadtype;
	}
	
	/**
	 * Gets the leads frequency in the document collection, i.e. (number of lead occurrences).
	 *
	 * @return the leadnboccs
	 */
	public int getLeadnboccs() {
		return leadnboccs;
	}
	
	/**
	 * Sets the leads frequency in the document collection.
	 *
	 * @param leadnboccs the new leadnboccs
	 */
	public void setLeadnboccs(int leadnboccs) {
		this.leadnboccs = leadnboccs;
	}

	/**
	 * Gets the number own occurrences.
	 *
	 * @return the number of own occurrences of the {@link #leadform}.
	 */
	public int getOwnNboccs() {
		return this.ownNboccs;
	}
	
	/**
	 * Sets the number own occurrences.
	 *
	 * @param nb the nb of occurrences of the {@link #leadform}.
	 */
	public void setOwnNboccs(int nb) {
		this.ownNboccs = nb;
	}
	/**
	 * Any value of 0 or more is returned by getNbDocs regardless of ldocids; -1 makes it compute
	 * the count again.
	 */
	public void setNbDocs(int nbdocs) {
		this.nbdocs = nbdocs;
	}
	

	
	/**
	 * Gets the number of documents.
	 * The first computation from ldocids is cached and ldocids is released.
	 *
	 * @return the number of documents, either set explicitly or the size of set ldocids.
	 */
	public int getNbDocs() {
		
		// -1 means the count is not known yet; any cached or explicitly set value wins over
		// ldocids.
		if (nbdocs> -1) {
			// Just return this precomputed value.
			return nbdocs;
		}
		
		if (ldocids==null) {
			// Caching 0 means docids added later no longer change the count.
			nbdocs = 0;
			return nbdocs;
		}
		
		nbdocs = this.ldocids.size();
		// The set is released after counting, so the docid getters return null afterwards and
		// later additions are not counted.
		ldocids = null;
		return nbdocs; 
	}
	
	
	/**
	 * Gets the list of terms which follows the lead term.
	 *
	 * @return the lfollows
	 */
	public List<String> getListFollows() {
		return lfollows;
	}
	

	@Override
	public String getType() {
		return getLeadtype();
	}

	@Override
	public List<String> getFollowTerms() {
		return getListFollows();
	}

	/**
	 * Gets the list of terms types which follows the lead term type.
	 *
	 * @return the list of terms types of the terms which follow.
	 */
	public List<String> getListFollowTypes() {
		return lfollowtypes;
	}

	/**
	 * Adds a "follow".
	 *
	 * @param follow the term following the lead term.
	 * @param type type of the term which follow.
	 */
	public void addFollow(String follow, String type) {
		// lfollows and lfollowtypes are parallel lists: index i of each describes the same follow,
		// so they are always added and cleared together.
		lfollows.add(follow);
		lfollowtypes.add(type);
	}

	public void cleanFollows() {
		lfollows.clear();
		lfollowtypes.clear();
	}
	
	/**
	 * Gets the lead docids which includes the lead term.
	 *
	 * @return the docids
	 */
	@Deprecated
	public Set<String> getDocids() {
		
		if (this.ldocids==null) {
			// Returns null rather than an empty set when no docids are held.
			return null;
		}
		
		// Builds a new set of strings; changing it does not affect ldocids.
		Set<String> strs = new HashSet<String>(ldocids.size());
		
		for (Long l: ldocids) {
			strs.add(l.toString());
		}
		
		return strs;
	}
	
	/**
	 * Gets the lead docids which includes the lead term.
	 *
	 * @return the docids
	 */
	public Set<Long> getDocidsAsLong() {
		// Returns the internal set itself, or null when no docids are held.
		return this.ldocids;
	}
	

	/**
	 * Adds a list of docids, separated by tabs.
	 *
	 * @param docids the docids in which this lead term occur.
	 */
	@Deprecated
	public void addDocids(String docids) {
		
		if (docids==null) {
			return;
		}
		
		if(docids.isEmpty()) {
			return;
		}
		
		if (this.ldocids==null) {
			this.ldocids = new HashSet<Long>();
		}
		
		int end = -1;
		int begin = 0;

		// Splits on tabs, so "12\t7\t7" adds 12 and 7 once each. Every field, including the last,
		// must parse as a long; an empty field such as "1\t\t2" or a trailing tab throws
		// NumberFormatException.
		while ( (end = docids.indexOf('\t', begin)) > -1) {
			String docid = docids.substring(begin, end);
			this.ldocids.add(Long.valueOf(docid));
			begin = end + 1;
		}

		String docid = docids.substring(begin);
		this.ldocids.add(Long.valueOf(docid));
	}

	/**
	 * Adds a set of docids given as strings.
	 *
	 * @param docids in which this lead term occurs.
	 */
	public void addDocids(Set<String> docids) {
		
		if (docids==null) {
			return;
		}
		
		if(docids.isEmpty()) {
			return;
		}

		if (this.ldocids==null) {
			this.ldocids = new HashSet<Long>();
		}
		
		for (String docid: docids) {
			// Null and empty strings are skipped, but any other non-numeric string throws
			// NumberFormatException.
			if (docid != null && !docid.isEmpty()) {
				this.ldocids.add(Long.valueOf(docid));
			}
		}
		
		if (ldocids.isEmpty()) {
			// If every entry was skipped, ldocids goes back to null, keeping null as the only "no
			// docids" state.
			ldocids = null;
		}
	}
	
	/**
	 * Adds a set of docids.
	 *
	 * @param docids in which this lead term occurs.
	 */
	public void addDocidsAsLong(Set<Long> docids) {
		
		if (docids==null) {
			return;
		}
		
		if(docids.isEmpty()) {
			return;
		}

		if (this.ldocids==null) {
			this.ldocids = new HashSet<Long>();
		}
		
		// The entries of the argument are copied in; the argument set itself is not kept.
		this.ldocids.addAll(docids);
	}

	public void clearDocids() {
		// A count already cached in nbdocs is kept.
		this.ldocids = null;
	}
}
