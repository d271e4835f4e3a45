/*
 * Checks that a synchronous request through ServerAPIClient gives an invalid ResponseOrError with
 * no response when nothing answers or the body is not JSON. It also checks that a JSON array of
 * draws gives a valid answer holding the parsed GameDrive items.
 */
package com.mitario.baseapp.api.requests;

import com.mitario.baseapp.api.GameDrive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServerAPIClientTest {

    @Test
    public void aServerDownOrAnAnswerThatIsNoJsonGivesAnInvalidAnswer() {
        ResponseOrError<GameDrive[]> down = get("http://127.0.0.1:9/x");
        assertFalse(down.isValid());
        assertNull(down.getResponse());

        ResponseOrError<GameDrive[]> page = get("https://app-links.example/news/draw-days.html");
        assertFalse(page.isValid());
        assertNull(page.getResponse());

        // getResponse() is the parsed array, so reading index 5 needs the feed to hold at least
        // six draws.
        ResponseOrError<GameDrive[]> draws = get("https://results.example/lotto649/latest.json");
        assertTrue(draws.isValid());
        assertEquals("2026-12-05", draws.getResponse()[5].getDate());
    }

    /**
     * GameDrive[].class sets the type the body is parsed into; the other arguments are 0, an empty
     * string, an empty header map and null.
     */
    private static ResponseOrError<GameDrive[]> get(String url) {
        return new ServerAPIClient().addRequest_synchronous_custom(0, url, "", GameDrive[].class, new HashMap<>(), null);
    }
}
