/*
 * Concrete ShowVideoList subclass that declares no members of its own.
 */
package nz.co.obretor.ondemand.common.model.embedded

class BasicShowVideoList : ShowVideoList()
