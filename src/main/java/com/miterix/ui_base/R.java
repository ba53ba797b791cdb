package com.miterix.ui_base;

public final class R {
  private R() {
  }

  public static final class attr {
    public static int uiBaseAdDialogCloseSize = 0x7f04068d;

    public static int uiBaseAdDialogHeight = 0x7f04068e;

    public static int uiBaseAdDialogLoadingTextSize = 0x7f04068f;

    public static int uiBaseAdDialogLoadingViewSize = 0x7f040690;

    public static int uiBaseAdDialogWidth = 0x7f040691;

    public static int uiBaseLoadingDialogBannerHeight = 0x7f040692;

    public static int uiBaseLoadingDialogHeight = 0x7f040693;

    public static int uiBaseLoadingDialogWidth = 0x7f040694;

    private attr() {
    }
  }

  public static final class color {
    public static int bg_dialog_mask = 0x7f060021;

    public static int black = 0x7f060022;

    public static int blue = 0x7f06002f;

    public static int card_type_text_color = 0x7f06003b;

    public static int colorAccent = 0x7f060055;

    public static int colorPrimary = 0x7f060056;

    public static int colorPrimaryDark = 0x7f060057;

    public static int color_3d3d3d = 0x7f06005a;

    public static int color_5e5e5e = 0x7f06005b;

    public static int color_757575 = 0x7f06005c;

    public static int color_808080 = 0x7f06005d;

    public static int color_878787 = 0x7f06005e;

    public static int color_FF3D52 = 0x7f06005f;

    public static int color_d4d4d4 = 0x7f060060;

    public static int color_d8d8d8 = 0x7f060061;

    public static int color_ededed = 0x7f060062;

    public static int color_eeeeee = 0x7f060063;

    public static int color_f3f3f3 = 0x7f060064;

    public static int color_f7f7f7 = 0x7f060065;

    public static int color_ff7979 = 0x7f060066;

    public static int color_hint_red = 0x7f060067;

    public static int color_text = 0x7f060068;

    public static int color_text_title = 0x7f060069;

    public static int confirm_bg = 0x7f060075;

    public static int main_blue_color = 0x7f060320;

    public static int main_hint_text_color = 0x7f060321;

    public static int main_sub_title_text_color = 0x7f060322;

    public static int main_text_color = 0x7f060323;

    public static int main_title_text_color = 0x7f060324;

    public static int red = 0x7f06041c;

    public static int sub_color_content = 0x7f060424;

    public static int text_tip_color = 0x7f06042b;

    public static int white = 0x7f060430;

    private color() {
    }
  }

  public static final class drawable {
    public static int ad_loading = 0x7f080079;

    public static int ad_loading_portrait = 0x7f08007a;

    public static int bg = 0x7f08007f;

    public static int bg_btn_blue = 0x7f080080;

    public static int bg_btn_normal = 0x7f080082;

    public static int bg_btn_white = 0x7f080085;

    public static int bg_card = 0x7f080087;

    public static int bg_card_white = 0x7f080089;

    public static int bg_content_area_gray = 0x7f08008b;

    public static int bg_input = 0x7f08008d;

    public static int bg_input_gray = 0x7f08008f;

    public static int bg_main_menu_main_button = 0x7f080092;

    public static int bg_portrait = 0x7f080095;

    public static int button_complete_bg = 0x7f0800b2;

    public static int chongzhi = 0x7f0800f2;

    public static int corners_bg = 0x7f080106;

    public static int corners_open_card_with_time_bg = 0x7f080109;

    public static int corners_open_card_with_time_selected_bg = 0x7f08010a;

    public static int detect_id_card = 0x7f080116;

    public static int dialog_guid_btn_bg = 0x7f080119;

    public static int diaolog_hzcode_bg = 0x7f08011a;

    public static int diaolog_hzcode_guid_one_long_pic = 0x7f08011b;

    public static int diaolog_hzcode_guid_one_qr_code = 0x7f08011c;

    public static int diaolog_hzcode_guid_three_scan_code = 0x7f08011d;

    public static int diaolog_hzcode_guid_two_long_pic = 0x7f08011e;

    public static int diaolog_hzcode_guid_two_sub_pic_one = 0x7f08011f;

    public static int diaolog_hzcode_guid_two_sub_pic_two = 0x7f080120;

    public static int diaolog_hzcode_sub_bg = 0x7f080121;

    public static int divider_width_32 = 0x7f080126;

