package com.obtara.easylive.netdiag;

/**
 * 诊断网络 标记接口
 *
 */
public interface NetDiagMarker {
}
