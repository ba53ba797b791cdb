package com.miterix.domain.entity

/**
 * 后台配置的首页菜单项：type 为菜单类型(见 MenuItemModel)，position 为排序位置(升序)。
 */
class MenuModel {
    var type: String = ""
    var position: Int = 0
}
