/*
 * Maps this module's data-binding layouts to their binding classes, and tag strings back to layout
 * resource ids. A layout resource id is first translated through INTERNAL_LAYOUT_ID_LOOKUP into a
 * dense local id from 1 to 58. getDataBinder then checks the root view's tag and routes by block
 * of 50 to one of two switch helpers, which compare the tag with the layout's expected string
 * before constructing the binding. getLayoutId runs the reverse path through InnerLayoutIdLookup,
 * convertBrIdToString resolves variable ids through InnerBrLookup, and collectDependencies lists
 * the mappers of four other modules. Each of the 58 layouts appears once in the constants, the id
 * lookup, one helper switch and the tag map, and these four must stay in step.
 */
package com.miterix.selfopencard;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.miterix.selfopencard.databinding.ActivityThirdAuditBillSuccessBindingImpl;
import com.miterix.selfopencard.databinding.ActivityThirdAuditMemberBindingImpl;
import com.miterix.selfopencard.databinding.ActivityThirdAuditOpenCardSuccessBindingImpl;
import com.miterix.selfopencard.databinding.DialogAdBindingImpl;
import com.miterix.selfopencard.databinding.DialogAlreadyFormalBindingImpl;
import com.miterix.selfopencard.databinding.DialogAlreadyOpenCardBindingImpl;
import com.miterix.selfopencard.databinding.DialogBackConfirmBindingImpl;
import com.miterix.selfopencard.databinding.DialogBillFailedBindingImpl;
import com.miterix.selfopencard.databinding.DialogChargeCheckBindingImpl;
import com.miterix.selfopencard.databinding.DialogClearBindingImpl;
import com.miterix.selfopencard.databinding.DialogDeviceNotOpenBindingImpl;
import com.miterix.selfopencard.databinding.DialogFaceAuthNotOpenBindingImpl;
import com.miterix.selfopencard.databinding.DialogFinishBindingImpl;
import com.miterix.selfopencard.databinding.DialogFunctionNotOpenBindingImpl;
import com.miterix.selfopencard.databinding.DialogHotFixBindingImpl;
import com.miterix.selfopencard.databinding.DialogIdCardNumErrorBindingImpl;
import com.miterix.selfopencard.databinding.DialogInputTicketTipBindingImpl;
import com.miterix.selfopencard.databinding.DialogNewMemberChargeBindingImpl;
import com.miterix.selfopencard.databinding.DialogNewTicketBecomeMemberBindingImpl;
import com.miterix.selfopencard.databinding.DialogNewTicketCancelSuccessBindingImpl;
import com.miterix.selfopencard.databinding.DialogNewWriteOffCardCheckBindingImpl;
import com.miterix.selfopencard.databinding.DialogNoCardNotOpenBindingImpl;
import com.miterix.selfopencard.databinding.DialogNocardNosuccessBindingImpl;
import com.miterix.selfopencard.databinding.DialogNocardTimeoutBindingImpl;
import com.miterix.selfopencard.databinding.DialogOpenCardSuccessChargeBindingImpl;
import com.miterix.selfopencard.databinding.DialogPushServerNotConnectBindingImpl;
import com.miterix.selfopencard.databinding.DialogQrCodeNotOpenBindingImpl;
import com.miterix.selfopencard.databinding.DialogRegisterChargeBindingImpl;
import com.miterix.selfopencard.databinding.DialogRegisterNeedChargeBindingImpl;
import com.miterix.selfopencard.databinding.DialogServerDisconnectBindingImpl;
import com.miterix.selfopencard.databinding.DialogStoreConfigNotSetBindingImpl;
import com.miterix.selfopencard.databinding.DialogTollSystemNotConnectBindingImpl;
import com.miterix.selfopencard.databinding.DialogUpdateBindingImpl;
import com.miterix.selfopencard.databinding.DialogWriteOffCardBindingImpl;
import com.miterix.selfopencard.databinding.FragmentBillFinishBindingImpl;
import com.miterix.selfopencard.databinding.FragmentBindPhoneBindingImpl;
import com.miterix.selfopencard.databinding.FragmentChargeCustomNumBindingImpl;
import com.miterix.selfopencard.databinding.FragmentChargePageBindingImpl;
import com.miterix.selfopencard.databinding.FragmentChargeSelectBindingImpl;
import com.miterix.selfopencard.databinding.FragmentDetectIdcardBindingImpl;
import com.miterix.selfopencard.databinding.FragmentInputPasswordPhoneBindingImpl;
import com.miterix.selfopencard.databinding.FragmentNewWriteOffCardBindingImpl;
import com.miterix.selfopencard.databinding.FragmentNoCardChargePageBindingImpl;
import com.miterix.selfopencard.databinding.FragmentNoCardOpenBindingImpl;
import com.miterix.selfopencard.databinding.FragmentOcrOpenCardBindingImpl;
import com.miterix.selfopencard.databinding.FragmentOpenCardWithFaceBindingImpl;
import com.miterix.selfopencard.databinding.FragmentOpenCardWithTimeBindingImpl;
import com.miterix.selfopencard.databinding.FragmentPassportOpenCardBindingImpl;
import com.miterix.selfopencard.databinding.FragmentQrcodeOpenBindingImpl;
import com.miterix.selfopencard.databinding.FragmentTransferConsumptionFinishBindingImpl;
import com.miterix.selfopencard.databinding.FragmentTransferConsumptionMemberBindingImpl;
import com.miterix.selfopencard.databinding.FragmentTransferConsumptionSelectAreaBindingImpl;
import com.miterix.selfopencard.databinding.FragmentUpdateMemberBindingImpl;
import com.miterix.selfopencard.databinding.ItemChargeBindingImpl;
import com.miterix.selfopencard.databinding.ItemMainMenuBindingImpl;
import com.miterix.selfopencard.databinding.ItemNewWriteOffCardTypeBindingImpl;
import com.miterix.selfopencard.databinding.ItemOpenCardTimeTypeBindingImpl;
import com.miterix.selfopencard.databinding.ItemTransferConsumptionAreaBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no instance state. Every instance answers from the same static tables, which are filled
 * once during class initialisation and only read afterwards. Creating several mappers therefore
 * costs nothing beyond the object itself.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids run densely from 1 to 58 and 0 is never assigned. SparseIntArray.get returns 0 for a
   * resource id it does not hold, and getDataBinder treats 0 as unknown, so a layout given id 0
   * could never be bound.
   */
  private static final int LAYOUT_ACTIVITYTHIRDAUDITBILLSUCCESS = 1;

  private static final int LAYOUT_ACTIVITYTHIRDAUDITMEMBER = 2;

  private static final int LAYOUT_ACTIVITYTHIRDAUDITOPENCARDSUCCESS = 3;

  /**
   * Dialog layouts start at 4 and run through 34, directly after the three activity layouts.
   */
  private static final int LAYOUT_DIALOGAD = 4;

  private static final int LAYOUT_DIALOGALREADYFORMAL = 5;

  private static final int LAYOUT_DIALOGALREADYOPENCARD = 6;

  private static final int LAYOUT_DIALOGBACKCONFIRM = 7;

  private static final int LAYOUT_DIALOGBILLFAILED = 8;

  private static final int LAYOUT_DIALOGCHARGECHECK = 9;

  private static final int LAYOUT_DIALOGCLEAR = 10;

  private static final int LAYOUT_DIALOGDEVICENOTOPEN = 11;

  private static final int LAYOUT_DIALOGFACEAUTHNOTOPEN = 12;

  private static final int LAYOUT_DIALOGFINISH = 13;

  private static final int LAYOUT_DIALOGFUNCTIONNOTOPEN = 14;

  private static final int LAYOUT_DIALOGHOTFIX = 15;

  private static final int LAYOUT_DIALOGIDCARDNUMERROR = 16;

  private static final int LAYOUT_DIALOGINPUTTICKETTIP = 17;

  private static final int LAYOUT_DIALOGNEWMEMBERCHARGE = 18;

  private static final int LAYOUT_DIALOGNEWTICKETBECOMEMEMBER = 19;

  private static final int LAYOUT_DIALOGNEWTICKETCANCELSUCCESS = 20;

  private static final int LAYOUT_DIALOGNEWWRITEOFFCARDCHECK = 21;

  private static final int LAYOUT_DIALOGNOCARDNOTOPEN = 22;

  private static final int LAYOUT_DIALOGNOCARDNOSUCCESS = 23;

  private static final int LAYOUT_DIALOGNOCARDTIMEOUT = 24;

  private static final int LAYOUT_DIALOGOPENCARDSUCCESSCHARGE = 25;

  private static final int LAYOUT_DIALOGPUSHSERVERNOTCONNECT = 26;

  private static final int LAYOUT_DIALOGQRCODENOTOPEN = 27;

  private static final int LAYOUT_DIALOGREGISTERCHARGE = 28;

  private static final int LAYOUT_DIALOGREGISTERNEEDCHARGE = 29;

  private static final int LAYOUT_DIALOGSERVERDISCONNECT = 30;

  private static final int LAYOUT_DIALOGSTORECONFIGNOTSET = 31;

  private static final int LAYOUT_DIALOGTOLLSYSTEMNOTCONNECT = 32;

  private static final int LAYOUT_DIALOGUPDATE = 33;

  private static final int LAYOUT_DIALOGWRITEOFFCARD = 34;

  /**
   * Fragment layouts start at 35 and continue past the block boundary at 50 into the second
   * helper.
   */
  private static final int LAYOUT_FRAGMENTBILLFINISH = 35;

  private static final int LAYOUT_FRAGMENTBINDPHONE = 36;

  private static final int LAYOUT_FRAGMENTCHARGECUSTOMNUM = 37;

  private static final int LAYOUT_FRAGMENTCHARGEPAGE = 38;

  private static final int LAYOUT_FRAGMENTCHARGESELECT = 39;

  private static final int LAYOUT_FRAGMENTDETECTIDCARD = 40;

  private static final int LAYOUT_FRAGMENTINPUTPASSWORDPHONE = 41;

  private static final int LAYOUT_FRAGMENTNEWWRITEOFFCARD = 42;

  private static final int LAYOUT_FRAGMENTNOCARDCHARGEPAGE = 43;

  private static final int LAYOUT_FRAGMENTNOCARDOPEN = 44;

  private static final int LAYOUT_FRAGMENTOCROPENCARD = 45;

  private static final int LAYOUT_FRAGMENTOPENCARDWITHFACE = 46;

  private static final int LAYOUT_FRAGMENTOPENCARDWITHTIME = 47;

  private static final int LAYOUT_FRAGMENTPASSPORTOPENCARD = 48;

  private static final int LAYOUT_FRAGMENTQRCODEOPEN = 49;

  /**
   * 50 is the last id routed to internalGetViewDataBinding0, since (50 - 1) / 50 = 0.
   */
  private static final int LAYOUT_FRAGMENTTRANSFERCONSUMPTIONFINISH = 50;

  /**
   * 51 opens the second block: (51 - 1) / 50 = 1, so its case must live in
   * internalGetViewDataBinding1. Put in the first helper, it would never be reached, because
   * getDataBinder never sends 51 there.
   */
  private static final int LAYOUT_FRAGMENTTRANSFERCONSUMPTIONMEMBER = 51;

  private static final int LAYOUT_FRAGMENTTRANSFERCONSUMPTIONSELECTAREA = 52;

  private static final int LAYOUT_FRAGMENTUPDATEMEMBER = 53;

  /**
   * Item layouts take ids 54 to 57 and the last constant below, all handled by the second helper.
   */
  private static final int LAYOUT_ITEMCHARGE = 54;

  private static final int LAYOUT_ITEMMAINMENU = 55;

  private static final int LAYOUT_ITEMNEWWRITEOFFCARDTYPE = 56;

  private static final int LAYOUT_ITEMOPENCARDTIMETYPE = 57;

  /**
   * 58 is the highest local id, and the capacities of 58 given to both lookup tables match this
   * count.
   */
  private static final int LAYOUT_ITEMTRANSFERCONSUMPTIONAREA = 58;

  /**
   * Keyed by R.layout resource ids, which are not contiguous, so a sparse array translates them
   * into the dense range 1..58 that the switch helpers use. A missing key reads back as 0, which
   * is how layouts outside this module are recognised. The initial capacity equals the number of
   * entries.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(58);

  static {
    // The static initialiser runs before any method of the class can be called, so the table is
    // complete before the first lookup. Each put pairs a resource id with the constant of the same
    // layout name, and a mismatched pair would route a view to the wrong helper case, where its
    // tag check would throw.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_third_audit_bill_success, LAYOUT_ACTIVITYTHIRDAUDITBILLSUCCESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_third_audit_member, LAYOUT_ACTIVITYTHIRDAUDITMEMBER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_third_audit_open_card_success, LAYOUT_ACTIVITYTHIRDAUDITOPENCARDSUCCESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_ad, LAYOUT_DIALOGAD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_already_formal, LAYOUT_DIALOGALREADYFORMAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_already_open_card, LAYOUT_DIALOGALREADYOPENCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_back_confirm, LAYOUT_DIALOGBACKCONFIRM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_bill_failed, LAYOUT_DIALOGBILLFAILED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_charge_check, LAYOUT_DIALOGCHARGECHECK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_clear, LAYOUT_DIALOGCLEAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_device_not_open, LAYOUT_DIALOGDEVICENOTOPEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_face_auth_not_open, LAYOUT_DIALOGFACEAUTHNOTOPEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_finish, LAYOUT_DIALOGFINISH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_function_not_open, LAYOUT_DIALOGFUNCTIONNOTOPEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_hot_fix, LAYOUT_DIALOGHOTFIX);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_id_card_num_error, LAYOUT_DIALOGIDCARDNUMERROR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_input_ticket_tip, LAYOUT_DIALOGINPUTTICKETTIP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_new_member_charge, LAYOUT_DIALOGNEWMEMBERCHARGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_new_ticket_become_member, LAYOUT_DIALOGNEWTICKETBECOMEMEMBER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_new_ticket_cancel_success, LAYOUT_DIALOGNEWTICKETCANCELSUCCESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_new_write_off_card_check, LAYOUT_DIALOGNEWWRITEOFFCARDCHECK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_no_card_not_open, LAYOUT_DIALOGNOCARDNOTOPEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_nocard_nosuccess, LAYOUT_DIALOGNOCARDNOSUCCESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_nocard_timeout, LAYOUT_DIALOGNOCARDTIMEOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_open_card_success_charge, LAYOUT_DIALOGOPENCARDSUCCESSCHARGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_push_server_not_connect, LAYOUT_DIALOGPUSHSERVERNOTCONNECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_qr_code_not_open, LAYOUT_DIALOGQRCODENOTOPEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_register_charge, LAYOUT_DIALOGREGISTERCHARGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_register_need_charge, LAYOUT_DIALOGREGISTERNEEDCHARGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_server_disconnect, LAYOUT_DIALOGSERVERDISCONNECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_store_config_not_set, LAYOUT_DIALOGSTORECONFIGNOTSET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_toll_system_not_connect, LAYOUT_DIALOGTOLLSYSTEMNOTCONNECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_update, LAYOUT_DIALOGUPDATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_write_off_card, LAYOUT_DIALOGWRITEOFFCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_bill_finish, LAYOUT_FRAGMENTBILLFINISH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_bind_phone, LAYOUT_FRAGMENTBINDPHONE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_charge_custom_num, LAYOUT_FRAGMENTCHARGECUSTOMNUM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_charge_page, LAYOUT_FRAGMENTCHARGEPAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_charge_select, LAYOUT_FRAGMENTCHARGESELECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_detect_idcard, LAYOUT_FRAGMENTDETECTIDCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_input_password_phone, LAYOUT_FRAGMENTINPUTPASSWORDPHONE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_new_write_off_card, LAYOUT_FRAGMENTNEWWRITEOFFCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_no_card_charge_page, LAYOUT_FRAGMENTNOCARDCHARGEPAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_no_card_open, LAYOUT_FRAGMENTNOCARDOPEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_ocr_open_card, LAYOUT_FRAGMENTOCROPENCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_open_card_with_face, LAYOUT_FRAGMENTOPENCARDWITHFACE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_open_card_with_time, LAYOUT_FRAGMENTOPENCARDWITHTIME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_passport_open_card, LAYOUT_FRAGMENTPASSPORTOPENCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_qrcode_open, LAYOUT_FRAGMENTQRCODEOPEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_transfer_consumption_finish, LAYOUT_FRAGMENTTRANSFERCONSUMPTIONFINISH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_transfer_consumption_member, LAYOUT_FRAGMENTTRANSFERCONSUMPTIONMEMBER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_transfer_consumption_select_area, LAYOUT_FRAGMENTTRANSFERCONSUMPTIONSELECTAREA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_update_member, LAYOUT_FRAGMENTUPDATEMEMBER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_charge, LAYOUT_ITEMCHARGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_main_menu, LAYOUT_ITEMMAINMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_new_write_off_card_type, LAYOUT_ITEMNEWWRITEOFFCARDTYPE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_open_card_time_type, LAYOUT_ITEMOPENCARDTIMETYPE);
    // The last pair maps item_transfer_consumption_area to 58. A layout added after it also needs
    // a case in internalGetViewDataBinding1 and a tag entry in InnerLayoutIdLookup; without them
    // getDataBinder or getLayoutId misses it.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_transfer_consumption_area, LAYOUT_ITEMTRANSFERCONSUMPTIONAREA);
  }

  /**
   * Builds the binding for a layout with a single root view. A resource id missing from the table
   * yields 0, and the method returns null without touching the view. For a known layout the root
   * must carry a tag: a null tag throws RuntimeException here, and a tag of the wrong value throws
   * IllegalArgumentException inside the helper. Example: dialog_ad has local id 4, (4 - 1) / 50 =
   * 0, so internalGetViewDataBinding0 compares the tag with layout/dialog_ad_0 and constructs
   * DialogAdBindingImpl.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A result of 0 means the resource id belongs to none of the 58 layouts listed above.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read from the view passed in, so callers must pass the layout's root, the view
      // whose tag names the layout.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // each helper handles a block of 50 layouts; ids start at 1
      int methodIndex = (localizedLayoutId - 1) / 50;
      // With 58 ids the index can only be 0 or 1. An index of 2 or more would match no case and
      // fall through to the null return, so ids past 100 would need another helper and another
      // case here.
      switch(methodIndex) {
        case 0: {
          return internalGetViewDataBinding0(component, view, localizedLayoutId, tag);
        }
        case 1: {
          return internalGetViewDataBinding1(component, view, localizedLayoutId, tag);
        }
      }
    }
    // Reached for resource ids unknown to this mapper and for any method index without a case.
    return null;
  }

  /**
   * Overload for layouts whose root is several views rather than one. The null and empty checks
   * come before views[0] is read, so indexing never fails on an empty array. For a known id the
   * first view's tag is still required, but the switch has no case labels, so every input that
   * passes the tag check ends at the null return.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first element's tag is checked; the remaining views in the array are never read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Reverse lookup from a tag string to a layout resource id through InnerLayoutIdLookup. Example:
   * layout/dialog_ad_0 yields R.layout.dialog_ad. Both a null tag and a tag missing from the map
   * return 0, so 0 is the only value that means not found.
   */
  @Override
  public int getLayoutId(String tag) {
    // The null check keeps a null tag away from HashMap.get and gives the same 0 result as an
    // unknown tag.
    if (tag == null) {
      return 0;
    }
    // Java initialises a nested class on first access to its static field, so InnerLayoutIdLookup
    // builds its map on the first call that gets past the null check, not when this outer class
    // loads.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxing a null Integer would throw NullPointerException, so a missing key is turned into 0
    // before the value is returned.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Turns a binding variable id into its name through InnerBrLookup. Only id 0 is registered, and
   * it yields _all. SparseArray.get returns null for any other id, and that null is passed
   * straight back to the caller.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Lists the mappers of four other binding modules. None of their layouts appear in this class's
   * tables, so their ids get 0 or null from the lookups here. A new list holding new mapper
   * instances is built on every call.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Sized 4 to hold exactly the four mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(4);
    // First comes the androidx base-adapters mapper. Every entry is written with its fully
    // qualified name because each class is also called DataBinderMapperImpl, and an import would
    // clash with this class's own name.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.chad.library.DataBinderMapperImpl());
    result.add(new com.drake.brv.DataBinderMapperImpl());
    result.add(new com.miterix.ui_base.DataBinderMapperImpl());
    return result;
  }

  /**
   * Handles local ids 1 to 50. Each case accepts exactly one tag string and constructs that
   * layout's binding from the component and the view. Any other tag fails the equality test and
   * raises IllegalArgumentException naming the layout and the tag received; this includes a tag
   * that is not a String, since String.equals is false for it. An id outside 1..50 matches no case
   * and returns null.
   */
  private final ViewDataBinding internalGetViewDataBinding0(DataBindingComponent component,
        View view, int localizedLayoutId, Object tag) {
    switch(localizedLayoutId) {
      // Every expected tag has the form layout/<name>_0. Calling equals on the literal rather than
      // on the tag keeps the comparison free of null dereferences, although getDataBinder has
      // already rejected null tags.
      case  LAYOUT_ACTIVITYTHIRDAUDITBILLSUCCESS: {
        if ("layout/activity_third_audit_bill_success_0".equals(tag)) {
          return new ActivityThirdAuditBillSuccessBindingImpl(component, view);
        }
        // Throwing here, rather than returning null, reports a view whose tag disagrees with the
        // requested layout. Null stays reserved for ids this mapper does not know.
        throw new IllegalArgumentException("The tag for activity_third_audit_bill_success is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYTHIRDAUDITMEMBER: {
        if ("layout/activity_third_audit_member_0".equals(tag)) {
          return new ActivityThirdAuditMemberBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_third_audit_member is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYTHIRDAUDITOPENCARDSUCCESS: {
        if ("layout/activity_third_audit_open_card_success_0".equals(tag)) {
          return new ActivityThirdAuditOpenCardSuccessBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_third_audit_open_card_success is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGAD: {
        if ("layout/dialog_ad_0".equals(tag)) {
          return new DialogAdBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_ad is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGALREADYFORMAL: {
        if ("layout/dialog_already_formal_0".equals(tag)) {
          return new DialogAlreadyFormalBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_already_formal is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGALREADYOPENCARD: {
        if ("layout/dialog_already_open_card_0".equals(tag)) {
          return new DialogAlreadyOpenCardBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_already_open_card is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGBACKCONFIRM: {
        if ("layout/dialog_back_confirm_0".equals(tag)) {
          return new DialogBackConfirmBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_back_confirm is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGBILLFAILED: {
        if ("layout/dialog_bill_failed_0".equals(tag)) {
          return new DialogBillFailedBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_bill_failed is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGCHARGECHECK: {
        if ("layout/dialog_charge_check_0".equals(tag)) {
          return new DialogChargeCheckBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_charge_check is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGCLEAR: {
        if ("layout/dialog_clear_0".equals(tag)) {
          return new DialogClearBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_clear is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGDEVICENOTOPEN: {
        if ("layout/dialog_device_not_open_0".equals(tag)) {
          return new DialogDeviceNotOpenBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_device_not_open is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGFACEAUTHNOTOPEN: {
        if ("layout/dialog_face_auth_not_open_0".equals(tag)) {
          return new DialogFaceAuthNotOpenBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_face_auth_not_open is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGFINISH: {
        if ("layout/dialog_finish_0".equals(tag)) {
          return new DialogFinishBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_finish is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGFUNCTIONNOTOPEN: {
        if ("layout/dialog_function_not_open_0".equals(tag)) {
          return new DialogFunctionNotOpenBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_function_not_open is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGHOTFIX: {
        if ("layout/dialog_hot_fix_0".equals(tag)) {
          return new DialogHotFixBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_hot_fix is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGIDCARDNUMERROR: {
        if ("layout/dialog_id_card_num_error_0".equals(tag)) {
          return new DialogIdCardNumErrorBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_id_card_num_error is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGINPUTTICKETTIP: {
        if ("layout/dialog_input_ticket_tip_0".equals(tag)) {
          return new DialogInputTicketTipBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_input_ticket_tip is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGNEWMEMBERCHARGE: {
        if ("layout/dialog_new_member_charge_0".equals(tag)) {
          return new DialogNewMemberChargeBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_new_member_charge is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGNEWTICKETBECOMEMEMBER: {
        if ("layout/dialog_new_ticket_become_member_0".equals(tag)) {
          return new DialogNewTicketBecomeMemberBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_new_ticket_become_member is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGNEWTICKETCANCELSUCCESS: {
        if ("layout/dialog_new_ticket_cancel_success_0".equals(tag)) {
          return new DialogNewTicketCancelSuccessBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_new_ticket_cancel_success is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGNEWWRITEOFFCARDCHECK: {
        if ("layout/dialog_new_write_off_card_check_0".equals(tag)) {
          return new DialogNewWriteOffCardCheckBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_new_write_off_card_check is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGNOCARDNOTOPEN: {
        if ("layout/dialog_no_card_not_open_0".equals(tag)) {
          return new DialogNoCardNotOpenBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_no_card_not_open is invalid. Received: " + tag);
      }
      // The literal must match the layout name character for character. Here
      // layout/dialog_nocard_nosuccess_0 has no underscore between no and card, unlike
      // layout/dialog_no_card_not_open_0 two cases above.
      case  LAYOUT_DIALOGNOCARDNOSUCCESS: {
        if ("layout/dialog_nocard_nosuccess_0".equals(tag)) {
          return new DialogNocardNosuccessBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_nocard_nosuccess is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGNOCARDTIMEOUT: {
        if ("layout/dialog_nocard_timeout_0".equals(tag)) {
          return new DialogNocardTimeoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_nocard_timeout is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGOPENCARDSUCCESSCHARGE: {
        if ("layout/dialog_open_card_success_charge_0".equals(tag)) {
          return new DialogOpenCardSuccessChargeBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_open_card_success_charge is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGPUSHSERVERNOTCONNECT: {
        if ("layout/dialog_push_server_not_connect_0".equals(tag)) {
          return new DialogPushServerNotConnectBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_push_server_not_connect is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGQRCODENOTOPEN: {
        if ("layout/dialog_qr_code_not_open_0".equals(tag)) {
          return new DialogQrCodeNotOpenBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_qr_code_not_open is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGREGISTERCHARGE: {
        if ("layout/dialog_register_charge_0".equals(tag)) {
          return new DialogRegisterChargeBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_register_charge is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGREGISTERNEEDCHARGE: {
        if ("layout/dialog_register_need_charge_0".equals(tag)) {
          return new DialogRegisterNeedChargeBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_register_need_charge is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGSERVERDISCONNECT: {
        if ("layout/dialog_server_disconnect_0".equals(tag)) {
          return new DialogServerDisconnectBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_server_disconnect is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGSTORECONFIGNOTSET: {
        if ("layout/dialog_store_config_not_set_0".equals(tag)) {
          return new DialogStoreConfigNotSetBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_store_config_not_set is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGTOLLSYSTEMNOTCONNECT: {
        if ("layout/dialog_toll_system_not_connect_0".equals(tag)) {
          return new DialogTollSystemNotConnectBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_toll_system_not_connect is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGUPDATE: {
        if ("layout/dialog_update_0".equals(tag)) {
          return new DialogUpdateBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_update is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGWRITEOFFCARD: {
        if ("layout/dialog_write_off_card_0".equals(tag)) {
          return new DialogWriteOffCardBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_write_off_card is invalid. Received: " + tag);
      }
      // First fragment case, id 35. The fragment cases continue to id 50 in this helper and resume
      // at 51 in internalGetViewDataBinding1.
      case  LAYOUT_FRAGMENTBILLFINISH: {
        if ("layout/fragment_bill_finish_0".equals(tag)) {
          return new FragmentBillFinishBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_bill_finish is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTBINDPHONE: {
        if ("layout/fragment_bind_phone_0".equals(tag)) {
          return new FragmentBindPhoneBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_bind_phone is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTCHARGECUSTOMNUM: {
        if ("layout/fragment_charge_custom_num_0".equals(tag)) {
          return new FragmentChargeCustomNumBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_charge_custom_num is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTCHARGEPAGE: {
        if ("layout/fragment_charge_page_0".equals(tag)) {
          return new FragmentChargePageBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_charge_page is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTCHARGESELECT: {
        if ("layout/fragment_charge_select_0".equals(tag)) {
          return new FragmentChargeSelectBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_charge_select is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTDETECTIDCARD: {
        if ("layout/fragment_detect_idcard_0".equals(tag)) {
          return new FragmentDetectIdcardBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_detect_idcard is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTINPUTPASSWORDPHONE: {
        if ("layout/fragment_input_password_phone_0".equals(tag)) {
          return new FragmentInputPasswordPhoneBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_input_password_phone is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTNEWWRITEOFFCARD: {
        if ("layout/fragment_new_write_off_card_0".equals(tag)) {
          return new FragmentNewWriteOffCardBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_new_write_off_card is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTNOCARDCHARGEPAGE: {
        if ("layout/fragment_no_card_charge_page_0".equals(tag)) {
          return new FragmentNoCardChargePageBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_no_card_charge_page is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTNOCARDOPEN: {
        if ("layout/fragment_no_card_open_0".equals(tag)) {
          return new FragmentNoCardOpenBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_no_card_open is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTOCROPENCARD: {
        if ("layout/fragment_ocr_open_card_0".equals(tag)) {
          return new FragmentOcrOpenCardBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_ocr_open_card is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTOPENCARDWITHFACE: {
        if ("layout/fragment_open_card_with_face_0".equals(tag)) {
          return new FragmentOpenCardWithFaceBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_open_card_with_face is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTOPENCARDWITHTIME: {
        if ("layout/fragment_open_card_with_time_0".equals(tag)) {
          return new FragmentOpenCardWithTimeBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_open_card_with_time is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTPASSPORTOPENCARD: {
        if ("layout/fragment_passport_open_card_0".equals(tag)) {
          return new FragmentPassportOpenCardBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_passport_open_card is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTQRCODEOPEN: {
        if ("layout/fragment_qrcode_open_0".equals(tag)) {
          return new FragmentQrcodeOpenBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_qrcode_open is invalid. Received: " + tag);
      }
      // Id 50 is the last case this helper can receive, because getDataBinder sends 51 and above
      // to internalGetViewDataBinding1.
      case  LAYOUT_FRAGMENTTRANSFERCONSUMPTIONFINISH: {
        if ("layout/fragment_transfer_consumption_finish_0".equals(tag)) {
          return new FragmentTransferConsumptionFinishBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_transfer_consumption_finish is invalid. Received: " + tag);
      }
    }
    // Reached only for an id with no case above. getDataBinder routes only 1..50 here, and each of
    // those ids has a case, so it never passes such an id.
    return null;
  }

  /**
   * Covers local ids 51 to 58 with the same tag check as the first helper. getDataBinder routes
   * here when (id - 1) / 50 is 1. Example: item_charge has id 54, 53 / 50 = 1, and the tag must
   * then equal layout/item_charge_0.
   */
  private final ViewDataBinding internalGetViewDataBinding1(DataBindingComponent component,
        View view, int localizedLayoutId, Object tag) {
    switch(localizedLayoutId) {
      case  LAYOUT_FRAGMENTTRANSFERCONSUMPTIONMEMBER: {
        if ("layout/fragment_transfer_consumption_member_0".equals(tag)) {
          return new FragmentTransferConsumptionMemberBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_transfer_consumption_member is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTTRANSFERCONSUMPTIONSELECTAREA: {
        if ("layout/fragment_transfer_consumption_select_area_0".equals(tag)) {
          return new FragmentTransferConsumptionSelectAreaBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_transfer_consumption_select_area is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTUPDATEMEMBER: {
        if ("layout/fragment_update_member_0".equals(tag)) {
          return new FragmentUpdateMemberBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_update_member is invalid. Received: " + tag);
      }
      // Item layouts begin here at 54. Like every other case, each builds its binding from the
      // single root view passed in.
      case  LAYOUT_ITEMCHARGE: {
        if ("layout/item_charge_0".equals(tag)) {
          return new ItemChargeBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_charge is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMMAINMENU: {
        if ("layout/item_main_menu_0".equals(tag)) {
          return new ItemMainMenuBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_main_menu is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMNEWWRITEOFFCARDTYPE: {
        if ("layout/item_new_write_off_card_type_0".equals(tag)) {
          return new ItemNewWriteOffCardTypeBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_new_write_off_card_type is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMOPENCARDTIMETYPE: {
        if ("layout/item_open_card_time_type_0".equals(tag)) {
          return new ItemOpenCardTimeTypeBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_open_card_time_type is invalid. Received: " + tag);
      }
      // Last case, id 58. A layout added after it would take 59 and still arrive in this helper,
      // since 58 / 50 = 1.
      case  LAYOUT_ITEMTRANSFERCONSUMPTIONAREA: {
        if ("layout/item_transfer_consumption_area_0".equals(tag)) {
          return new ItemTransferConsumptionAreaBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_transfer_consumption_area is invalid. Received: " + tag);
      }
    }
    // Ids 59 to 100 would reach this helper through the second switch case in getDataBinder, match
    // nothing here, and return null.
    return null;
  }

  /**
   * Holds variable names keyed by id for convertBrIdToString. As a nested holder class it is
   * initialised on first access to sKeys, and its capacity of 1 fits its single entry.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      // Id 0 maps to _all, the only id registered, so every other id looks up to null.
      sKeys.put(0, "_all");
    }
  }

  /**
   * Tag-to-resource-id map used only by getLayoutId. Its keys are the same strings the helper
   * methods compare tags against, so a tag accepted by getDataBinder also resolves here.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(58);

    static {
      // Each value is the R.layout id that INTERNAL_LAYOUT_ID_LOOKUP maps to the matching local
      // id. Following getLayoutId with that lookup therefore goes from tag to local id:
      // layout/item_charge_0 gives R.layout.item_charge, which the lookup turns into 54.
      sKeys.put("layout/activity_third_audit_bill_success_0", R.layout.activity_third_audit_bill_success);
      sKeys.put("layout/activity_third_audit_member_0", R.layout.activity_third_audit_member);
      sKeys.put("layout/activity_third_audit_open_card_success_0", R.layout.activity_third_audit_open_card_success);
      sKeys.put("layout/dialog_ad_0", R.layout.dialog_ad);
      sKeys.put("layout/dialog_already_formal_0", R.layout.dialog_already_formal);
      sKeys.put("layout/dialog_already_open_card_0", R.layout.dialog_already_open_card);
      sKeys.put("layout/dialog_back_confirm_0", R.layout.dialog_back_confirm);
      sKeys.put("layout/dialog_bill_failed_0", R.layout.dialog_bill_failed);
      sKeys.put("layout/dialog_charge_check_0", R.layout.dialog_charge_check);
      sKeys.put("layout/dialog_clear_0", R.layout.dialog_clear);
      sKeys.put("layout/dialog_device_not_open_0", R.layout.dialog_device_not_open);
      sKeys.put("layout/dialog_face_auth_not_open_0", R.layout.dialog_face_auth_not_open);
      sKeys.put("layout/dialog_finish_0", R.layout.dialog_finish);
      sKeys.put("layout/dialog_function_not_open_0", R.layout.dialog_function_not_open);
      sKeys.put("layout/dialog_hot_fix_0", R.layout.dialog_hot_fix);
      sKeys.put("layout/dialog_id_card_num_error_0", R.layout.dialog_id_card_num_error);
      sKeys.put("layout/dialog_input_ticket_tip_0", R.layout.dialog_input_ticket_tip);
      sKeys.put("layout/dialog_new_member_charge_0", R.layout.dialog_new_member_charge);
      sKeys.put("layout/dialog_new_ticket_become_member_0", R.layout.dialog_new_ticket_become_member);
      sKeys.put("layout/dialog_new_ticket_cancel_success_0", R.layout.dialog_new_ticket_cancel_success);
      sKeys.put("layout/dialog_new_write_off_card_check_0", R.layout.dialog_new_write_off_card_check);
      sKeys.put("layout/dialog_no_card_not_open_0", R.layout.dialog_no_card_not_open);
      sKeys.put("layout/dialog_nocard_nosuccess_0", R.layout.dialog_nocard_nosuccess);
      sKeys.put("layout/dialog_nocard_timeout_0", R.layout.dialog_nocard_timeout);
      sKeys.put("layout/dialog_open_card_success_charge_0", R.layout.dialog_open_card_success_charge);
      sKeys.put("layout/dialog_push_server_not_connect_0", R.layout.dialog_push_server_not_connect);
      sKeys.put("layout/dialog_qr_code_not_open_0", R.layout.dialog_qr_code_not_open);
      sKeys.put("layout/dialog_register_charge_0", R.layout.dialog_register_charge);
      sKeys.put("layout/dialog_register_need_charge_0", R.layout.dialog_register_need_charge);
      sKeys.put("layout/dialog_server_disconnect_0", R.layout.dialog_server_disconnect);
      sKeys.put("layout/dialog_store_config_not_set_0", R.layout.dialog_store_config_not_set);
      sKeys.put("layout/dialog_toll_system_not_connect_0", R.layout.dialog_toll_system_not_connect);
      sKeys.put("layout/dialog_update_0", R.layout.dialog_update);
      sKeys.put("layout/dialog_write_off_card_0", R.layout.dialog_write_off_card);
      sKeys.put("layout/fragment_bill_finish_0", R.layout.fragment_bill_finish);
      sKeys.put("layout/fragment_bind_phone_0", R.layout.fragment_bind_phone);
      sKeys.put("layout/fragment_charge_custom_num_0", R.layout.fragment_charge_custom_num);
      sKeys.put("layout/fragment_charge_page_0", R.layout.fragment_charge_page);
      sKeys.put("layout/fragment_charge_select_0", R.layout.fragment_charge_select);
      sKeys.put("layout/fragment_detect_idcard_0", R.layout.fragment_detect_idcard);
      sKeys.put("layout/fragment_input_password_phone_0", R.layout.fragment_input_password_phone);
      sKeys.put("layout/fragment_new_write_off_card_0", R.layout.fragment_new_write_off_card);
      sKeys.put("layout/fragment_no_card_charge_page_0", R.layout.fragment_no_card_charge_page);
      sKeys.put("layout/fragment_no_card_open_0", R.layout.fragment_no_card_open);
      sKeys.put("layout/fragment_ocr_open_card_0", R.layout.fragment_ocr_open_card);
      sKeys.put("layout/fragment_open_card_with_face_0", R.layout.fragment_open_card_with_face);
      sKeys.put("layout/fragment_open_card_with_time_0", R.layout.fragment_open_card_with_time);
      sKeys.put("layout/fragment_passport_open_card_0", R.layout.fragment_passport_open_card);
      sKeys.put("layout/fragment_qrcode_open_0", R.layout.fragment_qrcode_open);
      sKeys.put("layout/fragment_transfer_consumption_finish_0", R.layout.fragment_transfer_consumption_finish);
      sKeys.put("layout/fragment_transfer_consumption_member_0", R.layout.fragment_transfer_consumption_member);
      sKeys.put("layout/fragment_transfer_consumption_select_area_0", R.layout.fragment_transfer_consumption_select_area);
      sKeys.put("layout/fragment_update_member_0", R.layout.fragment_update_member);
      sKeys.put("layout/item_charge_0", R.layout.item_charge);
      sKeys.put("layout/item_main_menu_0", R.layout.item_main_menu);
      sKeys.put("layout/item_new_write_off_card_type_0", R.layout.item_new_write_off_card_type);
      sKeys.put("layout/item_open_card_time_type_0", R.layout.item_open_card_time_type);
      // Last of 58 entries. HashMap.put replaces an existing value, so a repeated key would
      // silently overwrite the earlier layout's id.
      sKeys.put("layout/item_transfer_consumption_area_0", R.layout.item_transfer_consumption_area);
    }
  }
}
