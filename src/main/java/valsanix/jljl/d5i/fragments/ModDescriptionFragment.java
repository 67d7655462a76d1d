/*
 * Shows one mod from ModsProvider's full list, chosen by an index passed through the fragment
 * arguments. Its checkbox is bound straight to the shared Mod, so a change takes effect in memory
 * at once. The lists pick the change up when this fragment's back-stack entry is popped.
 */
package valsanix.jljl.d5i.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import valsanix.jljl.d5i.R;
import valsanix.jljl.d5i.controller.ModsProvider;

/** A mod's name, description and favourite mark, over the main screen's lists. */
public class ModDescriptionFragment extends Fragment {
    private static final String INDEX = "index";

    /**
     * The index points into getMods, not into the list the tap came from. Keeping it in the
     * arguments preserves it when the fragment is re-created.
     */
    static ModDescriptionFragment newInstance(int index) {
        Bundle args = new Bundle();
        args.putInt(INDEX, index);
        ModDescriptionFragment fragment = new ModDescriptionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mod_description, container, false);
        ModsProvider.Mod mod = ModsProvider.getInstance(requireActivity().getApplication())
                .getMods().get(getArguments().getInt(INDEX));
        ((TextView) view.findViewById(R.id.name)).setText(mod.name);
        ((TextView) view.findViewById(R.id.description)).setText(mod.description);
        CheckBox favorite = view.findViewById(R.id.favorite);
        // The checked state is set before the listener is attached, so the initial value is not
        // written back.
        favorite.setChecked(mod.favorite);
        favorite.setOnCheckedChangeListener((button, checked) -> mod.favorite = checked);
        return view;
    }
}
