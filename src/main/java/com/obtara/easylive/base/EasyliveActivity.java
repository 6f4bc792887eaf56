/*
 * Concrete BaseActivity that cancels RequestManager requests tagged with itself. It can also ask
 * Songstudio to write a native leak-tracer log to a time-stamped file under the JNI leaks
 * directory.
 */
package com.obtara.easylive.base;

import android.util.Log;

import com.tortavio.songstudio.Songstudio;
import com.obtara.easylive.global.RequestManager;
import com.obtara.easylive.utils.StorageUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EasyliveActivity extends BaseActivity{

    @Override
    public void cancelRequest() {
        RequestManager.cancelAll(getTag());
    }

    /**
     * Returns after the toast when no leaks directory is available. A failed directory creation is
     * logged but does not stop the dump. The duration goes both to the toast and to
     * saveLeakTracerLog.
     */
    protected void dumpLeakTracerLog(int duration) {
        // 提示开始dump日志
        ToastUtil.showShortToast(String.format(Locale.CHINA, "收集LeakTracer日志中...%d秒后退出", duration));
        File output = StorageUtils.getJniLeaksDir();
        if (output == null) {
            return;
        }
        // mkdirs returns false when the directory already exists, so isDirectory separates that
        // case from a real failure.
        if (!output.mkdirs() && !output.isDirectory()) {
            Log.e("LeakTracer", "Could not create LeakTracer directory " + output.getPath());
        }
        // The name carries the current time down to milliseconds, so dumps taken in different
        // milliseconds get distinct files.
        String filename = new SimpleDateFormat("'jnileaktracer_'yyyy-MM-dd_HH-mm-ss_SSS'.log'", Locale.US).format(new Date());
        output = new File(output, filename);
        Songstudio.getInstance().saveLeakTracerLog(output.getAbsolutePath(), duration);
    }

}
