package com.ibm.spss.textanalytics.extractor.StructuredText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One text section to process, given as "NAME[;typeName[;threshold]]". A section of a document
 * starts with its name and a colon at the start of a line ("USE: ...") and runs to the next such
 * heading. When a type name is given, the comma-, semicolon- or line-separated items of the
 * section are elements of that type; the threshold is the minimum frequency for such an element
 * to count as a nominal entity.
 */
public class StructuredTextElem {

	private static final Pattern HEADING = Pattern.compile("^(\\w+):", Pattern.MULTILINE);
	private static final Pattern ITEM = Pattern.compile("[^,;\\r\\n]+");

	private String name = "";
	private String typeName = "";
	private int freqThreshold = 1;

	public void init(String param) {
		String[] fields = param.split(";");
		name = fields[0].trim();
		if (fields.length > 1)
			typeName = fields[1].trim();
		if (fields.length > 2)
			freqThreshold = Integer.parseInt(fields[2].trim());
	}

	public String getName() {
		return name;
	}

	public String getTypeName() {
		return typeName;
	}

	public int getFreqThreshold() {
		return freqThreshold;
	}

	/**
	 * The sections of docText with this name: their text after the heading, without the white
	 * space around it.
	 */
	public List<StructuredTextChunk> getTextChunk(String docText) {
		List<StructuredTextChunk> chunks = new ArrayList<StructuredTextChunk>();
		Matcher heading = HEADING.matcher(docText);
		boolean found = heading.find();
		while (found) {
			boolean mine = heading.group(1).equalsIgnoreCase(name);
			int start = heading.end();
			found = heading.find();
			if (mine) {
				int end = found ? heading.start() : docText.length();
				while (start < end && Character.isWhitespace(docText.charAt(start)))
					start++;
				while (end > start && Character.isWhitespace(docText.charAt(end - 1)))
					end--;
				chunks.add(new StructuredTextChunk(this, docText, start, end));
			}
		}
		return chunks;
	}

	/**
	 * The items of the chunk, trimmed, with their offsets in the document.
	 */
	public List<StructuredTypeElem> getTypedElements(StructuredTextChunk chunk) {
		List<StructuredTypeElem> elems = new ArrayList<StructuredTypeElem>();
		Matcher item = ITEM.matcher(chunk.getText());
		while (item.find()) {
			String text = item.group().trim();
			if (!text.isEmpty()) {
				int start = chunk.getStart() + item.start() + item.group().indexOf(text);
				elems.add(new StructuredTypeElem(text, typeName, start, start + text.length()));
			}
		}
		return elems;
	}
}
