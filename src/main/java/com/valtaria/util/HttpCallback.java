package com.valtaria.util;

import com.valtaria.base.ResponseVo;

/**
 * Answers of HttpUtil.post, on the UI thread: onSuccess or onFailed, then always onFinish (its
 * res is null when no answer came).
 */
public interface HttpCallback {
    void onSuccess(ResponseVo res);

    void onFailed(Throwable ex);

    void onFinish(ResponseVo res);
}
