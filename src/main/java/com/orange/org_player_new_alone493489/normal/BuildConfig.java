package com.orange.org_player_new_alone493489.normal;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
