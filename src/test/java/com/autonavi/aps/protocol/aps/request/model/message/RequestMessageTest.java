/*
 * Checks the request model's header flags and parameter map: each flag setter returns the header
 * so calls chain, and the test reads the results back through toString substrings, the boolean
 * getters and the parameter lookup.
 */
package com.autonavi.aps.protocol.aps.request.model.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.autonavi.aps.protocol.aps.common.enums.Version;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.FormatType;
import org.junit.Test;

public class RequestMessageTest {
    @Test
    public void headerFlagsAndParamsMap() {
        RequestMessage msg = new RequestMessage();
        RequestMessage.RequestHeader h = msg.getHeader();
        h.setRequestXxteaEncrypted(true).setRequestGzipped(true).setResponseGzipped(true);
        String s = h.toString();
        // Only substrings are matched, so the exact layout of toString can change without breaking
        // this check.
        assertTrue(s, s.contains("=110") && s.contains("gzipped=1") && s.contains("accept-encoding=gzip"));
        assertTrue(h.isRequestGzipped());
        // isEncrypted stays false here even though request XXTEA is on; a change to how
        // isEncrypted combines the flags breaks this line.
        assertFalse(h.isEncrypted());

        h.setRequestXxteaEncrypted(false).setResponseXxteaEncrypted(true).setRequestGzipped(false);
        s = h.toString();
        // The second chain turns request gzip off, so "gzipped=1" must disappear from the string.
        assertTrue(s, s.contains("=101") && !s.contains("gzipped=1"));

        RequestMessage.RequestParams p = msg.getParams();
        // A fresh params object reports Version.UNKNOWN until setVersion is called.
        assertEquals(Version.UNKNOWN, p.getVersion());
        p.setResponseType(FormatType.XML);
        // The lookup under this key gives "XML" after setResponseType, and null once setVersion
        // runs, so the order of the two setters matters.
        assertEquals("XML", p.getParam(""));
        p.setVersion(Version.V30);
        assertNull(p.getParam(""));
        assertEquals(Version.V30, p.getVersion());
    }
}
