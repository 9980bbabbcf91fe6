package com.orange.org_player_new_alone491555.ali;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
