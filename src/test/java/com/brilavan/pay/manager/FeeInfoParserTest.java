/*
 * Checks FeeInfoParser under Robolectric. It covers where load reads the XML from, how top-level
 * values and feeinfo entries are parsed and looked up, and what a bad number or a missing file
 * does to a parser that is already loaded. writePrivate puts files in the app's private files
 * directory.
 */
package com.brilavan.pay.manager;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class FeeInfoParserTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void writePrivate(String name, String xml) throws Exception {
        OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
        out.write(xml.getBytes("UTF-8"));
        out.close();
    }

    /**
     * Each entry's desc is "d" plus its code, so code "b" gives desc "db".
     */
    private static String feeinfo(String id, String price, String code) {
        return "<feeinfo><ID>" + id + "</ID><price>" + price + "</price><code>" + code + "</code>"
                + "<desc>d" + code + "</desc><giftCoinPercent>0.5</giftCoinPercent></feeinfo>\n";
    }

    @Test
    public void loadsAssetElsePrivateFile() throws Exception {
        FeeInfoParser asset = new FeeInfoParser();
        asset.load(context, "fee.xml");
        assertEquals("asset", asset.values.get("channel"));
        assertEquals(2, asset.getFeeInfoCount());
        assertEquals("coin_300", asset.findById(2).getCode());

        // Once a private fee.xml exists, load reads it instead of the asset, and the channel value
        // is trimmed from " private " to "private".
        String xml = "<data>\n<channel> private </channel>\n" + feeinfo("1", "600", "a") + feeinfo("1", "1200", "b")
                + feeinfo("2", "3000", "c") + "</data>";
        writePrivate("fee.xml", xml);
        FeeInfoParser parser = new FeeInfoParser();
        parser.load(context, "fee.xml");
        assertEquals("private", parser.values.get("channel"));
        assertEquals(xml, parser.getXmlText());
        assertEquals(3, parser.getFeeInfos().size());
        // With two entries for ID 1, findById returns the first. findAllById returns null, not an
        // empty list, when nothing matches.
        assertEquals("a", parser.findById(1).getCode());
        assertEquals("db", parser.findByIdAndPrice(1, 1200).getDesc());
        assertNull(parser.findByIdAndPrice(2, 600));
        assertEquals(2, parser.findAllById(1).size());
        assertNull(parser.findAllById(9));
        assertEquals(0.5f, parser.findById(2).giftCoinPercent, 0f);
    }

    @Test
    public void badNumberStopsLoadAndMissingNameChangesNothing() throws Exception {
        writePrivate("bad.xml", "<data>" + feeinfo("1", "600", "a") + feeinfo("2", "six", "b")
                + feeinfo("3", "900", "c") + "<after>x</after></data>");
        FeeInfoParser parser = new FeeInfoParser();
        parser.load(context, "bad.xml");
        // Price "six" is not a number. Only the entry before it is kept, and nothing after it is
        // read, not even the later after element.
        assertEquals(1, parser.getFeeInfoCount());
        assertNull(parser.values.get("after"));

        String text = parser.getXmlText();
        parser.load(context, "missing.xml");
        // A missing file leaves the earlier text and entries in place, down to the same String
        // instance.
        assertSame(text, parser.getXmlText());
        assertEquals(1, parser.getFeeInfoCount());
    }
}
