package com.fentatra.adbbridge;

public final class R {

  private R() {}

  public static final class color {
    public static int bg = 2130771972;
    public static int card = 2130771973;
    public static int ink = 2130771977;
    public static int muted = 2130771979;
    public static int accent = 2130771968;
    public static int accent_fill = 2130771969;
    public static int accent_soft = 2130771970;
    public static int ok = 2130771980;
    public static int warn = 2130771981;
    public static int bad = 2130771971;
    public static int idle = 2130771976;
    public static int line = 2130771978;
    public static int code_bg = 2130771974;
    public static int icon_bg = 2130771975;
    private color() {}
  }

  public static final class drawable {
    public static int dot = 2130837508;
    public static int card = 2130837506;
    public static int field = 2130837509;
    public static int code = 2130837507;
    public static int btn_primary = 2130837505;
    public static int btn_outline = 2130837504;
    public static int ic_foreground = 2130837510;
    public static int ic_notify = 2130837511;
    private drawable() {}
  }

  public static final class id {
    public static int startStop = 2130903070;
    public static int openWd = 2130903055;
    public static int setupToggle = 2130903069;
    public static int setupSummary = 2130903068;
    public static int setupBody = 2130903065;
    public static int grantCard = 2130903047;
    public static int grantCmd = 2130903048;
    public static int ask = 2130903040;
    public static int pairCard = 2130903057;
    public static int pairPort = 2130903059;
    public static int pairCode = 2130903058;
    public static int pair = 2130903056;
    public static int logToggle = 2130903053;
    public static int logHead = 2130903052;
    public static int log = 2130903051;
    public static int collect = 2130903041;
    public static int headline = 2130903049;
    public static int subtitle = 2130903071;
    public static int rowGrant = 2130903061;
    public static int rowAdb = 2130903060;
    public static int rowStreams = 2130903063;
    public static int rowRelay = 2130903062;
    public static int detail = 2130903043;
    public static int machine = 2130903054;
    public static int user = 2130903072;
    public static int fingerprint = 2130903045;
    public static int setupHead = 2130903066;
    public static int setupStatus = 2130903067;
    public static int column = 2130903042;
    public static int dot = 2130903044;
    public static int hub = 2130903050;
    public static int footer = 2130903046;
    public static int scroll = 2130903064;
    private id() {}
  }

  public static final class layout {
    public static int activity_main = 2130968576;
    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131034112;
    private mipmap() {}
  }

  public static final class style {
    public static int Theme_AdbBridge = 2131099658;
    public static int Field = 2131099654;
    public static int Body = 2131099648;
    public static int Card = 2131099651;
    public static int CardTitle = 2131099652;
    public static int Code = 2131099653;
    public static int BtnPrimary = 2131099650;
    public static int BtnOutline = 2131099649;
    public static int RowLabel = 2131099656;
    public static int RowValue = 2131099657;
    public static int FieldLabel = 2131099655;
    private style() {}
  }
}
