package com.orange.org_player_new_alone466991.ali;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
