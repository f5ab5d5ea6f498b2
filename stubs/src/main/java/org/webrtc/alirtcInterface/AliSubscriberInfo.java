// Stand-in for the AliRTC SDK's org.webrtc.alirtcInterface.AliSubscriberInfo (not served here):
// who subscribes to a published stream. The stand-in engine has no remote peers, so it never
// reports any.
package org.webrtc.alirtcInterface;

public class AliSubscriberInfo {
}
