package com.welveza.core4.app

import android.os.Bundle

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity: AppCompatActivity {

    /**
     * Default constructor.
     */
    constructor() : super()

    /**
     * An activity with function to set the content layout.
     *
     * @param contentLayoutId int
     */
    constructor(@LayoutRes contentLayoutId: Int) : super(contentLayoutId)

    /**
     * True if the activity is displayed for the first time since it was created.
     */
    var isFirstDisplay: Boolean = false
        private set

    /**
     * When the activity is created, mark it as a first display or not.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null bundle means a fresh creation, not a restore after a configuration change or
        // process death.
        isFirstDisplay = savedInstanceState == null
    }

    /**
     * When the activity pauses, unmark it as a first display.
     */
    override fun onPause() {
        super.onPause()
        // Cleared on the first pause, so later resumes of this instance report false.
        isFirstDisplay = false
    }

}
