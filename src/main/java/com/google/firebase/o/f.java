package com.google.firebase.o;

public interface f {

    enum a_2 {
        /**
         * Codes act as bit flags: SDK 1 plus GLOBAL 2 gives COMBINED 3.
         */
        NONE(0),
        SDK(1),
        GLOBAL(2),
        COMBINED(3);
        
        private final int b;

        a_2(int b) {
            this.b = b;
        }

        public int a() {
            return this.b;
        }
    }

    a_2 a(String str);
}
