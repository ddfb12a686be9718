/*
 * Reports, for an SDK tag, which heartbeat is due, as an enum carrying numeric codes.
 */
package com.google.firebase.heartbeatinfo;

public interface HeartBeatInfo {

    enum HeartBeat {
        NONE(0),
        SDK(1),
        GLOBAL(2),
        /**
         * COMBINED's 3 equals SDK's 1 plus GLOBAL's 2.
         */
        COMBINED(3);
        
        private final int code;

        HeartBeat(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }

    HeartBeat getHeartBeatCode(String heartBeatTag);
}
