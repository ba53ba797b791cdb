/*
 * Lets the user enter a card code, pick a write-off type and submit a write-off through
 * WriteOffCardViewModel, then runs a follow-up charge step chosen by the operation type. initView
 * works out writeOffCardOptType from the user info and sets up a wrapping list of types. onResume
 * fills that list from view-model data and preselects the first entry. onClick checks the
 * selection and the code, shows a progress dialog, observes the write-off result, then chains to
 * rechargeMoney, onlineCharge or newMemberCharge. The isCanceling flag makes handleEvent ignore
 * scanned codes while a submission is marked in progress, and newWriteOffCardCheckDialog holds the
 * latest dialog so onPause can close it.
 */
package com.miterix.selfopencard.features.writeoffcard

import android.os.Bundle
import android.text.InputType
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import com.drake.brv.BindingAdapter
import com.drake.brv.annotaion.DividerOrientation
import com.drake.brv.utils.dividerSpace
import com.drake.brv.utils.setModels
import com.drake.brv.utils.setup
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.kongzue.dialogx.dialogs.CustomDialog
import com.miterix.domain.cwdr.enums.WriteOffCardOptType
import com.miterix.domain.entity.NewWriteOffCardTypeItem
import com.miterix.domain.entity.OpenCardWithTimeItemModel
import com.miterix.domain.entity.PushModel
import com.miterix.feature.realname.session.UserIntent
import com.miterix.feature.writeoff.card.WriteOffCardViewModel
import com.miterix.selfopencard.R
import com.miterix.selfopencard.base.HiltBaseFragment
import com.miterix.selfopencard.databinding.FragmentNewWriteOffCardBinding
import com.miterix.selfopencard.databinding.ItemNewWriteOffCardTypeBinding
import com.miterix.ui_base.utils.log.LogUtils
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class NewWriteOffCardFragment : HiltBaseFragment() {

    private val viewModel: WriteOffCardViewModel by viewModels()
    /**
     * Starts as UNKNOW, and initView then replaces it with one of the four branch results before
     * any submission can happen.
     */
    private var writeOffCardOptType = WriteOffCardOptType.UNKNOW
    private lateinit var binding: FragmentNewWriteOffCardBinding
    /**
     * Holds the dictValue of the selected type; an empty value means no selection, which onClick
     * rejects before submitting.
     */
    private var currentSelectType = ""
    /**
     * Holds the adapter position of the selected item, with -1 meaning none; the click handler in
     * onRVListBinding uses it to find and clear the previous selection.
     */
    private var currentSelectTypePosition = -1
    private var newWriteOffCardCheckDialog: CustomDialog? = null
    /**
     * Backing list for the type adapter; onResume hands the adapter a toList copy of it, while
     * isSelect flags live on the shared item objects.
     */
    private var writeOffCardTypeItems: MutableList<NewWriteOffCardTypeItem> = mutableListOf()
    override fun getLayoutId(): Int = R.layout.fragment_new_write_off_card
    /**
     * Passed to cancelWriteOffCard and read for the time-package fee; while null, the fee used for
     * online charging is 0.0.
     */
    private var openCardWithTimeItemModel: OpenCardWithTimeItemModel? = null
    override fun initView(view: View) {
        binding = FragmentNewWriteOffCardBinding.bind(view)
        writeOffCardTypeItems.clear()
        binding.confirmWriteOff.setOnClickListener(this)
        binding.cancel.setOnClickListener(this)
        // The operation type follows two checks: a non-empty fixedId with the CREATE_MEMBER intent
        // gives NEW_MEM and otherwise TO_ONLINE; a null or empty fixedId with CREATE_MEMBER gives
        // NEW_RECHARGE and otherwise RECHARGE.
        writeOffCardOptType = if (!viewModel.userInfo().fixedId.isNullOrEmpty()) {
            if (viewModel.userInfo().userIntent.peek() == UserIntent.CREATE_MEMBER) {
                WriteOffCardOptType.NEW_MEM
            } else {
                WriteOffCardOptType.TO_ONLINE
            }
        } else {
            if (viewModel.userInfo().userIntent.peek() == UserIntent.CREATE_MEMBER) {
                WriteOffCardOptType.NEW_RECHARGE
            } else {
                WriteOffCardOptType.RECHARGE
            }
        }
        if (writeOffCardOptType == WriteOffCardOptType.UNKNOW) {
            showCommonErrorDialog("核销消费券类型异常")
            return
        }
        // Type buttons are laid out in rows that wrap onto new lines, with the free space spread
        // evenly around them.
        binding.writeOffTypeRvList.layoutManager = FlexboxLayoutManager(requireContext()).apply {
            this.flexDirection = FlexDirection.ROW
            this.flexWrap = FlexWrap.WRAP
            this.justifyContent = JustifyContent.SPACE_EVENLY
        }
        binding.writeOffTypeRvList.dividerSpace(10, DividerOrientation.HORIZONTAL).setup {
            addType<NewWriteOffCardTypeItem>(R.layout.item_new_write_off_card_type)
            // Each bound row is styled and given its click handler by onRVListBinding.
            onBind {
                onRVListBinding(this)
            }
        }
        binding.cardCode.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
    }

    override fun onResume() {
        super.onResume()
        // Each emission replaces writeOffCardTypeItems, so a later resume shows the types once.
        // The first entry is then marked selected as the default.
        viewModel.getWriteOffCardData().observe(viewLifecycleOwner) {
            // Null data becomes an empty list; each entry keeps dictValue as the submitted code
            // and dictLabel as the shown text.
            val items = it.orEmpty().map { data -> NewWriteOffCardTypeItem(data.dictValue, data.dictLabel) }
            writeOffCardTypeItems.clear()
            // "x_card" types are not offered for selection, so the default is the first type shown
            writeOffCardTypeItems.addAll(items.filter { item ->
                item.dictValue != "x_card"
            })
            // With no types left after filtering, the list is not updated and the previous
            // currentSelectType is kept.
            if (writeOffCardTypeItems.isNotEmpty()) {
                writeOffCardTypeItems[0].isSelect = true
                currentSelectTypePosition = 0
                currentSelectType = writeOffCardTypeItems[0].dictValue
                binding.writeOffTypeRvList.setModels(writeOffCardTypeItems.toList())
            }
        }
    }


    /**
     * Styles one type row from its isSelect flag, giving the container and the status view the
     * selected state, white text when selected and grey otherwise, and installs the click handler
     * that moves the selection.
     */
    private fun onRVListBinding(holder: BindingAdapter.BindingViewHolder) {
        val binding = holder.getBinding<ItemNewWriteOffCardTypeBinding>()
        val itemModel = holder.getModel<NewWriteOffCardTypeItem>()
        binding.writeOffCardTypeLayout.isSelected = itemModel.isSelect
        binding.status.isSelected = itemModel.isSelect
        binding.writeOffTypeStr.text = itemModel.dictLabel
        if (itemModel.isSelect) {
            binding.writeOffTypeStr.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.white,
                )
            )
        } else {
            binding.writeOffTypeStr.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.color_757575,
                )
            )
        }
        binding.writeOffCardTypeLayout.setOnClickListener {
            // The tapped item is marked and redrawn first, then the old position is cleared.
            // Example: with item 0 selected, tapping item 2 sets item 2 true and redraws it, sets
            // item 0 false and redraws it, and stores 2 as the position.
            itemModel.isSelect = true
            currentSelectType = itemModel.dictValue
            holder.adapter.notifyItemChanged(holder.modelPosition)
            if (currentSelectTypePosition != -1) {
                holder.adapter.getModel<NewWriteOffCardTypeItem>(currentSelectTypePosition).isSelect = false
                holder.adapter.notifyItemChanged(currentSelectTypePosition)
            }
            currentSelectTypePosition = holder.modelPosition
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.cancel -> {
                // Cancel leaves this screen by popping back to the member detail route.
                popComposeToRoute("main_member_detail")
            }

            R.id.confirm_write_off -> {
                // The flag is raised before validation so scan events are dropped during
                // submission, and each validation failure lowers it again.
                isCanceling = true
                if (currentSelectType.isEmpty()) {
                    showCommonErrorDialog("请选择核销类型")
                    isCanceling = false
                    return
                }

                if (binding.cardCode.text.toString().isEmpty()) {
                    showCommonErrorDialog(getString(R.string.write_off_card_input_hint))
                    isCanceling = false
                    return
                }

                // The progress dialog is kept in newWriteOffCardCheckDialog so the answer and
                // onPause can dismiss it. Later result dialogs overwrite the reference.
                newWriteOffCardCheckDialog = NewWriteOffCardCheckDialog.show("正在核销，请稍后......")
                // Submits the operation's optType code together with the selected dictValue and
                // the typed card code.
                val data = viewModel.cancelWriteOffCard(
                    openCardWithTimeItemModel,
                    writeOffCardOptType.optType,
                    currentSelectType,
                    binding.cardCode.text.toString()
                )
                data.observe(viewLifecycleOwner) {
                    // The write-off has answered: the progress dialog closes before any result
                    // dialog takes the reference.
                    newWriteOffCardCheckDialog?.dismiss()
                    // A null first means the write-off failed; second carries the message, and a
                    // null or empty message falls back to the default failure text.
                    if (it.first == null) {
                        showCommonErrorDialog(it.second?.ifEmpty { "核销失败" } ?: "核销失败")
                        isCanceling = false
                        return@observe
                    }
                    // The selected type is stamped onto the result before it is passed to a charge
                    // step.
                    it.first!!.type = currentSelectType
                    // The fee is parsed from the model's string and defaults to 0.0 when the model
                    // or its fee is null.
                    val fee = (openCardWithTimeItemModel?.fee ?: "0.0").toDouble()
                    LogUtils.i("包时段金额:$fee")
                    LogUtils.i("核销返回信息:$it")
                    when (writeOffCardOptType) {
                        WriteOffCardOptType.UNKNOW -> {

                        }

                        WriteOffCardOptType.RECHARGE -> {
                            // Money is recharged only when the result asks for it. A null or empty
                            // reply from rechargeMoney means success, and its dialog goes to the
                            // main screen; any other reply is shown as a message that only closes
                            // the dialog.
                            if (it.first!!.isNeedRecharge) {
                                val data = viewModel.rechargeMoney(it.first!!)
                                data.observe(viewLifecycleOwner) {
                                    if (it.isNullOrEmpty()) {
                                        newWriteOffCardCheckDialog =
                                            NewWriteOffCardCheckDialog.show("核销成功") {
                                                toMain()
                                            }
                                    } else {
                                        newWriteOffCardCheckDialog =
                                            NewWriteOffCardCheckDialog.show(it) {
                                            }
                                        isCanceling = false
                                    }
                                }
                            } else {
                                newWriteOffCardCheckDialog = NewWriteOffCardCheckDialog.show("核销成功") {
                                    toMain()
                                }
                                isCanceling = false
                            }
                        }

                        WriteOffCardOptType.NEW_MEM, WriteOffCardOptType.TO_ONLINE -> {
                            // The reply pairs a message with a flag. A true flag navigates to
                            // phone binding with needCancelCard set; otherwise a null or empty
                            // message means success and goes to main, while any other message is
                            // shown.
                            val data = viewModel.onlineCharge(it.first!!, fee)
                            data.observe(viewLifecycleOwner) {
                                if (it.second) {
                                    val bundle = Bundle()
                                    bundle.putBoolean("needCancelCard", true)
                                    navigateComposeToRoute(
                                        "main_member_bind_phone",
                                        bundle
                                    )
                                } else {
                                    if (it.first.isNullOrEmpty()) {
                                        newWriteOffCardCheckDialog =
                                            NewWriteOffCardCheckDialog.show("核销成功") {
                                                toMain()
                                            }
                                    } else {
                                        newWriteOffCardCheckDialog =
                                            NewWriteOffCardCheckDialog.show(it.first.toString()) {
                                            }
                                        isCanceling = false
                                    }

                                }

                            }
                        }

                        WriteOffCardOptType.NEW_RECHARGE -> {
                            // A null or empty reply from newMemberCharge means success. An error
                            // message is shown too, but confirming it also goes to the main
                            // screen.
                            val data = viewModel.newMemberCharge(it.first!!)
                            data.observe(viewLifecycleOwner) {
                                if (it.isNullOrEmpty()) {
                                    newWriteOffCardCheckDialog =
                                        NewWriteOffCardCheckDialog.show("核销成功") {
                                            toMain()
                                        }
                                } else {
                                    newWriteOffCardCheckDialog =
                                        NewWriteOffCardCheckDialog.show(it) {
                                            toMain()
                                        }
                                    isCanceling = false
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True while a submission is being handled; handleEvent ignores pushes while it is set.
     */
    private var isCanceling = false

    override fun onPause() {
        // The current dialog is dismissed when the fragment pauses, so it does not stay over
        // another screen.
        newWriteOffCardCheckDialog?.dismiss()
        super.onPause()
    }

    /**
     * Only "scan_input" pushes are used: their payload text is written into the card code field,
     * and a null payload becomes the text "null" through the string template. The flag is raised
     * only while setText runs, so any event handled during it is dropped.
     */
    override fun handleEvent(data: PushModel<*>) {
        super.handleEvent(data)
        if (!isCanceling) {
            LogUtils.d("卡券", "${data.data}")
            when (data.type) {
                "scan_input" -> {
                    isCanceling = true
                    binding.cardCode.setText("${data.data}")
                    isCanceling = false
                }

                else -> {}
            }
        }
    }
}