    public static int divider_width_64 = 0x7f080127;

    public static int divider_width_96 = 0x7f080128;

    public static int function_not_open_icon = 0x7f080182;

    public static int guanji = 0x7f080185;

    public static int huiyuan = 0x7f080186;

    public static int ic_app = 0x7f080187;

    public static int ic_huoyan_need_charge = 0x7f0801bb;

    public static int ic_huoyan_service_time = 0x7f0801bc;

    public static int ic_huoyan_service_times = 0x7f0801bd;

    public static int ic_menu_self_service_shopping = 0x7f0801cb;

    public static int ic_menu_transfer_consumption = 0x7f0801cc;

    public static int ic_menu_x_shopping = 0x7f0801cd;

    public static int ic_no_smoking = 0x7f080254;

    public static int ic_seat_grey = 0x7f08025b;

    public static int ic_seat_red = 0x7f08025c;

    public static int ic_seat_white = 0x7f08025d;

    public static int ic_verify_password_query = 0x7f080268;

    public static int ic_x_card_coupon = 0x7f080271;

    public static int icon_active_time = 0x7f080272;

    public static int icon_close = 0x7f080274;

    public static int icon_common_error = 0x7f080275;

    public static int icon_deposit_fee = 0x7f080276;

    public static int icon_id_card = 0x7f080279;

    public static int icon_member_bill = 0x7f08027b;

    public static int icon_member_change_package = 0x7f08027c;

    public static int icon_member_change_password = 0x7f08027d;

    public static int icon_member_charge = 0x7f08027e;

    public static int icon_member_charge_main = 0x7f08027f;

    public static int icon_member_create_member = 0x7f080280;

    public static int icon_member_level = 0x7f080281;

    public static int icon_member_open_card_normal = 0x7f080282;

    public static int icon_member_open_card_with_time = 0x7f080283;

    public static int icon_member_query_fee = 0x7f080284;

    public static int icon_member_self_shopping = 0x7f080285;

    public static int icon_member_write_off_card = 0x7f080286;

    public static int icon_menu_bill = 0x7f080287;

    public static int icon_menu_change_password = 0x7f080288;

    public static int icon_menu_charge = 0x7f080289;

    public static int icon_menu_new_member = 0x7f08028a;

    public static int icon_menu_no_card = 0x7f08028b;

    public static int icon_menu_open_card_with_face = 0x7f08028c;

    public static int icon_menu_open_card_with_id_card = 0x7f08028d;

    public static int icon_menu_open_card_with_manual = 0x7f08028e;

    public static int icon_menu_open_card_with_online = 0x7f08028f;

    public static int icon_menu_qr_code = 0x7f080290;

    public static int icon_menu_transfer_consumption = 0x7f080291;

    public static int icon_menu_x_card_writeoff_card = 0x7f080292;

    public static int icon_online_time = 0x7f080293;

    public static int icon_open_card_passport = 0x7f080294;

    public static int icon_open_card_with_face = 0x7f080295;

    public static int icon_open_card_with_id_card = 0x7f080296;

    public static int icon_open_card_with_manual = 0x7f080297;

    public static int icon_open_card_with_ocr = 0x7f080298;

    public static int icon_open_card_with_online = 0x7f080299;

    public static int icon_open_card_with_passport = 0x7f08029a;

    public static int icon_passport_load = 0x7f08029c;

    public static int icon_qr_scan_line = 0x7f08029e;

    public static int icon_up_time = 0x7f0802a0;

    public static int icon_update_member = 0x7f0802a1;

    public static int icon_user_name = 0x7f0802a2;

    public static int idcard = 0x7f0802a3;

    public static int loading = 0x7f0802b8;

    public static int open_success_icon = 0x7f080370;

    public static int saoma = 0x7f0803ad;

    public static int temp_card_charge = 0x7f0803af;

    private drawable() {
    }
  }

  public static final class font {
    public static int mi_sans_bold = 0x7f090000;

    public static int mi_sans_medium = 0x7f090001;

    public static int mi_sans_regular = 0x7f090002;

    private font() {
    }
  }

  public static final class id {
    public static int ad_iv = 0x7f0a0056;

    public static int auto_close = 0x7f0a0088;

    public static int banner = 0x7f0a009e;

    public static int banner_img = 0x7f0a009f;

    public static int banner_img_bg = 0x7f0a00a0;

    public static int banner_video = 0x7f0a00a1;

