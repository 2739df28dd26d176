// Stand-in for the host server's audit trail: writes the operation to the log.
package com.adventnet.me.opmanager.server.audit;

import java.util.logging.Logger;

public class AuditUtil {
    private static AuditUtil instance = new AuditUtil();

    public static AuditUtil getInstance() {
        return instance;
    }

    public void doAudit(Long operationId, String message, int category, Object details) {
        Logger.getLogger(AuditUtil.class.getName()).info("audit " + operationId + ": " + message);
    }
}
