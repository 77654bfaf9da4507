/*
 * Picks the speed-test downloads from a SpeedTest payload. A null at any level gives an empty
 * list. Only entries passing isNotNullOrEmpty with a positive size are kept, and they are ordered
 * by TestDataSourceComparator, keeping at most three. One or two survivors are padded by repeating
 * the last, so the result has exactly three entries or none.
 */
package nz.co.obretor.ondemand.settings

import com.welveza.core4.extensions.isNotNullOrEmpty
import nz.co.obretor.ondemand.common.model.SpeedTest
import nz.co.obretor.ondemand.common.model.TestDataSource
import v5.TestDataSourceComparator

internal object SettingsPresenterNewSpeedTestSources : ((SpeedTest) -> List<TestDataSource>) {
    override fun invoke(data: SpeedTest): List<TestDataSource> {

        val sourceList = data.testVideos?.testVideoPayload?.sources ?: emptyList()

        val filteredList = sourceList.filter { it.source.isNotNullOrEmpty() && (it.size ?: 0) > 0 }
        val resultList = filteredList.sortedWith(TestDataSourceComparator()).take(3).toMutableList()

        // Pad to three sources by repeating the last one
        if (resultList.size in 1..2) {
            while (resultList.size < 3) {
                resultList.add(resultList[resultList.size - 1])
            }
        }

        return if (resultList.size == 3) resultList else emptyList()

    }
}
