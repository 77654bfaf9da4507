/*
 * Checks that this ScrollView has a public (Context, AttributeSet) constructor and builds an
 * instance through it by reflection, with an empty attribute set. If the constructor is missing,
 * getConstructor throws and the test fails.
 */
package com.welveza.core4.widget

import android.content.Context
import android.util.AttributeSet
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ScrollViewTest {

    /**
     * No assertion is needed, because an exception from lookup or construction fails the test.
     */
    @Test
    fun layoutInflationConstructorExists() {
        // LayoutInflater creates views by reflection through the (Context, AttributeSet) constructor.
        ScrollView::class.java.getConstructor(Context::class.java, AttributeSet::class.java)
            .newInstance(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build())
    }
}
