/*
 * Holds raw resource IDs under type byte 0x13, entries 0x0000 to 0x000e. Each one refers to a file
 * that is kept unchanged and read through Resources.openRawResource.
 */
package nz.co.obretor.ondemand;

public final class R$raw {
  public static final int alt_splash_animation_video = 0x7f130000;

  public static final int firebase_common_keep = 0x7f130001;

  public static final int firebase_crashlytics_keep = 0x7f130002;

  public static final int keyboard_enter_name = 0x7f130003;

  public static final int keyboard_enter_name_caps = 0x7f130004;

  public static final int keyboard_enter_yob = 0x7f130005;

  public static final int lb_voice_failure = 0x7f130006;

  public static final int lb_voice_no_input = 0x7f130007;

  public static final int lb_voice_open = 0x7f130008;

  public static final int lb_voice_success = 0x7f130009;

  public static final int omsdk_v1 = 0x7f13000a;

  public static final int proxyman_root_ca = 0x7f13000b;

  public static final int splash_animation_video = 0x7f13000c;

  /**
   * video_fragment_shader and video_vertex_shader take the adjacent IDs 0x000d and 0x000e.
   * Resources.openRawResource returns an InputStream that the caller reads and must close.
   */
  public static final int video_fragment_shader = 0x7f13000d;

  public static final int video_vertex_shader = 0x7f13000e;

  private R$raw() {}
}
