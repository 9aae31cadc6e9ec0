package com.m3839.sdk.single;

/** Stand-in for the HYKB anti-addiction SDK's listener: the check's answer. */
public interface UnionFcmListener {
    void onFcm(int reqCode, String message);
}
