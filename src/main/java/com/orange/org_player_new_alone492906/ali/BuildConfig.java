package com.orange.org_player_new_alone492906.ali;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
