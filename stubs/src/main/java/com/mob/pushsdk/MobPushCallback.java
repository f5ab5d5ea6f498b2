// Stand-in for MobPush (com.mob.sdk, Mob's own repository): the answer to a MobPush query.
package com.mob.pushsdk;

public interface MobPushCallback<T> {

    void onCallback(T data);
}
