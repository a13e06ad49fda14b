package app.ui;

import java.util.List;

/**
 * Two roles: a pending renewal kept in SessionStore (planId = plan name, amount = its gold price,
 * token = the request id), or an IMEI list split into valid and blocking entries.
 */
public final class ServerInfo {
    public final Object planId;
    public final int amount;
    public final Object token;
    public final Object valid;
    public final Object blocking;

    public ServerInfo(String planId, int amount, String token) {
        this.planId = planId;
        this.amount = amount;
        this.token = token;
        this.valid = null;
        this.blocking = null;
    }

    public ServerInfo(List valid, List blocking) {
        this.planId = null;
        this.amount = 0;
        this.token = null;
        this.valid = valid;
        this.blocking = blocking;
    }
}
