package com.DrameRo;

public final class R {
    public static final class style {
        public static final int AppBaseTheme=2131623936;

        public static final int AppTheme=2131623937;
    }
    public static final class string {
        public static final int app_name=2131558420;

        public static final int hello_world=2131558604;

        public static final int menu_settings=2131558638;

    }
}
