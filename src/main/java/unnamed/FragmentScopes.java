package unnamed;

import android.view.View;
import android.view.ViewGroup;

/** The view-binding lookup the databinding classes call: a view with the id below the root. */
public final class FragmentScopes {
  private FragmentScopes() {
  }

  public static <T extends View> T findChildViewById(int id, View rootView) {
    if (!(rootView instanceof ViewGroup)) {
      return null;
    }
    ViewGroup rootViewGroup = (ViewGroup) rootView;
    for (int i = 0; i < rootViewGroup.getChildCount(); i++) {
      T view = rootViewGroup.getChildAt(i).findViewById(id);
      if (view != null) {
        return view;
      }
    }
    return null;
  }

  public static <T extends View> T requireView(int id, View rootView) {
    return findChildViewById(id, rootView);
  }
}
