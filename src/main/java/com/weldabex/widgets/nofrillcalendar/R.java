package com.weldabex.widgets.nofrillcalendar;

public final class R {
    public static final class array {
        public static final int ExtAppl_entries=0x7f050004;
        public static final int ExtAppl_entryvalues=0x7f050005;
        public static final int FontSize_entries=0x7f050006;
        public static final int FontSize_entryvalues=0x7f050007;
        public static final int list_entries=0x7f050000;
        public static final int list_entryvalues=0x7f050001;
        public static final int ontap_entries=0x7f050002;
        public static final int ontap_entryvalues=0x7f050003;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int nfcalendar=0x7f020001;
    }
    public static final class id {
        public static final int AlphaValue=0x7f070004;
        public static final int BlueValue=0x7f070010;
        public static final int ColorView=0x7f070000;
        public static final int GreenValue=0x7f07000c;
        public static final int RedValue=0x7f070008;
        public static final int SeekBarAlpha=0x7f070005;
        public static final int SeekBarBlue=0x7f070011;
        public static final int SeekBarGreen=0x7f07000d;
        public static final int SeekBarRed=0x7f070009;
        public static final int TextViewAlpha=0x7f070003;
        public static final int TextViewBlue=0x7f07000f;
        public static final int TextViewGreen=0x7f07000b;
        public static final int TextViewRed=0x7f070007;
        public static final int button1=0x7f070017;
        public static final int button2=0x7f070018;
        public static final int closeButton=0x7f070014;
        public static final int landscapeMainLayout=0x7f070019;
        public static final int landscapeSideLayout=0x7f07001a;
        public static final int nfcImageView=0x7f070015;
        public static final int nfcconfig=0x7f070012;
        public static final int nfctextView=0x7f070016;
        public static final int nfctextViewLandRight=0x7f07001c;
        public static final int nfctextViewLandRightB=0x7f07001d;
        public static final int nfctextViewLandRightH=0x7f07001b;
        public static final int panelTitle=0x7f070013;
        public static final int tableLayout1=0x7f070001;
        public static final int tableRow2=0x7f070002;
        public static final int tableRow3=0x7f070006;
        public static final int tableRow4=0x7f07000a;
        public static final int tableRow5=0x7f07000e;
    }
    public static final class layout {
        public static final int colorpicker=0x7f030000;
        public static final int nfcwelcome=0x7f030001;
        public static final int nfcwidget=0x7f030002;
    }
    public static final class string {
        public static final int AUTUMN_EQUINOX_DAY=0x7f06003e;
        public static final int BackImage=0x7f060032;
        public static final int BackImage_detail=0x7f060033;
        public static final int Backcolor=0x7f06001b;
        public static final int Backcolor_detail=0x7f06001c;
        public static final int Basic=0x7f06000e;
        public static final int BoldStyle=0x7f060006;
        public static final int BoldStyle_detail=0x7f060007;
        public static final int COMING_OF_AGE_DAY=0x7f060035;
        public static final int CULTURE_DAY=0x7f060040;
        public static final int ColorReset=0x7f060030;
        public static final int ColorReset_detail=0x7f060031;
        public static final int Color_title=0x7f060010;
        public static final int Colors=0x7f06000f;
        public static final int English=0x7f06000c;
        public static final int ExtAppl=0x7f060027;
        public static final int ExtAppl_detail=0x7f060028;
        public static final int ExtAppl_dialog=0x7f060029;
        public static final int FURIKAE=0x7f060043;
        public static final int FontSize=0x7f06004b;
        public static final int FontSize_detail=0x7f06004c;
        public static final int FontSize_dialog=0x7f06004d;
        public static final int ForceSystemLocale=0x7f060045;
        public static final int ForceSystemLocale_detail=0x7f060046;
        public static final int HEALTH_SPORTS_DAY=0x7f06003f;
        public static final int JPNholiday=0x7f060004;
        public static final int JPNholiday_detail=0x7f060005;
        public static final int JP_nen=0x7f060049;
        public static final int JP_youbi=0x7f06004a;
        public static final int Japanese=0x7f06000b;
        public static final int KENPOUKINEN_DAY=0x7f060039;
        public static final int KODOMO_DAY=0x7f06003b;
        public static final int LABOR_THANKS_DAY=0x7f060041;
        public static final int LandscapeSideBySide=0x7f060047;
        public static final int LandscapeSideBySide_detail=0x7f060048;
        public static final int Language=0x7f060008;
        public static final int Language_detail=0x7f060009;
        public static final int Language_dialog=0x7f06000a;
        public static final int MIDORI_DAY=0x7f06003a;
        public static final int Monday=0x7f06002c;
        public static final int Monday_detail=0x7f06002d;
        public static final int NATIONAL_FOUNDATION_DAY=0x7f060036;
        public static final int NATIONAL_HOLIDAY=0x7f060044;
        public static final int NEWYEAR_DAY=0x7f060034;
        public static final int None=0x7f06002a;
        public static final int NoneValue=0x7f06002b;
        public static final int OnTap=0x7f060023;
        public static final int OnTapR=0x7f060024;
        public static final int OnTap_detail=0x7f060025;
        public static final int OnTap_dialog=0x7f060026;
        public static final int Otherday=0x7f060019;
        public static final int Otherday_detail=0x7f06001a;
        public static final int RESPECT_FOR_AGE_DAY=0x7f06003d;
        public static final int SEA_DAY=0x7f06003c;
        public static final int SHOUWA_DAY=0x7f060038;
        public static final int SPRING_EQUINOX_DAY=0x7f060037;
        public static final int Saturday=0x7f060013;
        public static final int Saturday_detail=0x7f060014;
        public static final int Sun_holiday=0x7f060011;
        public static final int Sun_holiday_detail=0x7f060012;
        public static final int TENNO_BIRTHDAY=0x7f060042;
        public static final int Today=0x7f060017;
        public static final int Today_detail=0x7f060018;
        public static final int TwoCharsHeader=0x7f06002e;
        public static final int TwoCharsHeader_detail=0x7f06002f;
        public static final int Weekday=0x7f060015;
        public static final int Weekday_detail=0x7f060016;
        public static final int Year=0x7f06000d;
        public static final int YearMonth=0x7f060002;
        public static final int YearMonth_detail=0x7f060003;
        public static final int alpha=0x7f06001d;
        public static final int app_name=0x7f060001;
        public static final int blue=0x7f06001f;
        public static final int close=0x7f060022;
        public static final int description=0x7f060021;
        public static final int green=0x7f060020;
        public static final int hello=0x7f060000;
        public static final int red=0x7f06001e;
    }
    public static final class xml {
        public static final int nfcpref=0x7f040000;
        public static final int widgetnfc=0x7f040001;
    }
}
