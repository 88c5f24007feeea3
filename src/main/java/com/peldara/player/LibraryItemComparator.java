/*
 * Orders library items for the list, with header rows first. Next, depending on Preferences, the
 * most recent last-played or created time comes first. Ties then go by ascending sequence, then by
 * name without a leading "The ", case-insensitive with a case-sensitive tie-break.
 */
package com.peldara.player;

import java.util.Comparator;

public class LibraryItemComparator implements Comparator<LibraryItem> {
	@Override
	public int compare(LibraryItem object1, LibraryItem object2) {
		try {
			if (object1.isHeader()) {
				return object2.isHeader() ? 0 : -1;
			} else if (object2.isHeader()) {
				return 1;
			}

			if (Preferences.sortByLastPlayed()) {
				// Negating Time.compare puts later times first; a zero result falls through to the
				// sequence and name checks.
				int lastPlayResult = -Time.compare(
						object1.getLastPlayTime(), object2.getLastPlayTime());
				if (lastPlayResult != 0) {
					return lastPlayResult;
				}
			} else if (Preferences.sortByNewestBooks()) {
				int newestBooksResult = -Time.compare(
						object1.getCreatedDateTime(),
						object2.getCreatedDateTime());
				if (newestBooksResult != 0) {
					return newestBooksResult;
				}
			}

			int seq1 = (object1.getSequence());
			int seq2 = (object2.getSequence());

			if (seq1 == seq2) {
				int compareResult = (object1.getNameWithoutLeadingThe().compareToIgnoreCase(
						object2.getNameWithoutLeadingThe()));

				if (compareResult == 0) {
					compareResult = (object1.getNameWithoutLeadingThe()
							.compareTo(object2.getNameWithoutLeadingThe()));
				}

				return (compareResult);
			} else {
				if (seq1 < seq2) {
					return (-1);
				} else {
					return (1);
				}
			}
		} catch (Exception e) {
			// Any exception, such as from a null item, goes to Trap.display and the pair is
			// reported equal.
			Trap.display(e);
		}

		return 0;
	}
}
