/*
 * Holds two mipmap resource IDs under type byte 0x11, at entries 0x0000 and 0x0001.
 */
package nz.co.obretor.ondemand;

public final class R$mipmap {
  public static final int ic_launcher = 0x7f110000;

  public static final int ic_launcher_old = 0x7f110001;

  private R$mipmap() {}
}
