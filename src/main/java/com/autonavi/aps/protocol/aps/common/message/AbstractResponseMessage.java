/*
 * Base for responses; each subclass reports its protocol Version.
 */
package com.autonavi.aps.protocol.aps.common.message;

import com.autonavi.aps.protocol.aps.common.enums.Version;

public abstract class AbstractResponseMessage {
    protected Version version;

    public abstract Version getVersion();
}
