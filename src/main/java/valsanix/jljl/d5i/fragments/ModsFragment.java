/*
 * One page of the main screen: a ListView over an ArrayAdapter, filled from ModsProvider with
 * either every mod or only the favourites. Tapping a mod opens ModDescriptionFragment on top when
 * App.pay is set, and InAppPaywallActivity otherwise. Every back-stack change refills the adapter
 * from the shared Mod objects.
 */
package valsanix.jljl.d5i.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import valsanix.jljl.d5i.App;
import valsanix.jljl.d5i.InAppPaywallActivity;
import valsanix.jljl.d5i.R;
import valsanix.jljl.d5i.controller.ModsProvider;

/** One list of the main screen: all the mods, or only the favourite ones. */
public class ModsFragment extends Fragment {
    private static final String FAVORITES = "favorites";

    private ArrayAdapter<ModsProvider.Mod> adapter;
    /**
     * Kept in a field, so onDestroyView removes the same listener object that onCreateView added.
     */
    private final FragmentManager.OnBackStackChangedListener refresher = this::refresh;

    public static ModsFragment newInstance(boolean favorites) {
        Bundle args = new Bundle();
        args.putBoolean(FAVORITES, favorites);
        ModsFragment fragment = new ModsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        // The item is looked up at tap time, so it matches the list as last refreshed.
        listView.setOnItemClickListener((parent, view, position, id) -> open(adapter.getItem(position)));
        // The description closes through the back stack: the lists follow its favourite mark then
        requireFragmentManager().addOnBackStackChangedListener(refresher);
        refresh();
        return listView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removed together with the view, because refresh uses the adapter created in
        // onCreateView.
        requireFragmentManager().removeOnBackStackChangedListener(refresher);
    }

    /**
     * Rebuilds the whole list rather than patching it. The favourites flag from the arguments
     * chooses the source.
     */
    private void refresh() {
        adapter.clear();
        adapter.addAll(getArguments().getBoolean(FAVORITES) ? provider().getFavorites() : provider().getMods());
    }

    private ModsProvider provider() {
        return ModsProvider.getInstance(requireActivity().getApplication());
    }

    private void open(ModsProvider.Mod mod) {
        if (App.pay) {
            // indexOf finds the same object in the full list, so a tap on the favourites page
            // still passes the full-list position. For example, Cars Mod at favourites position 0
            // becomes index 1. addToBackStack lets back close the description and triggers the
            // refresher.
            requireFragmentManager().beginTransaction()
                    .add(R.id.container, ModDescriptionFragment.newInstance(provider().getMods().indexOf(mod)), "ModDescriptionFragment")
                    .addToBackStack(null)
                    .commit();
        } else {
            // Unpaid taps go to the paywall. The description opens only once App.pay has been set
            // true by a purchase there.
            startActivity(new Intent(getContext(), InAppPaywallActivity.class));
        }
    }
}
