// Stand-in for the game-center report SDK's ReportType (not served by any registry).
package com.wali.gamecenter.report;

public enum ReportType {
    LOGIN,
    PAY
}
