/*
 * Passes playback requests straight through to a MockService that is built once, when the
 * companion object is first loaded.
 */
package nz.co.obretor.ondemand.common.service

import io.reactivex.Single
import nz.co.obretor.ondemand.common.model.embedded.VideoPlayback

class MockServiceBroker(private val apiService: MockService) {

    companion object {
        val instance = MockServiceBroker(MockService.Factory.create())
    }

    fun getMockPlayback(url: String): Single<VideoPlayback> = apiService.getMockPlayback(url)
}
