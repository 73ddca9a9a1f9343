/*
 * Holds one request as a header, raw body bytes and a set of parameters. Each typed setter on the
 * header or parameter part also writes its value into that part's own string map, so the settings
 * can later be read back as text. Header setters return the header itself, so calls can be
 * chained. The two encryption setters share one three-character flag string, and each updates it
 * in place. Header and params start as fresh objects, while the body starts null.
 */
package com.autonavi.aps.protocol.aps.request.model.message;

import com.autonavi.aps.protocol.aps.common.enums.Version;
import com.autonavi.aps.protocol.aps.common.message.AbstractRequestMessage;
import com.autonavi.aps.protocol.aps.request.model.fields.ResponseCtrl;
import com.autonavi.aps.protocol.aps.request.model.fields.RgeoLanguage;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.FormatType;

import java.util.HashMap;
import java.util.Map;

public class RequestMessage extends AbstractRequestMessage {

    /**
     * Both parts start non-null, so callers can use getHeader or getParams before any setter;
     * setHeader or setParams replace the whole object.
     */
    private RequestHeader header = new RequestHeader();
    /**
     * Stored as the given array reference; null until setBody is called.
     */
    private byte[] body;
    private RequestParams params = new RequestParams();

    public RequestMessage() {
    }

    public void setHeader(RequestHeader header) {
        this.header = header;
    }

    public void setParams(RequestParams params) {
        this.params = params;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public byte[] getBody() {
        return body;
    }

    public RequestHeader getHeader() {
        return header;
    }

    public RequestParams getParams() {
        return params;
    }

    public static class RequestHeader {
        private ResponseCtrl responseCtrl = new ResponseCtrl();
        private boolean responseXxteaEncrypted = false;
        private boolean requestXxteaEncrypted = false;
        private boolean requestGzipped = false;
        private boolean responseGzipped = false;
        private Map<String, String> paramsMap = new HashMap<String, String>();

        static {
            // Client IP header priorities; the map is built but never kept
            new HashMap<String,Integer>() {
                {
                    this.put("appip",0);
                    this.put("x-forwarded-for",1);
                    this.put("proxy-client-ip",2);
                    this.put("wl-proxy-client-ip",3);
                }
            };
        }
        private int currAppipPriority = 99;

        public RequestHeader() {
        }

        // Body type flags: [0] any xxtea, [1] request xxtea, [2] response xxtea
        public RequestHeader setResponseXxteaEncrypted(boolean responseXxteaEncrypted) {
            this.responseXxteaEncrypted = responseXxteaEncrypted;
            if (!this.paramsMap.containsKey("")) {
                this.paramsMap.put("", "100");
            }
            if (responseXxteaEncrypted) {
                char[] charArr = this.paramsMap.get("").toCharArray();
                charArr[2] = '1';
                charArr[0] = '1';
                this.paramsMap.put("", new String(charArr));
            } else {
                char[] charArr = this.paramsMap.get("").toCharArray();
                charArr[2] = '0';
                this.paramsMap.put("", new String(charArr));
            }
            return this;
        }

        /**
         * Follows the same steps as the response setter but works on position 1, so the two calls
         * can run in either order without undoing each other's position.
         */
        public RequestHeader setRequestXxteaEncrypted(boolean requestXxteaEncrypted) {
            this.requestXxteaEncrypted = requestXxteaEncrypted;
            if (!this.paramsMap.containsKey("")) {
                this.paramsMap.put("", "100");
            }
            if (requestXxteaEncrypted) {
                char[] charArr = this.paramsMap.get("").toCharArray();
                charArr[1] = '1';
                charArr[0] = '1';
                this.paramsMap.put("", new String(charArr));
            } else {
                char[] charArr = this.paramsMap.get("").toCharArray();
                charArr[1] = '0';
                this.paramsMap.put("", new String(charArr));
            }
            return this;
        }




        //Getters
        // No request body is encrypted (responseEncrypted is always false).
        public boolean isEncrypted() {
            return false;
        }

        public boolean isRequestGzipped() {
            return requestGzipped;
        }

        /**
         * Only a true value leaves a "gzipped" entry in the map; false removes it rather than
         * storing "0", so a missing key means not gzipped.
         */
        public RequestHeader setRequestGzipped(boolean requestGzipped) {
            this.requestGzipped = requestGzipped;
            if (requestGzipped) {
                this.paramsMap.put("gzipped",
                    "1");
            } else {
                this.paramsMap.remove("gzipped");
            }
            return this;
        }

        /**
         * Follows the same pattern as setRequestGzipped, but the entry written is
         * "accept-encoding" with the value "gzip".
         */
        public RequestHeader setResponseGzipped(boolean responseGzipped) {
            this.responseGzipped = responseGzipped;
            if (responseGzipped) {
                this.paramsMap.put("accept-encoding",
                    "gzip");
            } else {
                this.paramsMap.remove("accept-encoding");
            }
            return this;
        }

        /**
         * Entries written here as fixed literals (false or null) print those literals whatever the
         * header holds.
         */
        @Override
        public String toString() {
            return "Header{" +
                "responseCtrl=" + responseCtrl +
                ", responseEncrypted=" + false +
                ", responseXxteaEncrypted=" + responseXxteaEncrypted +
                ", requestXxteaEncrypted=" + requestXxteaEncrypted +
                ", requestGzipped=" + requestGzipped +
                ", responseGzipped=" + responseGzipped +
                ", appIP='" + null + '\'' +
                ", isSupporToMac=" + false +
                ", osInfo='" + null + '\'' +
                ", host='" + null + '\'' +
                ", paramsMap=" + paramsMap +
                ", currAppipPriority=" + currAppipPriority +
                '}';
        }
    }

    public static class RequestParams {
        private Version version = Version.UNKNOWN;
        private FormatType responseType = FormatType.XML;
        private RgeoLanguage rgeoLanguage = RgeoLanguage.CHINESE;
        private Map<String, String> paramsMap = new HashMap<String, String>();

        public Version getVersion() {
            return version;
        }



        public RequestParams setVersion(Version version) {
            this.version = version;
            // Only versions whose float value is above V30's are stored as text; null, V30 and
            // lower versions remove the entry, so a reader of the map sees no version for them.
            if (version != null && version.toFloat() > Version.V30.toFloat()) {
                paramsMap.put("", this.version.toString());
            } else {
                paramsMap.remove("");
            }
            return this;
        }


        public RequestParams setResponseType(FormatType responseType) {
            this.responseType = responseType;
            // A null format removes the entry; otherwise the enum's toString text is stored.
            if (responseType == null) {
                paramsMap.remove("");
            } else {
                paramsMap.put("", responseType
                    .toString());
            }
            return this;
        }


        /**
         * Reads straight from the map, so a key that was never written, or was removed by a
         * setter, gives null.
         */
        public String getParam(String key) {
            return paramsMap.get(key);
        }

        @Override
        public String toString() {
            return "Params{" +
                "version=" + version +
                ", responseType=" + responseType +
                ", rgeoLanguage=" + rgeoLanguage +
                ", samsungSkyhookQ=" + false +
                ", paramsMap=" + paramsMap +
                '}';
        }
    }
}
