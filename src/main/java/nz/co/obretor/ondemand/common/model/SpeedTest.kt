package nz.co.obretor.ondemand.common.model

import com.google.gson.annotations.SerializedName

/** The speed-test answer: the test videos to download, with their sizes in bytes. */
class SpeedTest {
    @SerializedName("testVideos")
    var testVideos: TestVideos? = null

    class TestVideos {
        @SerializedName("testVideoPayload")
        var testVideoPayload: TestVideoPayload? = null
    }

    class TestVideoPayload {
        @SerializedName("sources")
        var sources: List<TestDataSource>? = null
    }
}

/** One speed-test file: its URL and size in bytes. */
class TestDataSource {
    @SerializedName("source")
    var source: String? = null

    @SerializedName("size")
    var size: Int? = null
}
