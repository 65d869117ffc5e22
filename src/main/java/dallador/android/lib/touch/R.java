package dallador.android.lib.touch;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static final int ic_action_search=0x7f02008d;
        public static final int ic_launcher=0x7f02008e;
    }
    public static final class string {
        public static final int app_name=0x7f0c0010;
    }
    public static final class style {
        public static final int AppTheme=0x7f0b005d;
    }
}
