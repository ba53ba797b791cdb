/*
 * Maps this module's data-binding layouts to their binding classes for the Android data binding
 * library. getDataBinder turns a resource layout id into a small local code through
 * INTERNAL_LAYOUT_ID_LOOKUP. It then picks the binding class from the view's tag string, which
 * also separates the landscape and portrait variants of dialog_ad and dialog_loading. getLayoutId
 * runs the reverse path from tag string to resource id, and convertBrIdToString resolves variable
 * ids. collectDependencies supplies mappers from three other packages.
 */
package com.miterix.ui_base;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.miterix.ui_base.databinding.DialogAdBindingImpl;
import com.miterix.ui_base.databinding.DialogAdBindingLandImpl;
import com.miterix.ui_base.databinding.DialogCommonErrorBindingImpl;
import com.miterix.ui_base.databinding.DialogCommonListBindingImpl;
import com.miterix.ui_base.databinding.DialogHzCodeGuidBindingImpl;
import com.miterix.ui_base.databinding.DialogLoadingBindingImpl;
import com.miterix.ui_base.databinding.DialogLoadingBindingLandImpl;
import com.miterix.ui_base.databinding.DialogProtocolBindingImpl;
import com.miterix.ui_base.databinding.ItemBannerBindingImpl;
import com.miterix.ui_base.databinding.ItemCommonListBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can mark a
   * layout this mapper does not own.
   */
  private static final int LAYOUT_DIALOGAD = 1;

  private static final int LAYOUT_DIALOGCOMMONERROR = 2;

  private static final int LAYOUT_DIALOGCOMMONLIST = 3;

  private static final int LAYOUT_DIALOGHZCODEGUID = 4;

  private static final int LAYOUT_DIALOGLOADING = 5;

  private static final int LAYOUT_DIALOGPROTOCOL = 6;

  private static final int LAYOUT_ITEMBANNER = 7;

  private static final int LAYOUT_ITEMCOMMONLIST = 8;

  /**
   * Maps resource layout id to local code; sized for its eight entries and filled once when the
   * class loads.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(8);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_ad, LAYOUT_DIALOGAD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_common_error, LAYOUT_DIALOGCOMMONERROR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_common_list, LAYOUT_DIALOGCOMMONLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_hz_code_guid, LAYOUT_DIALOGHZCODEGUID);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_loading, LAYOUT_DIALOGLOADING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_protocol, LAYOUT_DIALOGPROTOCOL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_banner, LAYOUT_ITEMBANNER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_common_list, LAYOUT_ITEMCOMMONLIST);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout id missing from the table yields 0 and falls through to return null, so a layout
    // owned by another module is left for other mappers.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only for known layouts: a null tag throws RuntimeException, and a tag
      // matching none of the layout's expected strings throws IllegalArgumentException.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        // dialog_ad has two variants: a view tagged "layout-land/dialog_ad_0" gets
        // DialogAdBindingLandImpl, and one tagged "layout/dialog_ad_0" gets DialogAdBindingImpl.
        case  LAYOUT_DIALOGAD: {
          if ("layout-land/dialog_ad_0".equals(tag)) {
            return new DialogAdBindingLandImpl(component, view);
          }
          if ("layout/dialog_ad_0".equals(tag)) {
            return new DialogAdBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_ad is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCOMMONERROR: {
          if ("layout/dialog_common_error_0".equals(tag)) {
            return new DialogCommonErrorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_common_error is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCOMMONLIST: {
          if ("layout/dialog_common_list_0".equals(tag)) {
            return new DialogCommonListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_common_list is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGHZCODEGUID: {
          if ("layout/dialog_hz_code_guid_0".equals(tag)) {
            return new DialogHzCodeGuidBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_hz_code_guid is invalid. Received: " + tag);
        }
        // The same two-way choice as dialog_ad, with portrait checked first; the order has no
        // effect because the two tags differ.
        case  LAYOUT_DIALOGLOADING: {
          if ("layout/dialog_loading_0".equals(tag)) {
            return new DialogLoadingBindingImpl(component, view);
          }
          if ("layout-land/dialog_loading_0".equals(tag)) {
            return new DialogLoadingBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_loading is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGPROTOCOL: {
          if ("layout/dialog_protocol_0".equals(tag)) {
            return new DialogProtocolBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_protocol is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMBANNER: {
          if ("layout/item_banner_0".equals(tag)) {
            return new ItemBannerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_banner is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCOMMONLIST: {
          if ("layout/item_common_list_0".equals(tag)) {
            return new ItemCommonListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_common_list is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids outside INTERNAL_LAYOUT_ID_LOOKUP.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // In the multi-root form, a null or empty array returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked. For every mapped layout, a non-null tag still ends
      // at return null, so this method builds no binding.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Reverse lookup from tag to resource id. A null or unknown tag gives 0, and both dialog_ad
    // tags give the same id, as do both dialog_loading tags.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Id 0 gives "_all"; any other id gives null from SparseArray.get.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Builds a new list on each call, holding one mapper from each of three other packages; the
    // initial capacity of 3 matches the entries added.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.chad.library.DataBinderMapperImpl());
    result.add(new com.drake.brv.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder class: its table is built only when sKeys is first accessed, which triggers class
   * initialization.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Ten tag keys cover eight layouts, because dialog_ad and dialog_loading each have a landscape
     * tag as well.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(10);

    static {
      sKeys.put("layout-land/dialog_ad_0", com.miterix.ui_base.R.layout.dialog_ad);
      sKeys.put("layout/dialog_ad_0", com.miterix.ui_base.R.layout.dialog_ad);
      sKeys.put("layout/dialog_common_error_0", com.miterix.ui_base.R.layout.dialog_common_error);
      sKeys.put("layout/dialog_common_list_0", com.miterix.ui_base.R.layout.dialog_common_list);
      sKeys.put("layout/dialog_hz_code_guid_0", com.miterix.ui_base.R.layout.dialog_hz_code_guid);
      sKeys.put("layout/dialog_loading_0", com.miterix.ui_base.R.layout.dialog_loading);
      sKeys.put("layout-land/dialog_loading_0", com.miterix.ui_base.R.layout.dialog_loading);
      sKeys.put("layout/dialog_protocol_0", com.miterix.ui_base.R.layout.dialog_protocol);
      sKeys.put("layout/item_banner_0", com.miterix.ui_base.R.layout.item_banner);
      sKeys.put("layout/item_common_list_0", com.miterix.ui_base.R.layout.item_common_list);
    }
  }
}
