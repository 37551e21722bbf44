/*
 * Plain JUnit tests of how GptResponse reads raw reply text. Probability accepts percentages with
 * spaces and a sign, and scales a bare fraction such as 0.72 to 72. It keeps "0.5%" as 0.5 and
 * falls back to 100 when the value is missing or not a number. The second test covers a fenced
 * json block, an array given as JSON text, coordinates that skip non-numbers, a dash for a missing
 * city and text that doesn't parse.
 */
package ru.zennonex.heritagex.app.model;

import static org.junit.Assert.*;

import org.junit.Test;

public class GptResponseTest {

    @Test
    public void probabilityReadsPercentagesAndFractionsAndDefaultsToCertain() {
        assertEquals(72.0, new GptResponse("{\"probability\":\" 72 % \"}").getProbability(), 0.001);
        assertEquals(72.0, new GptResponse("{\"probability\":0.72}").getProbability(), 0.001);
        assertEquals(0.5, new GptResponse("{\"probability\":\"0.5%\"}").getProbability(), 0.001);
        assertEquals(50.0, new GptResponse("{\"probability\":\"50\"}").getProbability(), 0.001);
        assertEquals(100.0, new GptResponse("{\"probability\":\"high\"}").getProbability(), 0.001);
        assertEquals(100.0, new GptResponse("{}").getProbability(), 0.001);
    }

    @Test
    public void markedJsonAndArraysWrittenAsTextAreRead() {
        GptResponse response = new GptResponse("```json\n{\"name\":\"Кремль\",\"coordinates\":[55.8,\"x\",49.1],"
                + "\"poi_array\":\"[{\\\"name\\\":\\\"Башня\\\",\\\"coordinates\\\":[1,2]}]\"}\n```");
        assertTrue(response.isSuccess());
        assertEquals("Кремль", response.getName());
        assertEquals("—", response.getCity());
        assertArrayEquals(new double[]{55.8, 49.1}, response.getCoordinates(), 0.0001);
        assertEquals("Башня", response.getPoiArray().get(0).getName());
        assertArrayEquals(new double[]{1, 2}, response.getPoiArray().get(0).getCoordinates(), 0.0001);

        GptResponse broken = new GptResponse("{not json");
        assertFalse(broken.isSuccess());
        assertTrue(broken.getDiningArray().isEmpty());
    }
}
