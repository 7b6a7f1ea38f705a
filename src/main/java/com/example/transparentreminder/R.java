package com.example.transparentreminder;

public final class R {
  private R() {}
  public static final class color {
    private color() {}
    public static int focus_line_background = 0x7f020004;
    public static int focus_line_brand = 0x7f020005;
  }
  public static final class drawable {
    private drawable() {}
    public static int ic_launcher_background = 0x7f040006;
    public static int ic_launcher_foreground = 0x7f040007;
    public static int ic_launcher_monochrome = 0x7f040008;
    public static int ic_notification = 0x7f040009;
    public static int ic_splash_transparent = 0x7f04000a;
    public static int splash_screen_legacy = 0x7f040018;
  }
  /**
   * 字体资源类 - 包含各种风格字体
   */
  public static final class font {
    private font() {}

    public static int liu_jian_mao_cao = 0x7f050000;
    public static int long_cang = 0x7f050001;
    public static int ma_shan_zheng = 0x7f050002;
    public static int noto_sans_sc = 0x7f050003;
    public static int noto_serif_sc = 0x7f050004;
    public static int zcool_kuaile = 0x7f050005;
    public static int zcool_qingke_huangyou = 0x7f050006;
    public static int zcool_xiaowei = 0x7f050007;
    public static int zhi_mang_xing = 0x7f050008;
  }
  public static final class mipmap {
    private mipmap() {}
    public static int ic_launcher = 0x7f090000;
    public static int ic_launcher_round = 0x7f090001;
  }
  public static final class string {
    private string() {}
    public static int app_name = 0x7f0a0001;
  }
  public static final class style {
    private style() {}
    public static int Theme_TransparentReminder = 0x7f0b000a;
    public static int Theme_TransparentReminder_Starting = 0x7f0b000b;
  }
}
