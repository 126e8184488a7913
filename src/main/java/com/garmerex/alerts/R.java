package com.garmerex.alerts;

/**
 An Android resource file declaring all views and shared resources
 */
public final class R {

    public static final class drawable {
        public static final int air_quality=0x7f02004c;
        public static final int alert=0x7f02004d;
        public static final int coastal=0x7f02006f;
        public static final int cold_weather=0x7f020070;
        public static final int earthquake=0x7f0200c2;
        public static final int expired_air_quality=0x7f0200c3;
        public static final int expired_alert=0x7f0200c4;
        public static final int expired_coastal=0x7f0200c5;
        public static final int expired_cold_weather=0x7f0200c6;
        public static final int expired_earthquake=0x7f0200c7;
        public static final int expired_fire=0x7f0200c8;
        public static final int expired_flood=0x7f0200c9;
        public static final int expired_general=0x7f0200ca;
        public static final int expired_heatwave=0x7f0200cb;
        public static final int expired_hurricane=0x7f0200cc;
        public static final int expired_landslide=0x7f0200cd;
        public static final int expired_nuclear_spill=0x7f0200ce;
        public static final int expired_storm=0x7f0200cf;
        public static final int expired_tornado=0x7f0200d0;
        public static final int expired_traffic=0x7f0200d1;
        public static final int expired_tsunami=0x7f0200d2;
        public static final int expired_volcano=0x7f0200d3;
        public static final int expired_wind=0x7f0200d4;
        public static final int fire=0x7f020111;
        public static final int flood=0x7f020112;
        public static final int general=0x7f020113;
        public static final int heatwave=0x7f020117;
        public static final int hurricane=0x7f020118;
        public static final int landslide=0x7f020160;
        public static final int nuclear_spill=0x7f02017a;
        public static final int storm=0x7f020187;
        public static final int tornado=0x7f02018b;
        public static final int traffic=0x7f02018c;
        public static final int tsunami=0x7f02018d;
        public static final int volcano=0x7f020190;
        public static final int wind=0x7f020192;
    }

    public static final class id {
        public static final int divider=0x7f0e009c;
        public static final int enabled=0x7f0e0130;
        public static final int label=0x7f0e0084;
        public static final int setting_icon=0x7f0e012f;
        public static final int slider=0x7f0e012d;
        public static final int subview_container=0x7f0e0131;
        public static final int title=0x7f0e0047;
        public static final int toggle=0x7f0e012e;
        public static final int value=0x7f0e012c;
    }

    public static final class layout {
        public static final int setting_divider=0x7f030085;
        public static final int setting_slider_view=0x7f030086;
        public static final int setting_toggle_view=0x7f030087;
        public static final int setting_view=0x7f030088;
    }
}
