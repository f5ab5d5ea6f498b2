// Stand-in for MobTools (com.mob.sdk, Mob's own repository): marks a class whose members a
// shrinker must keep.
package com.mob.tools.proguard;

public interface EverythingKeeper {
}
