/*
 * Builds the row list for a service-contact list and creates the row view holders. The public
 * constructor checks every raw entry and puts the complete ones into `datalist`. How complete an
 * entry must be depends on its `type` code. `onCreateViewHodel` supplies a `ServiceViewHolder`
 * that is inflated from the `itemFloatCusser` layout into the `group` given at construction.
 */
package com.jaltano.bn.bnfloat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.adapter.BnListAdapter;
import com.jaltano.sdk.adapter.BnListViewHolder;
import com.jaltano.sdk.entity.AccountInfoEntity;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.UIManager;

import java.util.ArrayList;
import java.util.List;

public final class ServiceListAdapter extends BnListAdapter {

  private ServiceListAdapter (Context context) {
    super(context);
  }

  private ServiceListAdapter (Context context, List<AccountInfoEntity.ServiceInfo> arrayList) {
    super(context, arrayList);
  }

  /**
   * Applies the same per-type rules as the public constructor to a typed list. It replaces
   * `datalist` with a fresh list, so earlier contents are discarded.
   */
  private void filterServices (List<AccountInfoEntity.ServiceInfo> data) {
    datalist = new ArrayList<>();
    if (data != null && data.size() > 0) {
      for (int i = 0; i < data.size(); i++) {
        if (data.get(i) == null || TextUtils.isEmpty(data.get(i).type)) {
          continue;
        }

        if ("1".equals(data.get(i).type)) {
          if (!TextUtils.isEmpty(data.get(i).name) && !TextUtils.isEmpty(data.get(i).value) && !TextUtils.isEmpty(data.get(i).link)) {
            datalist.add(data.get(i));
          }
          continue;
        }

        if ("2".equals(data.get(i).type)) {
          if (!TextUtils.isEmpty(data.get(i).name) && !TextUtils.isEmpty(data.get(i).value)) {
            datalist.add(data.get(i));
          }
          continue;
        }

        if ("3".equals(data.get(i).type)) {
          if (!TextUtils.isEmpty(data.get(i).name) && !TextUtils.isEmpty(data.get(i).value)) {
            datalist.add(data.get(i));
          }
          continue;
        }

        if (!TextUtils.isEmpty(data.get(i).name)) {
          datalist.add(data.get(i));
        }
      }
    }

    BnLog.d("FloatCusserListAdapter", "after filter , the cusser data is:" + datalist.size());
  }

  /**
   * Assigning `datalist` after `super(...)` means the filtered list overrides whatever the base
   * constructor stored there. Every non-null element is cast to `ServiceInfo`, so an element of
   * any other class throws `ClassCastException`.
   */
  public ServiceListAdapter (Context context, List mlist, ViewGroup viewGroup) {
    super(context, mlist, viewGroup);

    datalist = new ArrayList<>();
    // A null or empty `mlist` leaves `datalist` as an empty list, never null.
    if (mlist != null && mlist.size() > 0) {
      for (int i = 0; i < mlist.size(); i++) {
        // Null entries and entries with a null or empty `type` are dropped before any per-type
        // rule is checked.
        if (mlist.get(i) == null || TextUtils.isEmpty(((AccountInfoEntity.ServiceInfo) mlist.get(i)).type)) {
          continue;
        }
        AccountInfoEntity.ServiceInfo info = (AccountInfoEntity.ServiceInfo) mlist.get(i);

        // Type "1" needs `name`, `value` and `link`. Types "2" and "3" need only `name` and
        // `value`. For example, a type "2" entry named "Hotline" with an empty `value` is dropped.
        if ("1".equals(info.type)) {
          if (!TextUtils.isEmpty(info.name) && !TextUtils.isEmpty(info.value) && !TextUtils.isEmpty(info.link)) {
            datalist.add(info);
          }
          continue;
        }

        if ("2".equals(((AccountInfoEntity.ServiceInfo) mlist.get(i)).type)) {
          if (!TextUtils.isEmpty(info.name) && !TextUtils.isEmpty(info.value)) {
            datalist.add(info);
          }
          continue;
        }

        if ("3".equals(((AccountInfoEntity.ServiceInfo) mlist.get(i)).type)) {
          if (!TextUtils.isEmpty(info.name) && !TextUtils.isEmpty(info.value)) {
            datalist.add(info);
          }
          continue;
        }

        // Any other non-empty type is kept when it has a `name`. For example, type "5" with name
        // "Help" survives even with no `value` or `link`.
        if (!TextUtils.isEmpty(info.name)) {
          datalist.add(info);
        }
      }
    }

    // Logs how many entries survived the filtering.
    BnLog.d("FloatCusserListAdapter", "after filter , the cusser data is:" + datalist.size());
  }

  @Override
  protected final BnListViewHolder onCreateViewHodel() {
    // Creates a new holder on every call, bound to the adapter's context and parent group.
    return new ServiceViewHolder(context, UIManager.getLayout(context, BnR.Layout.itemFloatCusser), group);
  }

  private ServiceViewHolder newViewHolder() {
    return new ServiceViewHolder(context, UIManager.getLayout(context, BnR.Layout.itemFloatCusser), group);
  }
}
