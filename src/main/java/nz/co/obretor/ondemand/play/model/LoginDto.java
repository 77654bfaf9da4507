/*
 * Holds a login outcome plus analytics. The status starts as UNAUTHORIZED and its setter rejects
 * null, so a DTO that is never updated reads as unauthorized.
 */
package nz.co.obretor.ondemand.play.model;

import nz.co.obretor.ondemand.common.model.BaseAnalyticsModel;

import kotlin.jvm.internal.Intrinsics;
import nz.co.obretor.ondemand.common.model.LoginResult;

public final class LoginDto extends BaseAnalyticsModel {
    private LoginResult status = LoginResult.UNAUTHORIZED;

    public final LoginResult getStatus() {
        return this.status;
    }

    public final void setStatus(LoginResult loginResult) {
        Intrinsics.checkNotNullParameter(loginResult, "<set-?>");
        this.status = loginResult;
    }
}
