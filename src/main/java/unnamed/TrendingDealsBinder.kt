/*
 * Installs a trending-deals adapter on the home list only while the fragment is attached, storing
 * it in the shared reference.
 */
package unnamed

import androidx.recyclerview.widget.RecyclerView
import com.app.chromux.HomeFragment
import com.app.chromux.store.model.Product
import com.app.chromux.store.TrendingDealsAdapter
import kotlin.jvm.internal.Ref

fun bindTrendingDeals(fragment: HomeFragment, deals: List<Product>, adapterRef: Ref.ObjectRef<RecyclerView.Adapter<*>>) {
            if (fragment.isAdded) {
                // An empty list leaves any earlier adapter and reference untouched.
                if (deals.isNotEmpty()) {
                    adapterRef.element = TrendingDealsAdapter(deals, HomeFragmentCallback(fragment, 4))
                    fragment.binding.recyclerTrendingDeals.setAdapter(adapterRef.element)
                }
            }
        }
