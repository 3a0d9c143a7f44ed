/*
 * Checks that LuceneUtils escapes every query special character in one sample, that unescaping
 * restores the sample exactly, and how the form-value variants render quotes and backslashes.
 */
package pl.welrelix.util.lucene;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LuceneUtilsTest {

	@Test
	public void escapeAndUnescape() {
		String query = "title:(a+b) && !c || \"d\\e\" [f TO g]^2 ~h* i? {j} -k";
		String escaped = LuceneUtils.escapeLuceneSpecialCharacters(query);
		// In "&&" and "||" only the first character gets a backslash.
		assertEquals("title\\:\\(a\\+b\\) \\&& \\!c \\|| \\\"d\\\\e\\\" \\[f TO g\\]\\^2 \\~h\\* i\\? \\{j\\} \\-k",
				escaped);
		assertEquals(query, LuceneUtils.unescapeLuceneSpecialCharacters(escaped));
	}

	@Test
	public void formValues() {
		assertEquals("&quot;a+b&quot;", LuceneUtils.getEscapedWWWFormValue("a+b"));
		// Quotes come out as &quot; entities.
		assertEquals("a\\&quot;b\\:c", LuceneUtils.getEscapedWWWFormValue("a\"b:c"));
		assertEquals("a\\\\&quot;b", LuceneUtils.getEscapedWWWFormValueWoBs("a\"b"));
	}
}
