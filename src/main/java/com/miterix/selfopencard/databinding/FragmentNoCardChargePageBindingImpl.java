package com.miterix.selfopencard.databinding;
import com.miterix.selfopencard.R;
import com.miterix.selfopencard.BR;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;
@SuppressWarnings("unchecked")
public class FragmentNoCardChargePageBindingImpl extends FragmentNoCardChargePageBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.miterix.selfopencard.R.id.main_info_view, 1);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.avator, 2);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.name, 3);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.id_card, 4);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.charge_num, 5);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.charge_qr, 6);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.charge_qr_tips, 7);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.b2c_info_check_layout, 8);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.b2c_avator, 9);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.b2c_name, 10);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.b2c_id_card, 11);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.b2c_charge_num, 12);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.alipay_info_check_layout, 13);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.alipay_charge_num, 14);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.alipay_charge_num_tips, 15);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.alipay_charge_qr_layout, 16);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.alipay_charge_qr, 17);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.alipay_count_down_time_left, 18);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.alipay_count_down_time_right, 19);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.cancel, 20);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    // variables
    // values
    // listeners
    // Inverse Binding Event Handlers

    public FragmentNoCardChargePageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private FragmentNoCardChargePageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[20]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
    }
    // Listener Stub Implementations
    // callback impls
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
    //end
}
