package nz.co.obretor.ondemand.common.model

import java.io.Serializable

/**
 * Marker of the API's plain data models (profiles, covers, playback, logos); Gson fills them.
 */
interface BaseModel : Serializable
