/*
 * Serializable request body with one Gson field, newsletterSubscription, which is true when the
 * body is built without arguments.
 */
package nz.co.obretor.ondemand.common.model.user

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import nz.co.obretor.ondemand.common.model.BaseModel

class SubscribeToNewsLetterBody(@field:SerializedName("newsletterSubscription")
                                var newsletterSubscription:  Boolean = true):
        BaseModel, Serializable
