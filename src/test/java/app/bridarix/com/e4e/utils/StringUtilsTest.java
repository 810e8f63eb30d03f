/*
 * Checks StringUtils. isBlank counts null, empty, whitespace-only and the lower-case word "null"
 * as blank. extractPathSegment takes the text after the last slash, up to the query, when an
 * encoded slash comes before the query, and gives null otherwise.
 */
package app.bridarix.com.e4e.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void blankCoversNullEmptyWhitespaceAndTheWordNull() {
        assertTrue(StringUtils.isBlank(null));
        assertTrue(StringUtils.isBlank(""));
        assertTrue(StringUtils.isBlank(" \t\n"));
        assertTrue(StringUtils.isBlank("null"));
        assertFalse(StringUtils.isBlank(" a "));
        // The word is matched case-sensitively, so "Null" is not blank.
        assertTrue(StringUtils.isNotBlank("Null"));
    }

    @Test
    public void pathSegmentIsTakenBetweenEncodedSlashAndQuery() {
        assertEquals("c", StringUtils.extractPathSegment("a%2Fb/c?x", null));
        // A "*" in the segment comes back as "_".
        assertEquals("file_1.pdf", StringUtils.extractPathSegment("http://h/o/docs%2Ffile*1.pdf?alt=media", null));
        assertNull(StringUtils.extractPathSegment("http://h/o/docs/file.pdf", null));
    }

    @Test
    public void anEncodedSlashOnlyInTheQueryOrNothingAfterTheLastSlashDoesNotThrow() {
        assertNull(StringUtils.extractPathSegment("http://h/o/file.pdf?next=docs%2Ffile.pdf", null));
        // A slash right before the query gives an empty segment, not an exception.
        assertEquals("", StringUtils.extractPathSegment("http://h/o/docs%2Fsub/?alt=media", null));
    }
}
