package com.calleza.blekeylib;

public final class R {
  private R() { }

  public static final class mipmap {
    public static final int ic_launcher_round = 2131689475;
    public static final int icon_switch = 2131689476;

    private mipmap() {
    }
  }
}
