package com.m3839.sdk.single;

/**
 * Stand-in for the HYKB anti-addiction SDK's start parameters; the stand-in check refuses
 * whatever they say, so they are not kept.
 */
public class UnionFcmParam {

    public static class Builder {

        public Builder setGameId(String gameId) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public UnionFcmParam build() {
            return new UnionFcmParam();
        }
    }
}
