package com.ixnonex.youjoylib;

public final class R {
    public static final class raw {
        public static final int button=0x7f040000;
    }
    public static final class layout {
        public static final int activity_allpay_third_result=0x7f03000a;
    }
    public static final class id {
        public static final int allresult_get_phone=0x7f0a0029;
    }
    public static final class drawable {
        public static final int card_safe_title=0x7f020015;
        public static final int phone=0x7f02006a;
        public static final int safe_title_new=0x7f020085;
        public static final int third_pay_result_wait_bg=0x7f020098;
    }
    public static final class dimen {
        public static final int pay_result_14_0=0x7f050008;
        public static final int pay_result_15=0x7f050005;
        public static final int pay_result_2=0x7f050006;
        public static final int pay_result_200=0x7f050004;
        public static final int pay_result_264=0x7f050001;
        public static final int pay_result_3=0x7f050002;
        public static final int pay_result_31=0x7f050003;
        public static final int pay_result_417=0x7f050000;
        public static final int pay_result_5=0x7f050007;
        public static final int pay_result_8_0=0x7f050009;
    }
}
