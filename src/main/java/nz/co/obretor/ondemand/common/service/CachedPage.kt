/*
 * Holds a Page together with a Long timestamp stored beside it.
 */
package nz.co.obretor.ondemand.common.service

import nz.co.obretor.ondemand.common.model.page.Page

class CachedPage(val data: Page, val timestamp: Long) {
}
