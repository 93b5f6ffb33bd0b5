package com.brivano.weather.lib.client.okhttp;

public final class R {

    public static final class string {

        public static final int app_name = 2131165248;
        public static final int weather_text_000 = 2131165249;
        public static final int weather_text_001 = 2131165250;
        public static final int weather_text_002 = 2131165251;
        public static final int weather_text_003 = 2131165252;
        public static final int weather_text_004 = 2131165253;
        public static final int weather_text_005 = 2131165254;
        public static final int weather_text_006 = 2131165255;
        public static final int weather_text_007 = 2131165256;
        public static final int weather_text_008 = 2131165257;
        public static final int weather_text_009 = 2131165258;
        public static final int weather_text_010 = 2131165259;
        public static final int weather_text_011 = 2131165260;
        public static final int weather_text_012 = 2131165261;
        public static final int weather_text_013 = 2131165262;
        public static final int weather_text_014 = 2131165263;
        public static final int weather_text_015 = 2131165264;
        public static final int weather_text_016 = 2131165265;
        public static final int weather_text_017 = 2131165266;
        public static final int weather_text_018 = 2131165267;
        public static final int weather_text_019 = 2131165268;
        public static final int weather_text_020 = 2131165269;
        public static final int weather_text_021 = 2131165270;
        public static final int weather_text_022 = 2131165271;
        public static final int weather_text_023 = 2131165272;
        public static final int weather_text_024 = 2131165273;
        public static final int weather_text_025 = 2131165274;
        public static final int weather_text_026 = 2131165275;
        public static final int weather_text_027 = 2131165276;
        public static final int weather_text_028 = 2131165277;
        public static final int weather_text_029 = 2131165278;
        public static final int weather_text_030 = 2131165279;
        public static final int weather_text_031 = 2131165280;
        public static final int weather_text_032 = 2131165281;
        public static final int weather_text_033 = 2131165282;
        public static final int weather_text_034 = 2131165283;
        public static final int weather_text_035 = 2131165284;
        public static final int weather_text_036 = 2131165285;
        public static final int weather_text_037 = 2131165286;
        public static final int weather_text_038 = 2131165287;
        public static final int weather_text_039 = 2131165288;
        public static final int weather_text_040 = 2131165289;
        public static final int weather_text_041 = 2131165290;
        public static final int weather_text_042 = 2131165291;
        public static final int weather_text_044 = 2131165292;
        public static final int weather_text_045 = 2131165293;
        public static final int weather_text_046 = 2131165294;
        public static final int weather_text_047 = 2131165295;
        public static final int weather_text_1000 = 2131165296;

        public string() {
        }
    }


}
