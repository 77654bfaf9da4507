/*
 * Opts a component into back handling, where returning true means the press was consumed.
 */
package com.welveza.core4.app

interface BackNavAware {

    fun onBackPressed(): Boolean = false

}
