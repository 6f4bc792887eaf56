/*
 * Marker type for task callbacks; Serializable, with no methods, and held weakly by Task.
 */
package com.obtara.easylive.taskqueue;

import java.io.Serializable;

public interface ITaskCallback extends Serializable {
}
