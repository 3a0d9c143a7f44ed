/*
 * Escapes and unescapes Lucene query special tokens with one regex replacement per token, and
 * builds HTML-escaped form values that are either quoted phrases or escaped text.
 */
package pl.welrelix.util.lucene;

import org.apache.commons.lang.StringEscapeUtils;

public class LuceneUtils {
	private static final String LUCENE_ESCAPE_STRING = "\\\\";
	/**
	 * Entries are regex patterns; the backslash comes first so backslashes added for later tokens
	 * are not doubled.
	 */
	public static final String[] LUCENE_SPECIAL_CHARACTERS = { "\\\\",
		"\\+", "-", "&&", "\\|\\|", "!", "\\(", "\\)", "\\{", "\\}",
		"\\[", "\\]", "\\^", "\"", "~", "\\*", "\\?", ":" };
	private static final String DOUBLE_BACKSLASH = "\\\\\\\\";

	private static final String BACKSLASH = "\\\\";

	public static String escapeLuceneSpecialCharacters(final String luceneQuery) {
		String escapedQuery = luceneQuery;
		for (final String specialString : LuceneUtils.LUCENE_SPECIAL_CHARACTERS) {
			// The replacement puts one backslash before the match, so "a+b" becomes "a\+b".
			escapedQuery = escapedQuery.replaceAll(specialString,
					LuceneUtils.LUCENE_ESCAPE_STRING + specialString);
		}
		return escapedQuery;
	}

	public static String unescapeLuceneSpecialCharacters(
			final String luceneQuery) {
		String escapedQuery = luceneQuery;
		for (final String specialString : LuceneUtils.LUCENE_SPECIAL_CHARACTERS) {
			// Drops the backslash before each token, so "a\+b" returns to "a+b".
			escapedQuery = escapedQuery.replaceAll(LuceneUtils.LUCENE_ESCAPE_STRING + specialString, specialString);
		}
		return escapedQuery;
	}

	public static String getEscapedWWWFormValue(String value) {
		String newValue;
		if (value.indexOf("\"") == -1) { // check if value doesn't contain
											// quotes
			newValue = "\"" + value + "\""; // quote it
		} else { // if contains quotes
			// A quote in the value would end the phrase early, so each special token is escaped
			// instead.
			newValue = escapeLuceneSpecialCharacters(value); // escape
																// everything
		}
		// a+b ends as &quot;a+b&quot;.
		return StringEscapeUtils.escapeHtml(newValue);
	}

	public static String getEscapedWWWFormValueWoBs(String value) {
		// Every backslash is doubled after HTML escaping, e.g. a"b becomes a\\&quot;b.
		return getEscapedWWWFormValue(value).replaceAll(LuceneUtils.BACKSLASH, LuceneUtils.DOUBLE_BACKSLASH);
	}

}
