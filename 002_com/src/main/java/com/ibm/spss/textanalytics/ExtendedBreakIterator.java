/*
 * Splits text into paragraphs by computing every boundary once in setText: the begin index, each
 * position just after a run of line-break characters, and the end index. The navigation methods
 * then only move an index over that sorted array. next, previous and next(n) return DONE when the
 * step would leave the array.
 */
package com.ibm.spss.textanalytics;

import java.text.BreakIterator;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.List;

/**
 * Break iterators the JDK does not give: paragraphs, which end after a run of line breaks.
 */
public class ExtendedBreakIterator extends BreakIterator {

	private CharacterIterator text = new StringCharacterIterator("");
	private int[] boundaries = { 0 };
	private int current = 0;

	public static BreakIterator getParagraphInstance() {
		return new ExtendedBreakIterator();
	}

	@Override
	public void setText(CharacterIterator newText) {
		text = newText;
		List<Integer> bounds = new ArrayList<Integer>();
		int begin = newText.getBeginIndex(), end = newText.getEndIndex();
		bounds.add(begin);
		for (int i = begin; i < end; i++) {
			char c = newText.setIndex(i);
			boolean lineBreak = c == '\n' || c == '\r';
			// A boundary is added only after the last character of a run, so "a\r\n\nb" gets a
			// boundary at 4, before "b". A run ending the text adds nothing here, since the end is
			// added below.
			if (lineBreak && i + 1 < end) {
				char next = newText.setIndex(i + 1);
				if (next != '\n' && next != '\r')
					bounds.add(i + 1);
			}
		}
		// Empty text leaves only the begin index as a boundary.
		if (end > begin)
			bounds.add(end);
		boundaries = new int[bounds.size()];
		for (int i = 0; i < boundaries.length; i++)
			boundaries[i] = bounds.get(i);
		current = 0;
	}

	@Override
	public CharacterIterator getText() {
		return text;
	}

	@Override
	public int first() {
		current = 0;
		return boundaries[0];
	}

	@Override
	public int last() {
		current = boundaries.length - 1;
		return boundaries[current];
	}

	@Override
	public int next(int n) {
		int target = current + n;
		// A step out of range returns DONE and leaves current unchanged.
		if (target < 0 || target >= boundaries.length)
			return DONE;
		current = target;
		return boundaries[current];
	}

	@Override
	public int next() {
		return next(1);
	}

	@Override
	public int previous() {
		return next(-1);
	}

	@Override
	public int current() {
		return boundaries[current];
	}

	/** The first boundary after offset, or DONE. */
	@Override
	public int following(int offset) {
		for (int i = 0; i < boundaries.length; i++) {
			if (boundaries[i] > offset) {
				current = i;
				return boundaries[i];
			}
		}
		// When no boundary lies after offset, current moves to the last boundary.
		current = boundaries.length - 1;
		return DONE;
	}

	/** The last boundary before offset, or DONE. */
	@Override
	public int preceding(int offset) {
		for (int i = boundaries.length - 1; i >= 0; i--) {
			if (boundaries[i] < offset) {
				current = i;
				return boundaries[i];
			}
		}
		current = 0;
		return DONE;
	}
}
