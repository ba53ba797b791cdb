package com.miterix.selfopencard.databinding;
import com.miterix.selfopencard.R;
import com.miterix.selfopencard.BR;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;
@SuppressWarnings("unchecked")
public class FragmentNoCardOpenBindingImpl extends FragmentNoCardOpenBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.miterix.selfopencard.R.id.info_layout, 1);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.no_card_manual_layout, 2);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.name, 3);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.id_card, 4);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.id_card_info_layout, 5);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.open_card_layout, 6);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.fee_layout, 7);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.fee, 8);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.open_card_tips, 9);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.open_card_normal, 10);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.open_card_with_time, 11);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.open_member_new, 12);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.charge_bill_layout, 13);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.protocol, 14);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.disagree, 15);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.agree_continue, 16);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.cancel, 17);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.keyboardParent, 18);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    // variables
    // values
    // listeners
    // Inverse Binding Event Handlers

    public FragmentNoCardOpenBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private FragmentNoCardOpenBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.EditText) bindings[3]
            , (android.widget.EditText) bindings[4]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[17]
            , (android.widget.FrameLayout) bindings[18]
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
