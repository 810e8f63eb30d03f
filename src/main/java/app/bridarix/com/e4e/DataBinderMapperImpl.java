/*
 * Maps layout resources to their generated data binding classes; fragment_medical_request_checkup
 * is the only layout registered here. A layout id is first turned into a local index through
 * layoutIdMap, and the root view's tag then picks the binding class. getLayoutId maps that tag
 * back to the layout.
 */
package app.bridarix.com.e4e;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.bridarix.com.e4e.databinding.FragmentMedicalRequestCheckupBindingImpl;

import com.bridarix.ladybird.R;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final SparseIntArray layoutIdMap = new SparseIntArray(1);

  static {
    // SparseIntArray.get returns 0 for absent keys, so indexes start at 1 and any other layout
    // yields null below.
    layoutIdMap.put(R.layout.fragment_medical_request_checkup, 1);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Lets the base adapters mapper handle layouts that this mapper does not know.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    int localizedLayoutId = layoutIdMap.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // Only this exact tag is accepted; any other tag on the known layout throws.
          if ("layout/fragment_medical_request_checkup_0".equals(tag)) {
            return new FragmentMedicalRequestCheckupBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_medical_request_checkup is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // The array form only checks the first view's tag for a known layout, and it returns null in
    // every case.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIdMap.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    return "layout/fragment_medical_request_checkup_0".equals(tag) ? R.layout.fragment_medical_request_checkup : 0;
  }

  /**
   * The layout declares no variables, so no binding-resource id has a name.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }
}
