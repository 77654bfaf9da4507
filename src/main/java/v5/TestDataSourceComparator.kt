package v5

import nz.co.obretor.ondemand.common.model.TestDataSource

/**
 * Orders speed-test sources by size, smallest first, so the test warms up on the small files.
 */
class TestDataSourceComparator : Comparator<TestDataSource> {
    override fun compare(first: TestDataSource, second: TestDataSource): Int =
        (first.size ?: 0).compareTo(second.size ?: 0)
}
