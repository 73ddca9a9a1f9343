/*
 * Holds one response as raw body bytes plus a ResponseInfo, which keeps the result text and codes
 * both as typed fields and as strings in its own map. Setting a non-OK result code also sets the
 * result type, so callers need only set the code. The encryption and gzip queries return false in
 * every case.
 */
package com.autonavi.aps.protocol.aps.response.model.message;

import com.autonavi.aps.protocol.aps.common.message.AbstractResponseMessage;
import com.autonavi.aps.protocol.aps.common.enums.Version;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.Redesc;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.Retype;

import java.util.HashMap;
import java.util.Map;

public class ResponseMessage extends AbstractResponseMessage {

    private byte[] body = null;
    private ResponseInfo info = new ResponseInfo();

    public ResponseMessage() {
    }

    @Override
    public Version getVersion() {
        // Returns the version field inherited from AbstractResponseMessage; this class does not
        // set it.
        return version;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    //Getters


    public ResponseInfo getInfo()
    {
        return info;
    }

    public byte[] getBody() {
        return body;
    }



    public static class ResponseInfo {
        private String text;
        private Short redesc ;
        private Byte retype = null;
        private Map<String, String> paramsMap = new HashMap<String,String>();

        public ResponseInfo() {
        }

        public String getText() {
            return text;
        }

        /**
         * A null value clears the field only, and any "retype" entry already in the map stays.
         */
        public void setRetype(Byte retype) {
            if (retype == null) {
                this.retype = null;
            } else {
                this.retype = retype;
                paramsMap.put("retype", Byte.toString(retype));
            }
        }

        public void setRedesc(Short redesc) {
            // A null code sets the field to null and stores an empty "rdesc" text, leaving retype
            // as it was.
            if (redesc == null) {
                this.redesc = null;
                paramsMap.put("rdesc", "");
            } else {
                // Any code not equal to OK's code sets a retype before the code is stored:
                // license-limit or key-limit codes give CITY, and every other code gives FAILUR,
                // so both map entries are written.
                if(!Redesc.OK.getCode().equals(redesc)){
                    this.setRetype((isLimitCode(redesc)? Retype.CITY:Retype.FAILUR).getCode());
                }
                this.redesc = redesc;
                paramsMap.put("rdesc", Short.toString(redesc));
            }
        }

        public void setText(String text) {
            this.text = text;
            if (text != null){
                paramsMap.put("",text);
            }else{
                paramsMap.remove("");
            }
        }

        /**
         * Compares by value with ==, so each enum code is unboxed before the check.
         */
        public boolean isLimitCode(short redesc0){
            return redesc0 == Redesc.LICENSE_LIMIT.getCode()
                || redesc0 == Redesc.KEY_LIMIT.getCode();
        }



        //Getters
        public boolean isEncrypted() {
            return false;
        }

        public Short getRedesc() {
            return redesc;
        }

        public Byte getRetype() {
            return retype;
        }

        public boolean isGzipped() {
            return false;
        }

        public boolean isXxteaEncrypted() {
            return false;
        }

    }
}
