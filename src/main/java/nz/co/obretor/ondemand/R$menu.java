/*
 * Holds the four chucker_ menu resource IDs under type byte 0x10, the kind of value
 * MenuInflater.inflate takes.
 */
package nz.co.obretor.ondemand;

public final class R$menu {
  public static final int chucker_throwable = 0x7f100000;

  public static final int chucker_throwables_list = 0x7f100001;

  public static final int chucker_transaction = 0x7f100002;

  public static final int chucker_transactions_list = 0x7f100003;

  private R$menu() {}
}
