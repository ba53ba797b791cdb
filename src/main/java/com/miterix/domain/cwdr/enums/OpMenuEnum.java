/*
 * Lists eighteen page operation menu entries, each carrying a display label and a default flag.
 * The first six are marked default and the remaining twelve are not.
 */
package com.miterix.domain.cwdr.enums;

/**
 * 页面操作菜单项。
 * isDefault = true 表示默认项。
 */
public enum OpMenuEnum {
    to_online("上网开卡", true),
    new_mem("新办会员", true),
    recharge("续费/充值", true),
    checkout("一键结账", true),
    cancel("核销优惠券", true),
    upd_pwd("修改登录密码", true),
    online_without_card("手工开卡", false),
    zfb_without_card("刷脸开卡", false),
    online_with_net("网证开卡", false),
    change_c_mode("转消费模式", false),
    verify_password_query("验证密码查询", false),
    self_shopping("自助购物", false),
    wb_activity("网吧活动", false),
    x_card("X管家优惠券", false),
    x_charge("X管家充值", false),
    x_create_member("X管家新建会员", false),
    x_shopping("商品购买", false),
    change_package("转包时", false);

    private String desc;
    private boolean isDefault;

    /**
     * Arguments arrive in label, flag order, as written in each constant declaration above.
     */
    OpMenuEnum(String desc, boolean isDefault) {
        this.desc = desc;
        this.isDefault = isDefault;
    }
}
