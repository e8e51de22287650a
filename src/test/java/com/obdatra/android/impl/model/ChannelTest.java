/*
 * Checks how a Channel is parsed from an frp code and which amounts it accepts, building test
 * channels through ListChannelResponse.fromJson the same way a server listing is read.
 */
package com.obdatra.android.impl.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obdatra.android.impl.error.ChannelException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

    @Test
    public void parseTakesNameFromThirdPartOrFirst() throws Exception {
        // A code with three parts gives its third part as both name and extra, and its first part
        // as country code.
        Channel full = Channel.parse("ID-BANK-BCA");
        assertEquals("BCA", full.getName());
        assertEquals("BCA", full.getExtra());
        assertTrue(full.toString().contains("countryCode=ID"));

        // With only two parts the first part serves as both name and extra.
        Channel shortCode = Channel.parse("GCASH-X");
        assertEquals("GCASH", shortCode.getName());
        assertEquals("GCASH", shortCode.getExtra());
    }

    @Test(expected = ChannelException.class)
    public void parseRefusesEmptyCode() throws Exception {
        // An empty code is refused with ChannelException rather than giving a blank channel.
        Channel.parse("");
    }

    @Test
    public void refreshKeepsGivenName() {
        // A name given in the JSON survives refresh, while extra is still taken from the third
        // part of frpCode.
        Channel channel = channel("{\"name\":\"Bank Central Asia\",\"frpCode\":\"ID-BANK-BCA\"}");
        channel.refresh();
        assertEquals("Bank Central Asia", channel.getName());
        assertEquals("BCA", channel.getExtra());
    }

    @Test
    public void supportsAmountChecksRangeAndPricePoints() {
        // With no limits null counts as supported, as does any positive amount, but zero does not.
        Channel open = channel("{\"frpCode\":\"ID-DCB-XL\"}");
        assertTrue(open.supportsAmount(null));
        assertTrue(open.supportsAmount(1));
        assertFalse(open.supportsAmount(0));

        // Bounds are inclusive: with 1000 to 5000, 5000 passes while 999 and 5001 fail.
        Channel range = channel("{\"frpCode\":\"ID-DCB-XL\",\"minPrice\":1000,\"maxPrice\":5000}");
        assertFalse(range.supportsAmount(999));
        assertTrue(range.supportsAmount(5000));
        assertFalse(range.supportsAmount(5001));

        // With price points only listed amounts match: 3000 lies between the two points and fails,
        // and null fails here although it passes a channel without limits.
        Channel points = channel("{\"frpCode\":\"ID-DCB-XL\",\"pricePoints\":"
                + "[{\"currency\":\"IDR\",\"amount\":1000.0},{\"currency\":\"IDR\",\"amount\":5000.0}]}");
        assertTrue(points.supportsAmount(5000));
        assertFalse(points.supportsAmount(3000));
        assertFalse(points.supportsAmount(null));
    }

    private static Channel channel(String json) {
        try {
            // Wraps the single channel in a listing with status "0" and returns its first channel;
            // any parse failure becomes an AssertionError so callers need no checked exceptions.
            String listing = "{\"status\":\"0\",\"channels\":[" + json + "]}";
            return ListChannelResponse.fromJson(new JSONObject(listing)).getChannels().get(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
