/*
 * Holds plurals resource IDs under type byte 0x12, entries 0x0000 to 0x000c. Each ID names a set
 * of quantity forms rather than a single string.
 */
package nz.co.obretor.ondemand;

public final class R$plurals {
  public static final int accessibility_hours = 0x7f120000;

  public static final int accessibility_minutes = 0x7f120001;

  public static final int accessibility_seconds = 0x7f120002;

  /**
   * In Resources.getQuantityString(days_ago, 3, 3), the first 3 only picks the form for the
   * locale. The second 3 is the format argument that fills in the number.
   */
  public static final int days_ago = 0x7f120003;

  public static final int days_left_to_view = 0x7f120004;

  public static final int exo_controls_fastforward_by_amount_description = 0x7f120005;

  public static final int exo_controls_rewind_by_amount_description = 0x7f120006;

  public static final int hours_ago = 0x7f120007;

  public static final int hours_left_to_watch = 0x7f120008;

  public static final int mins_ago = 0x7f120009;

  public static final int mtrl_badge_content_description = 0x7f12000a;

  public static final int ssai_message_ad_break_duration_countdown = 0x7f12000b;

  public static final int you_can_skip_text = 0x7f12000c;

  private R$plurals() {}
}