    public static int close = 0x7f0a010e;

    public static int close_iv = 0x7f0a010f;

    public static int confirm = 0x7f0a011b;

    public static int content = 0x7f0a0125;

    public static int guid_one_qr_code = 0x7f0a01d4;

    public static int guid_three_scan_code = 0x7f0a01d5;

    public static int guid_two_sub_pic_one = 0x7f0a01d6;

    public static int guid_two_sub_pic_two = 0x7f0a01d7;

    public static int loading = 0x7f0a0227;

    public static int loading_text = 0x7f0a022a;

    public static int long_pic = 0x7f0a022d;

    public static int main_title = 0x7f0a0235;

    public static int mask_bg = 0x7f0a0237;

    public static int mask_layout = 0x7f0a0238;

    public static int msg = 0x7f0a029a;

    public static int name = 0x7f0a02b2;

    public static int next_or_complete = 0x7f0a02c6;

    public static int protocol_webview = 0x7f0a031c;

    public static int recyclerview = 0x7f0a0321;

    public static int surface_container = 0x7f0a038e;

    public static int tag_pulse_scale_animator = 0x7f0a039b;

    private id() {
    }
  }

  public static final class layout {
    public static int dialog_ad = 0x7f0d0037;

    public static int dialog_common_error = 0x7f0d003e;

    public static int dialog_common_list = 0x7f0d003f;

    public static int dialog_hz_code_guid = 0x7f0d0045;

    public static int dialog_loading = 0x7f0d0048;

    public static int dialog_protocol = 0x7f0d0051;

    public static int empty_control_video = 0x7f0d005c;

    public static int item_banner = 0x7f0d007c;

    public static int item_common_list = 0x7f0d007e;

    public static int layout_loading_mask = 0x7f0d0095;

    private layout() {
    }
  }

  public static final class raw {
    public static int scan_hint_voice = 0x7f110003;

    private raw() {
    }
  }

  public static final class string {
    public static int audit_vendor = 0x7f120022;

    public static int bar_code = 0x7f120024;

    public static int bar_server = 0x7f120025;

    public static int company = 0x7f12009a;

    public static int config_title = 0x7f12009b;

    public static int huoyan_hint = 0x7f1200f5;

    public static int huoyan_id_card = 0x7f1200f6;

    public static int huoyan_name = 0x7f1200f7;

    public static int huoyan_phone = 0x7f1200f8;

    public static int in_register = 0x7f1200fd;

    public static int member_level_title = 0x7f120184;

    public static int open_card_with_face = 0x7f1201f1;

    public static int open_card_with_face_en = 0x7f1201f2;

    public static int open_card_with_face_tip = 0x7f1201f3;

    public static int open_card_with_id_card = 0x7f1201f4;

    public static int open_card_with_id_card_en = 0x7f1201f5;

    public static int open_card_with_id_card_tip = 0x7f1201f6;

    public static int open_card_with_manual = 0x7f1201f7;

    public static int open_card_with_manual_en = 0x7f1201f8;

    public static int open_card_with_manual_tip = 0x7f1201f9;

    public static int open_card_with_ocr = 0x7f1201fa;

    public static int open_card_with_ocr_en = 0x7f1201fb;

    public static int open_card_with_ocr_tip = 0x7f1201fc;

    public static int open_card_with_online = 0x7f1201fd;

    public static int open_card_with_online_en = 0x7f1201fe;

    public static int open_card_with_online_tip = 0x7f1201ff;

    public static int open_card_with_passport = 0x7f120200;

    public static int open_card_with_passport_en = 0x7f120201;

    public static int open_card_with_passport_tip = 0x7f120202;

    public static int passport_recognize_tip = 0x7f120205;

    public static int passport_scan_tip = 0x7f120206;

    public static int phone_tv = 0x7f120210;

    public static int please_input_phone = 0x7f120211;

    public static int please_launch_passport_reader = 0x7f120212;

    public static int quit = 0x7f120215;

    public static int quit_password = 0x7f120216;

    public static int quit_password_error = 0x7f120217;

    public static int save_config_success = 0x7f12021e;

    public static int service_end_time = 0x7f120234;

    public static int service_times_left = 0x7f120235;

    private string() {
    }
  }

  public static final class style {
    public static int Theme_NoPaddingDialog = 0x7f130303;

    public static int UI_BASE = 0x7f130380;

    private style() {
    }
  }
}
