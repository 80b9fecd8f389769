package com.google.android.play.corecommon;

@SuppressWarnings("all")
public final class R {

  private R() {
  }

  public static final class style {

    private style() {}

    public static int Theme_PlayCore_Transparent = 2131821246;
  }
}
