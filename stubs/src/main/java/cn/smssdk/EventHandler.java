// Stand-in for SMSSDK (Mob's own repository): told how a code request or a code check ended.
package cn.smssdk;

public abstract class EventHandler {

    /**
     * event: SMSSDK.EVENT_*; result: SMSSDK.RESULT_COMPLETE or SMSSDK.RESULT_ERROR; data: the
     * event's data, or the Throwable of a failure.
     */
    public void afterEvent(int event, int result, Object data) {
    }
}
