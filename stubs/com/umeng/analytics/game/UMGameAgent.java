// Stand-in for the Umeng game analytics SDK (com.umeng.analytics.game.UMGameAgent), not served by any registry.
// It records and sends nothing.
package com.umeng.analytics.game;

public class UMGameAgent {
    public static void pay(double money, double coin, int source) {
    }
}
