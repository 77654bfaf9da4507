package nz.co.obretor.ondemand.common.model.support

import com.google.gson.annotations.SerializedName

import nz.co.obretor.ondemand.common.model.BaseModel

/**
 * Content Model with properties supported when loading HTML.
 */
class HtmlBody: BaseModel {
    //The HTML body to be rendered
    @SerializedName("body")
    var body: String? = null
}
