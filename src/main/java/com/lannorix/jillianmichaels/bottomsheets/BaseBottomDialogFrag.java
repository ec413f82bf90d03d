/*
 * Base for bottom-sheet dialogs that apply the BottomSheetDialog style and inflate a layout chosen
 * by the subclass. On attach it keeps the host when that host is a GenericParentActivity.
 */
package com.lannorix.jillianmichaels.bottomsheets;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.ultralitefoot.GenericParentActivity;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.evsatec.galloway.R;

public abstract class BaseBottomDialogFrag extends BottomSheetDialogFragment {
  protected GenericParentActivity sActivity;

  @LayoutRes
  protected abstract int getLayoutToInflate();

  @Override public int getTheme() {
    return R.style.BottomSheetDialog;
  }

  @Override public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // With any other host, sActivity stays null, so subclasses that use it need a
    // GenericParentActivity host.
    if (context instanceof GenericParentActivity) {
      sActivity = (GenericParentActivity) context;
    }
  }

  @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // attachToRoot is false because the dialog adds the returned view to its own container.
    return inflater.inflate(getLayoutToInflate(), container, false);
  }
}
