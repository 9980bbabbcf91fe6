package com.orange.org_player_new_alone466991.ali;

public final class R {
    public static final class anim {
        public static final int dialog_enter_anim=0x7f040000;
        public static final int dialog_enter_bottom_anim=0x7f040001;
        public static final int dialog_exit_anim=0x7f040002;
        public static final int dialog_exit_bottom_anim=0x7f040003;
        public static final int dync_in_from_right=0x7f040004;
        public static final int dync_out_to_left=0x7f040005;
        public static final int game_type_hide=0x7f040006;
        public static final int game_type_show=0x7f040007;
        public static final int in_from_down=0x7f040008;
        public static final int in_from_left=0x7f040009;
        public static final int in_from_right=0x7f04000a;
        public static final int in_from_up=0x7f04000b;
        public static final int menuhide=0x7f04000c;
        public static final int menushow=0x7f04000d;
        public static final int new_dync_in_from_right=0x7f04000e;
        public static final int new_dync_out_to_left=0x7f04000f;
        public static final int out_from_left=0x7f040010;
        public static final int out_from_right=0x7f040011;
        public static final int out_to_left=0x7f040012;
        public static final int out_to_right=0x7f040013;
        public static final int out_to_up=0x7f040014;
    }
    public static final class array {
        public static final int upapkdiaolgtext=0x7f080000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int e_yellow=0x7f060000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
    }
    public static final class drawable {
        public static final int app_start=0x7f020000;
        public static final int bacforshare=0x7f020001;
        public static final int black=0x7f020022;
        public static final int cancel_right=0x7f020002;
        public static final int close_grey=0x7f020003;
        public static final int default_cover=0x7f020004;
        public static final int default_cover_2=0x7f020005;
        public static final int default_game=0x7f020006;
        public static final int gray=0x7f020029;
        public static final int ic_launcher=0x7f020007;
        public static final int list_background=0x7f020026;
        public static final int loading_bg=0x7f020008;
        public static final int ltgray=0x7f020020;
        public static final int ltyellow=0x7f020021;
        public static final int namcard_picker_bkg_hover=0x7f020028;
        public static final int namcard_picker_bkg_normal=0x7f020027;
        public static final int nil=0x7f020009;
        public static final int orange=0x7f02002a;
        public static final int share_friend_circle=0x7f02000a;
        public static final int share_message=0x7f02000b;
        public static final int share_qq=0x7f02000c;
        public static final int share_qq_zone=0x7f02000d;
        public static final int share_sinaweibo=0x7f02000e;
        public static final int share_weichar=0x7f02000f;
        public static final int ssdk_auth_title_back=0x7f020010;
        public static final int ssdk_back_arr=0x7f020011;
        public static final int ssdk_logo=0x7f020012;
        public static final int ssdk_title_div=0x7f020013;
        public static final int start_zy=0x7f020014;
        public static final int transparent=0x7f020023;
        public static final int transparent_background=0x7f020025;
        public static final int widget_edit_block_bg_normal=0x7f020024;
        public static final int xml_alone_back_b=0x7f020015;
        public static final int xml_alone_back_down=0x7f020016;
        public static final int xml_alone_back_up=0x7f020017;
        public static final int xml_dialog_theme_background=0x7f020018;
        public static final int xml_downlayout_detail=0x7f020019;
        public static final int xml_downlayout_detail_1=0x7f02001a;
        public static final int xml_downlayout_detail_2=0x7f02001b;
        public static final int xml_game_popwin_background=0x7f02001c;
        public static final int xml_home_btn_bg=0x7f02001d;
        public static final int xml_title_btn_left_bg=0x7f02001e;
        public static final int xml_title_btn_right_bg=0x7f02001f;
    }
    public static final class id {
        public static final int a_back=0x7f0b0018;
        public static final int a_cencel=0x7f0b0005;
        public static final int a_d_title=0x7f0b001c;
        public static final int a_exit=0x7f0b0006;
        public static final int a_title=0x7f0b0003;
        public static final int a_title_res=0x7f0b0004;
        public static final int action_settings=0x7f0b0023;
        public static final int cancel=0x7f0b001d;
        public static final int game_load_layout=0x7f0b0014;
        public static final int game_load_storage=0x7f0b0015;
        public static final int game_load_storage_text=0x7f0b0016;
        public static final int imageView1=0x7f0b0001;
        public static final int loadtext=0x7f0b001b;
        public static final int message=0x7f0b000e;
        public static final int qq_friend=0x7f0b000c;
        public static final int rel_all=0x7f0b0000;
        public static final int rel_top=0x7f0b0017;
        public static final int share_image=0x7f0b0020;
        public static final int share_message=0x7f0b000d;
        public static final int share_qq_friend=0x7f0b000b;
        public static final int share_qq_zone=0x7f0b0011;
        public static final int share_sinaweibo=0x7f0b000f;
        public static final int share_text=0x7f0b001f;
        public static final int share_wei_friend=0x7f0b0007;
        public static final int share_weichar=0x7f0b0009;
        public static final int sina_share=0x7f0b0022;
        public static final int status=0x7f0b0021;
        public static final int textView1=0x7f0b0019;
        public static final int tv=0x7f0b0002;
        public static final int tv_content=0x7f0b001e;
        public static final int webView=0x7f0b001a;
        public static final int wei_f=0x7f0b0008;
        public static final int weibo=0x7f0b0010;
        public static final int weichar=0x7f0b000a;
        public static final int zone=0x7f0b0012;
        public static final int zy_start_img=0x7f0b0013;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int activity_main_activity_for_zy=0x7f030001;
        public static final int activity_text=0x7f030002;
        public static final int alone_exit_title=0x7f030003;
        public static final int alone_share_layout=0x7f030004;
        public static final int app_start_org=0x7f030005;
        public static final int box_gameloading_wait=0x7f030006;
        public static final int make_dialog=0x7f030007;
        public static final int pop_loading=0x7f030008;
        public static final int sina_weibo_share_layout=0x7f030009;
    }
    public static final class menu {
        public static final int main=0x7f0a0000;
        public static final int text=0x7f0a0001;
    }
    public static final class string {
        public static final int action_settings=0x7f05004a;
        public static final int app_name=0x7f050046;
        public static final int app_pack_type=0x7f050050;
        public static final int autosave=0x7f05004e;
        public static final int baidutieba=0x7f05003c;
        public static final int baidutieba_client_inavailable=0x7f05000e;
        public static final int bluetooth=0x7f050032;
        public static final int douban=0x7f05001f;
        public static final int dropbox=0x7f050029;
        public static final int email=0x7f05001a;
        public static final int evernote=0x7f050021;
        public static final int facebook=0x7f050016;
        public static final int facebookmessenger=0x7f05003b;
        public static final int flickr=0x7f050027;
        public static final int flowers=0x7f050049;
        public static final int foursquare=0x7f050024;
        public static final int google_plus_client_inavailable=0x7f050005;
        public static final int googleplus=0x7f050023;
        public static final int hello_world=0x7f05004b;
        public static final int instagram=0x7f05002b;
        public static final int instagram_client_inavailable=0x7f050008;
        public static final int instapager_email_or_password_incorrect=0x7f05003a;
        public static final int instapager_login_html=0x7f050000;
        public static final int instapaper=0x7f050035;
        public static final int instapaper_email=0x7f050036;
        public static final int instapaper_login=0x7f050038;
        public static final int instapaper_logining=0x7f050039;
        public static final int instapaper_pwd=0x7f050037;
        public static final int is_tv=0x7f050048;
        public static final int kaixin=0x7f050019;
        public static final int kakaostory=0x7f050030;
        public static final int kakaostory_client_inavailable=0x7f05000c;
        public static final int kakaotalk=0x7f05002f;
        public static final int kakaotalk_client_inavailable=0x7f05000b;
        public static final int laiwang=0x7f05003d;
        public static final int laiwang_client_inavailable=0x7f05000f;
        public static final int laiwangmoments=0x7f05003e;
        public static final int line=0x7f050031;
        public static final int line_client_inavailable=0x7f05000a;
        public static final int linkedin=0x7f050022;
        public static final int loading=0x7f05004c;
        public static final int loading_baifenhao=0x7f05004d;
        public static final int mingdao=0x7f05002e;
        public static final int mingdao_share_content=0x7f050042;
        public static final int neteasemicroblog=0x7f05001e;
        public static final int org_gindex=0x7f050047;
        public static final int org_menu_text=0x7f05004f;
        public static final int org_meun=0x7f050051;
        public static final int org_server_ex=0x7f050052;
        public static final int pinterest=0x7f050026;
        public static final int pinterest_client_inavailable=0x7f050007;
        public static final int pocket=0x7f050034;
        public static final int qq=0x7f050025;
        public static final int qq_client_inavailable=0x7f050006;
        public static final int qzone=0x7f050012;
        public static final int renren=0x7f050018;
        public static final int share_to_baidutieba=0x7f05003f;
        public static final int share_to_mingdao=0x7f050043;
        public static final int share_to_qq=0x7f050041;
        public static final int share_to_qzone=0x7f050040;
        public static final int share_to_qzone_default=0x7f050044;
        public static final int shortmessage=0x7f05001b;
        public static final int sinaweibo=0x7f050010;
        public static final int sohumicroblog=0x7f05001c;
        public static final int sohusuishenkan=0x7f05001d;
        public static final int tencentweibo=0x7f050011;
        public static final int tumblr=0x7f050028;
        public static final int twitter=0x7f050017;
        public static final int use_login_button=0x7f050045;
        public static final int vkontakte=0x7f05002a;
        public static final int website=0x7f050002;
        public static final int wechat=0x7f050013;
        public static final int wechat_client_inavailable=0x7f050004;
        public static final int wechatfavorite=0x7f050015;
        public static final int wechatmoments=0x7f050014;
        public static final int weibo_oauth_regiseter=0x7f050001;
        public static final int weibo_upload_content=0x7f050003;
        public static final int whatsapp=0x7f050033;
        public static final int whatsapp_client_inavailable=0x7f05000d;
        public static final int yixin=0x7f05002c;
        public static final int yixin_client_inavailable=0x7f050009;
        public static final int yixinmoments=0x7f05002d;
        public static final int youdao=0x7f050020;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int app_base=0x7f090001;
        public static final int style0=0x7f090002;
        public static final int down_button=0x7f090004;
        public static final int popwin_anim_style=0x7f090005;
        public static final int popwin_game_typeanim_style=0x7f090006;
        public static final int Dialog_Fullscreen=0x7f090007;
        public static final int FullScreenDialog=0x7f090008;
        public static final int Theme_dialog=0x7f090009;
        public static final int dialogWindowAnim=0x7f09000a;
        public static final int dialogWindowBottomAnim=0x7f09000b;
        public static final int loading_dialog=0x7f09000c;
        public static final int main_tab_bottom=0x7f090003;
    }
}
