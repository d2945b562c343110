package org.codechimp.apprater;

public final class R {
    public static final class color {
        public static final int bg_default=0x7f070015;
        public static final int black=0x7f070014;
        public static final int gray_light=0x7f070016;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f08002c;
        public static final int activity_vertical_margin=0x7f08002d;
        public static final int icon_margin_top=0x7f080031;
        public static final int margin_btn=0x7f080023;
        public static final int padding_icon_cham_than=0x7f08002e;
        public static final int padding_left_btn=0x7f080030;
        /** dimension show text note. */
        public static final int padding_top_show_note=0x7f080026;
        /** dimension gridview */
        public static final int pading_gridview=0x7f080027;
        public static final int pading_title=0x7f08002b;
        public static final int pading_top_icon=0x7f08002a;
        public static final int text_size_note=0x7f080025;
        public static final int text_size_tilte=0x7f080024;
        /** dimension dialog  fragment rate */
        public static final int width_fragment=0x7f080022;
        public static final int width_icon=0x7f08002f;
        public static final int with_btn=0x7f080028;
        public static final int with_height_icon=0x7f080029;
    }
    public static final class drawable {
        public static final int default_app=0x7f02008c;
        /** Drawable for rating bar in "select rating mode" (use large stars) */
        public static final int rate_star_big_half=0x7f0200ab;
        public static final int rate_star_big_off=0x7f0200ac;
        public static final int rate_star_big_on=0x7f0200ad;
        /** Drawable for rating bar in button mode  */
        public static final int ratingbar=0x7f0200ae;
    }
    public static final class id {
        public static final int btn_container=0x7f0a0093;
        public static final int btn_later_yes=0x7f0a00a2;
        /** Rating bar ids */
        public static final int btn_no=0x7f0a0095;
        public static final int btn_rate_no=0x7f0a00a1;
        public static final int btn_yes=0x7f0a0094;
        /** fragmentdialog */
        public static final int fragmentdialog=0x7f0a008d;
        /** more apps */
        public static final int gridview=0x7f0a0090;
        public static final int icon_more_app=0x7f0a00af;
        public static final int id_set_itemmodel=0x7f0a0007;
        public static final int id_setvewholder=0x7f0a0006;
        public static final int line1=0x7f0a0091;
        public static final int line2=0x7f0a008f;
        public static final int ratingBar=0x7f0a00a0;
        public static final int ratingBarContainer=0x7f0a009f;
        public static final int title_more_app=0x7f0a00b0;
        public static final int tv_note_more_app=0x7f0a008e;
        /** nội dung thông báo */
        public static final int tv_show_note=0x7f0a0092;
    }
    public static final class layout {
        public static final int fragment_dialog=0x7f030020;
        public static final int ratingbar=0x7f030024;
        public static final int signle_more_app=0x7f030026;
    }
    public static final class string {
        public static final int app_name=0x7f0b000d;
        public static final int cancel_message=0x7f0b0017;
        public static final int dialog_title=0x7f0b000e;
        public static final int emty=0x7f0b0019;
        public static final int later=0x7f0b0011;
        public static final int no=0x7f0b0015;
        public static final int no_thanks=0x7f0b0012;
        public static final int note_more_app=0x7f0b0016;
        public static final int rate=0x7f0b0010;
        public static final int rate_message=0x7f0b000f;
        public static final int rate_small=0x7f0b0013;
        public static final int thanks_for_use=0x7f0b0018;
        public static final int yes=0x7f0b0014;
    }
    public static final class style {
        public static final int myRatingBar=0x7f0c0090;
    }
}
