package com.velmeno;

public final class R {
    public static final class attr {
    }
    public static final class bool {
        public static int bool1 = 0x7f040000;
        public static int bool2 = 0x7f040001;
    }
    public static final class color {
        public static int color1 = 0x7f040005;
        public static int color10 = 0x7f040012;
        public static int color11 = 0x7f040010;
        public static int color12 = 0x7f040011;
        public static int color13 = 0x7f04000a;
        public static int color14 = 0x7f040008;
        public static int color15 = 0x7f040009;
        public static int color16 = 0x7f04000d;
        public static int color17 = 0x7f04000e;
        public static int color18 = 0x7f040015;
        public static int color19 = 0x7f040016;
        public static int color2 = 0x7f040004;
        public static int color20 = 0x7f040017;
        public static int color21 = 0x7f040018;
        public static int color22 = 0x7f040019;
        public static int color23 = 0x7f04001a;
        public static int color24 = 0x7f04001b;
        public static int color25 = 0x7f04001c;
        public static int color26 = 0x7f04001d;
        public static int color27 = 0x7f04001e;
        public static int color28 = 0x7f040014;
        public static int color29 = 0x7f040006;
        public static int color3 = 0x7f040000;
        public static int color30 = 0x7f040007;
        public static int color31 = 0x7f04000f;
        public static int color32 = 0x7f04001f;
        public static int color4 = 0x7f040001;
        public static int color5 = 0x7f040002;
        public static int color6 = 0x7f040003;
        public static int color7 = 0x7f04000b;
        public static int color8 = 0x7f04000c;
        public static int color9 = 0x7f040013;
    }
    public static final class dimen {
        public static int dimen1 = 0x7f030000;
        public static int dimen2 = 0x7f030001;
    }
    public static final class drawable {
        public static int drawable1 = 0x7f020000;
        public static int drawable10 = 0x7f020009;
        public static int drawable11 = 0x7f02000a;
        public static int drawable12 = 0x7f02000b;
        public static int drawable13 = 0x7f02000c;
        public static int drawable14 = 0x7f02000d;
        public static int drawable2 = 0x7f020001;
        public static int drawable3 = 0x7f020002;
        public static int drawable4 = 0x7f020003;
        public static int drawable5 = 0x7f020004;
        public static int drawable6 = 0x7f020005;
        public static int drawable7 = 0x7f020006;
        public static int drawable8 = 0x7f020007;
        public static int drawable9 = 0x7f020008;
    }
    public static final class id {
        public static int id1 = 0x7f080002;
        public static int id2 = 0x7f080000;
        public static int id3 = 0x7f080001;
    }
    public static final class layout {
        public static int layout1 = 0x7f030000;
        public static int layout2 = 0x7f030001;
    }
    public static final class string {
        public static int string1 = 0x7f050000;
    }
    public static final class style {
        public static int style1 = 0x7f060000;
        public static int style2 = 0x7f060001;
    }
    public static final class styleable {
        public static final int[] styleable1 = {
            0x7f010000, 0x7f010001, 0x7f010002};
        public static int styleable1Index0 = 0x00000000;
        public static int styleable1Index1 = 0x00000001;
        public static int styleable1Index2 = 0x00000002;
        public static final int[] styleable2 = {
            0x7f010003};
        public static int styleable2Index0 = 0x00000000;
    }
}
