package nz.co.obretor.ondemand.play.model;

import nz.co.obretor.ondemand.common.model.BaseAnalyticsModel;

import q1.g_2;

public final class LoginDto extends BaseAnalyticsModel {
    /**
     * Defaults to UNAUTHORIZED until a login result is set.
     */
    private LoginResult status = LoginResult.UNAUTHORIZED;

    public final LoginResult getStatus() {
        return this.status;
    }

    public final void setStatus(LoginResult loginResult) {
        g_2.e(loginResult, "<set-?>");
        this.status = loginResult;
    }
}
