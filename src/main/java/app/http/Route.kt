package app.http

import java.net.InetSocketAddress
import java.net.Proxy
import okhttp3.Address

/**
 * The route used by a connection: the [Address] it serves, the proxy it goes through and the
 * socket address it connects to.
 */
class Route(
  val address: Address,
  val proxy: Proxy,
  val socketAddress: InetSocketAddress
) {

  /**
   * Compares all three fields, so routes that differ only in proxy or socket address are not
   * equal.
   */
  override fun equals(other: Any?): Boolean {
    return other is Route &&
      other.address == address &&
      other.proxy == proxy &&
      other.socketAddress == socketAddress
  }

  /**
   * Hashes the same three fields that equals compares, so equal routes always share a hash code.
   */
  override fun hashCode(): Int {
    var result = 17
    result = 31 * result + address.hashCode()
    result = 31 * result + proxy.hashCode()
    result = 31 * result + socketAddress.hashCode()
    return result
  }

  /**
   * Shows only the socket address. The address and proxy are left out.
   */
  override fun toString(): String = "Route{$socketAddress}"
}
