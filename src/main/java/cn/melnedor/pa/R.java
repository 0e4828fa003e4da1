package cn.melnedor.pa;

public final class R {
    private R() {}

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;
    }

    public static final class xml {
        private xml() {}
        public static int file_paths = 0x7f0c0000;
    }

    public static final class color {
        private color() {}
        public static int melnedor_blue = 0x7f020008;
        public static int melnedor_blue_light = 0x7f020009;
        public static int melnedor_gray = 0x7f02000a;
        public static int melnedor_orange = 0x7f02000b;
        public static int melnedor_surface = 0x7f02000c;
        public static int melnedor_text = 0x7f02000d;
    }

    public static final class style {
        private style() {}
        public static int Theme_MelneDorPA = 0x7f0a0011;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f090001;
        public static int apply_button = 0x7f090002;
        public static int auth_fail_default = 0x7f090003;
        public static int login_button = 0x7f090016;
        public static int login_footer = 0x7f090017;
        public static int login_subtitle = 0x7f090018;
        public static int login_title = 0x7f090019;
        public static int logout = 0x7f09001a;
        public static int no_access_subtitle = 0x7f090055;
        public static int no_access_title = 0x7f090056;
        public static int notifications = 0x7f090058;
        public static int retry = 0x7f09005b;
        public static int send = 0x7f09005d;
        public static int type_hint = 0x7f090067;
    }
}
