package com.miterix.ui_base.components

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.kongzue.dialogx.dialogs.CustomDialog
import com.kongzue.dialogx.interfaces.OnBindView
import com.miterix.domain.entity.CommonListModel
import com.miterix.ui_base.R

/**
 * 通用列表弹窗：在 anchor 下方列出各项名称，点选一项后回调并关闭
 */
object CommonListDialog {

    @JvmStatic
    fun showCommonList(
        anchor: View,
        items: List<CommonListModel>,
        onItemSelected: (CommonListModel) -> Unit
    ): CustomDialog = CustomDialog.build(object : OnBindView<CustomDialog>(R.layout.dialog_common_list) {
        override fun onBind(dialog: CustomDialog, v: View) {
            val list = ListView(v.context)
            list.adapter = ArrayAdapter(v.context, android.R.layout.simple_list_item_1, items.map { it.name.orEmpty() })
            list.setOnItemClickListener { _, _, position, _ ->
                onItemSelected(items[position])
                dialog.dismiss()
            }
            (v as ViewGroup).addView(list, ViewGroup.LayoutParams(anchor.width, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }).setAlignBaseViewGravity(anchor, Gravity.BOTTOM).show()
}
