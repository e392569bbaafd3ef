package liteauth;

import app.auth.CarrierSession;

/**
 * The answer of the carrier's network authentication (AuthClient): whether the subscriber was
 * recognised, the subscriber number, or the carrier's error code.
 */
public class AuthResult2 {
    private final boolean success;
    private final String subNo;
    private final String errorInfo;

    public AuthResult2(boolean success, String subNo, String errorInfo) {
        this.success = success;
        this.subNo = subNo == null ? "" : subNo;
        this.errorInfo = errorInfo;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getSubNo() {
        return subNo;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /**
     * Signs the recognised subscriber in to the carrier session over the cell network. Does
     * nothing for a failed authentication.
     */
    public void execute() {
        if (!success)
            return;
        CarrierSession.setTeleEnabled(true);
        CarrierSession.setForceCell(true);
    }
}
