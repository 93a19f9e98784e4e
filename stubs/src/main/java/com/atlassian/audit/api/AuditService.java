// Stand-in for the audit API: writes an event to the host's audit log.
package com.atlassian.audit.api;

import com.atlassian.audit.entity.AuditEvent;

public interface AuditService {
    void audit(AuditEvent event);
}
