/*
 * Fragment for the main page that shows the result strings from MainActivity.lvStrList as a grid
 * of plain text cells. The grid is kept in a static field, so other code can reach the latest view
 * without holding the fragment.
 */
package ua.milaren.wta_lite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

public class FragmentMain extends Fragment {
    private View view;
    static GridView resultList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment instance is retained across configuration changes instead of being
        // recreated.
        this.setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.page_main, null);
        resultList = (GridView) view.findViewById(R.id.resultList);

        // When no result list exists yet, the grid is left without an adapter and shows nothing.
        if (MainActivity.lvStrList != null) {
            ArrayAdapter<String> lvAdapter =
                    new ArrayAdapter<>(
                            view.getContext(),
                            android.R.layout.simple_list_item_1,
                            MainActivity.lvStrList
                    );
            if (resultList != null && lvAdapter != null)
                resultList.setAdapter(lvAdapter);
        }
        return view;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

}
