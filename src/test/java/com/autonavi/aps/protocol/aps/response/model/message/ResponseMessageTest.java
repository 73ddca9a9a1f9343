/*
 * Checks that setting a result description code on ResponseInfo also derives its result type, and
 * that the code itself is stored unchanged.
 */
package com.autonavi.aps.protocol.aps.response.model.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.autonavi.aps.protocol.aps.response.model.vo.fields.Redesc;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.Retype;
import org.junit.Test;

public class ResponseMessageTest {
    @Test
    public void redescSetsRetype() {
        ResponseMessage.ResponseInfo info = new ResponseMessage().getInfo();
        info.setRedesc(Redesc.OK.getCode());
        // OK leaves the type unset, so the getter returns null, not a success code.
        assertNull(info.getRetype());
        info.setRedesc(Redesc.LICENSE_LIMIT.getCode());
        assertEquals(Retype.CITY.getCode(), info.getRetype());
        // 77 matches no listed description, so the type falls back to FAILUR.
        info.setRedesc((short) 77);
        assertEquals(Retype.FAILUR.getCode(), info.getRetype());
        // KEY_LIMIT gives the same type as LICENSE_LIMIT, and setting it replaces the FAILUR left
        // by the previous call.
        info.setRedesc(Redesc.KEY_LIMIT.getCode());
        assertEquals(Retype.CITY.getCode(), info.getRetype());
        assertEquals(Redesc.KEY_LIMIT.getCode(), info.getRedesc());
    }
}
