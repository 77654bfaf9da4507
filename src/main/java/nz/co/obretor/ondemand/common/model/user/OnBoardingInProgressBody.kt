/*
 * Request body that carries an onboarding status, defaulting to "none", and the time it occurred,
 * which defaults to construction time formatted by Iso8601DateUtil.
 */
package nz.co.obretor.ondemand.common.model.user

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

import nz.co.obretor.ondemand.common.model.BaseModel
import nz.co.obretor.ondemand.common.util.Iso8601DateUtil

class OnBoardingInProgressBody(@field:SerializedName("onboardingStatus")
                               var onboardingStatus: String = "none",
                               @field:SerializedName("onboardingOccurred")
                               var onboardingOccurred: String = Iso8601DateUtil.toString(Date())):
        BaseModel, Serializable
