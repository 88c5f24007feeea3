/*
 * calcHeight and drawString both go through wrap, so the height measured for a text matches the
 * lines drawn with the same font and width.
 */
package com.peldara.player.util;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Colour and wrapped text helpers for the skin and the list UIs.
 */
public class GraphicsUtility {

	public static Color getRGBColor(int r, int g, int b) {
		return new Color(r, g, b);
	}

	/**
	 * Height of the text wrapped to width: its line count times the font height. Null text is 0
	 * high.
	 */
	public static int calcHeight(FontMetrics fm, String text, int width) {
		return wrap(fm, text, width).size() * fm.getHeight();
	}

	/**
	 * Draws the text wrapped to width, one font height per line. y is the baseline of the first
	 * line. Null text draws nothing.
	 */
	public static void drawString(Graphics2D g, String text, int x, int y, int width) {
		FontMetrics fm = g.getFontMetrics();
		for (String line : wrap(fm, text, width)) {
			g.drawString(line, x, y);
			y += fm.getHeight();
		}
	}

	/**
	 * Splits the text into lines no wider than width, breaking at spaces and at newlines. A word
	 * wider than width is broken between characters. A width of 0 or less, as before the first
	 * layout, breaks only at newlines.
	 */
	private static List<String> wrap(FontMetrics fm, String text, int width) {
		List<String> lines = new ArrayList<String>();
		if (text == null) {
			return lines;
		}

		// The limit -1 keeps trailing empty strings, so a text ending in a newline gets a last
		// empty line and one more line of height.
		for (String paragraph : text.split("\n", -1)) {
			if (width <= 0) {
				lines.add(paragraph);
				continue;
			}

			String line = "";
			// Consecutive spaces yield empty words, and each one adds a space to the line, so runs
			// of spaces are kept.
			for (String word : paragraph.split(" ")) {
				String candidate = line.isEmpty() ? word : line + " " + word;
				if (fm.stringWidth(candidate) <= width) {
					line = candidate;
					continue;
				}
				if (!line.isEmpty()) {
					lines.add(line);
				}
				// Break a word that does not fit on a line of its own.
				while (word.length() > 1 && fm.stringWidth(word) > width) {
					// Starting at one character means every piece holds at least one, and the
					// length > 1 test above stops at a single character, so a glyph wider than
					// width takes its own line instead of looping forever.
					int end = 1;
					// end grows while the prefix one character longer still fits, so each piece is
					// the longest prefix within width.
					while (end < word.length() && fm.stringWidth(word.substring(0, end + 1)) <= width) {
						end++;
					}
					lines.add(word.substring(0, end));
					word = word.substring(end);
				}
				line = word;
			}
			lines.add(line);
		}
		return lines;
	}
}
