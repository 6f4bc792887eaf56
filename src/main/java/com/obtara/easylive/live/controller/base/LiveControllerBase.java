package com.obtara.easylive.live.controller.base;

/**
 * 控制器基类
 */
public abstract class LiveControllerBase {
}
