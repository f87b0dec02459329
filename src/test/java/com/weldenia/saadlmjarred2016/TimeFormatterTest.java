package com.weldenia.saadlmjarred2016;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The times beside the seek bar: m:ss under an hour, h:mm:ss from an hour on. */
public class TimeFormatterTest {

    @Test
    public void underAnHour() {
        assertEquals("0:00", TimeFormatter.format(0));
        assertEquals("0:59", TimeFormatter.format(59999));
        assertEquals("1:00", TimeFormatter.format(60000));
        assertEquals("59:59", TimeFormatter.format(3599999));
    }

    @Test
    public void anHourAndMore() {
        assertEquals("1:00:00", TimeFormatter.format(3600000));
        assertEquals("1:02:03", TimeFormatter.format(3723000));
        assertEquals("10:00:09", TimeFormatter.format(36009000));
    }
}
