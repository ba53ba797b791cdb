package com.miterix.selfopencard.features.open_card_with_face;

import androidx.fragment.app.Fragment;

/**
 * Base of OpenCardWithFaceChargePageFragment, an empty page that nothing opens. Its fragment
 * component injects nothing and it has no ViewModel, so a plain Fragment serves.
 */
public abstract class Hilt_OpenCardWithFaceChargePageFragment extends Fragment {
}
