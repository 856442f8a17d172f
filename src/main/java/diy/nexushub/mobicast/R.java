package diy.nexushub.mobicast;

public final class R {
  private R() {}

  public static final class drawable {
    public static int blank = 0x7f040000;
    public static int dev_pc = 0x7f040014;
    public static int dev_tv = 0x7f040015;
    public static int dev_xbox = 0x7f040016;
    public static int ic_camera = 0x7f04001f;
    public static int ic_launcher_fg = 0x7f040020;
    public static int ic_live = 0x7f040021;
    public static int ic_mark = 0x7f040022;
    public static int intro_phone_dog = 0x7f040023;
    public static int intro_phone_qr = 0x7f040024;
    public static int intro_tv_cast = 0x7f040025;
    public static int intro_tv_connect = 0x7f040026;
    public static int kapyari_mark = 0x7f040027;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f080000;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 0x7f0a0001;
    public static int live_channel = 0x7f0a002f;
    public static int live_failed = 0x7f0a0030;
    public static int live_lost = 0x7f0a0031;
    public static int live_note_connecting = 0x7f0a0032;
    public static int live_note_live = 0x7f0a0033;
    public static int live_stop = 0x7f0a0034;
    public static int live_unpaired = 0x7f0a0035;

    private string() {}
  }

  public static final class style {
    public static int Live = 0x7f0b0000;

    private style() {}
  }

  public static final class xml {
    public static int files = 0x7f0d0001;

    private xml() {}
  }
}
