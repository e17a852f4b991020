/*
 * Lists the face unit's people under their group titles and opens UAFragFaceUnitDetail for a
 * tapped person. onCreate resolves the UAModelFace; onCreateView inflates the layout and runs
 * initUnit, which fills a PartitionedListAdapter with one partition per title. A tap maps the list
 * position back to a person by walking fModel.faceMap in its iteration order, so that order has to
 * match the order in which the partitions were added.
 */
package com.obbetix.units.face;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obbetix.adapters.PartitionedListAdapter;
import com.obbetix.adapters.UAArrayAdapter;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;

import java.util.List;

/**
 * The face unit: its people under the unit's group titles; a person opens UAFragFaceUnitDetail.
 */
public class UAFragFace extends Unit {

    public static final String UNIT_TYPE = "face";

    private UAModelFace fModel;
    private PartitionedListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            fModel = (UAModelFace) getUnitModel();
        } catch (ClassCastException e) {
            // Falls back to the model registered under UNIT_TYPE when the unit model is of another
            // type.
            fModel = (UAModelFace) getUnitModelManager().getUnitModelByType(UNIT_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.face_unit, container, false);
        rootView.setBackgroundColor(Color.WHITE);
        setNavigationParams();
        initUnit();
        return rootView;
    }

    @Override
    protected void initUnit() {
        ((Template) getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public void doBack() {
                backPressed();
            }
        });

        // One partition per group title, holding the names of its people
        adapter = new PartitionedListAdapter(getActivity());
        String[] titles = fModel.getFaceTitles();
        // A null titles array adds no partitions. Otherwise titles needs at least
        // getFaceGroupCount entries.
        for (int i = 0; titles != null && i < fModel.getFaceGroupCount(); i++) {
            UAArrayAdapter names = new UAArrayAdapter(getActivity(), R.layout.face_list_item, R.id.faceListName);
            String[] group = fModel.getGroupArrayFromPosition(i);
            // A null group still adds its partition, holding only the title.
            if (group != null) {
                names.addAll(group);
            }
            adapter.addPartition(titles[i], names);
        }

        ListView list = (ListView) rootView.findViewById(R.id.faceList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // the person at that row of its group
                int row = position;
                // Each group takes one header row and then one row per person. With groups of 2
                // and 3 people and a tap at position 5: row 5 is out of range for the first group,
                // so row becomes 5 − 3 = 2, and the second group yields get(1). A header tap
                // leaves the bundle without an "item".
                for (List<ModelFaceItem> group : fModel.faceMap.values()) {
                    if (row > 0 && row <= group.size()) {
                        bundle.putParcelable("item", group.get(row - 1));
                    }
                    // Once a person matches, row goes to zero or below and stays there, so no
                    // later group matches again.
                    row -= group.size() + 1;
                }
                navigateTo(new UAFragFaceUnitDetail(), bundle, true, true);
            }
        });

        ((Template) getActivity()).getUaNavigation().hideUnitLoader();
    }
}
