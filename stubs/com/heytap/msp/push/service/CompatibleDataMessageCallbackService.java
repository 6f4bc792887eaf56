// Stand-in for the HeyTap (OPPO) push SDK, distributed by the vendor and served by no registry: no network, no push service.
// The older (ColorOS) form of DataMessageCallbackService; it behaves the same.
package com.heytap.msp.push.service;

public class CompatibleDataMessageCallbackService extends DataMessageCallbackService {
}
