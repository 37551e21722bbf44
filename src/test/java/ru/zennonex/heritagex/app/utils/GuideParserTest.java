/*
 * Tests GuideParser.parse in its two modes under Robolectric. FULL reads the name, a location of
 * city and country joined by a comma, and the guide. GUIDE_ONLY drops name and location and takes
 * the first non-empty text field. Text that isn't JSON is read as HTML, and null as an empty
 * guide.
 */
package ru.zennonex.heritagex.app.utils;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.zennonex.heritagex.app.utils.GuideParser.GuideResult;
import ru.zennonex.heritagex.app.utils.GuideParser.ParseType;

@RunWith(RobolectricTestRunner.class)
public class GuideParserTest {

    @Test
    public void fullParseReadsNameLocationAndGuideLines() {
        GuideResult result = GuideParser.parse(
                "{\"name\":\"Кремль\",\"city\":\"Казань\",\"country\":\"Россия\",\"guide\":\"Первая\\n<b>вторая</b>\"}",
                ParseType.FULL);
        assertEquals("Кремль", result.getName());
        assertEquals("Казань, Россия", result.getLocation());
        // Tags are dropped from the text, but the escaped newline stays a line break.
        assertEquals("Первая\nвторая", result.getGuideHtml().toString());

        // With only one of city and country, the location is that one alone, with no comma.
        assertEquals("Казань", GuideParser.parse("{\"city\":\"Казань\"}", ParseType.FULL).getLocation());
        assertEquals("Россия", GuideParser.parse("{\"country\":\"Россия\"}", ParseType.FULL).getLocation());
        // An empty name with no city or country gives no location.
        assertFalse(GuideParser.parse("{\"name\":\"\"}", ParseType.FULL).hasLocation());
    }

    @Test
    public void guideOnlyParseSkipsNameAndTakesTheFirstFilledTextKey() {
        GuideResult result = GuideParser.parse(
                "{\"name\":\"Кремль\",\"city\":\"Казань\",\"guide\":\"\",\"history\":\"История\",\"legends\":\"Легенды\"}",
                ParseType.GUIDE_ONLY);
        assertFalse(result.hasName());
        assertFalse(result.hasLocation());
        // guide is empty, so history wins over legends; the next two asserts show response_text is
        // tried before nature.
        assertEquals("История", result.getGuideHtml().toString());
        assertEquals("Ответ", GuideParser.parse("{\"response_text\":\"Ответ\",\"nature\":\"Природа\"}",
                ParseType.GUIDE_ONLY).getGuideHtml().toString());
        assertEquals("Природа", GuideParser.parse("{\"nature\":\"Природа\"}", ParseType.GUIDE_ONLY).getGuideHtml().toString());
    }

    @Test
    public void textThatIsNotJsonIsShownAsHtmlAndEmptyTextGivesAnEmptyGuide() {
        GuideResult result = GuideParser.parse("Просто <i>текст</i>", ParseType.FULL);
        assertFalse(result.hasName());
        assertEquals("Просто текст", result.getGuideHtml().toString());

        GuideResult empty = GuideParser.parse(null, ParseType.FULL);
        // Null input still counts as having a guide, just an empty one.
        assertTrue(empty.hasGuide());
        assertEquals("", empty.getGuideHtml().toString());
    }
}
