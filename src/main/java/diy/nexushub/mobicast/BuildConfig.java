package diy.nexushub.mobicast;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "diy.nexushub.mobicast";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 17;
  public static final String VERSION_NAME = "0.7.8";
  public static final boolean AMAZON = false;
}
