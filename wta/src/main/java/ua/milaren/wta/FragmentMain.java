/*
 * Main page fragment showing result strings in a grid and a horizontally scrollable track plot
 * with zoom buttons. The instance is retained across activity re-creation, but the views are
 * rebuilt each time and stored in static fields, so other code reaches them without a fragment
 * reference. Plot width and zoom state depend on whether MainActivity.T holds a fully loaded
 * track.
 */
package ua.milaren.wta;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.ZoomControls;

public class FragmentMain extends Fragment {

	static GridView resultList;
	static RelativeLayout rl;
	static HorizontalScrollView hsv;
	
	private View view;

	PlotTrack plot;
	ZoomControls zoomControls;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setRetainInstance(true); // keep the fragment instance across activity re-creation
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.page_main, null);
        resultList = (GridView) view.findViewById(R.id.resultList);
        // The grid stays empty until the shared result list exists.
        if (MainActivity.lvStrList != null){
            ArrayAdapter<String> lvAdapter = new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_list_item_1, MainActivity.lvStrList);
			if (resultList != null && lvAdapter != null){
                resultList.setAdapter(lvAdapter);
            }
        }
		rl = (RelativeLayout) view.findViewById(R.id.PlotLayout);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	
		hsv = (HorizontalScrollView)view.findViewById(R.id.horizontalScrollView);
		plot = (PlotTrack) view.findViewById(R.id.plot);
		// Loaded means data is ready and both end points exist, since the width uses their dates.
		boolean trackLoaded = MainActivity.T != null && MainActivity.T.dataReady && MainActivity.T.firstLoc != null && MainActivity.T.lastLoc != null;
		if (trackLoaded){
			// One pixel per second of track: a two-hour track gives 7200 px, and an unloaded track
			// gets 3600 px.
			long dT = (MainActivity.T.lastLoc.date.getTime() - MainActivity.T.firstLoc.date.getTime())/1000;		
			plot.setMinimumWidth((int)(dT));
		}
		else plot.setMinimumWidth(3600);
			
		zoomControls = (ZoomControls)view.findViewById(R.id.zoomControls);
		// Zoom is disabled without a track.
		zoomControls.setIsZoomInEnabled(trackLoaded);
		zoomControls.setIsZoomOutEnabled(trackLoaded);
		    zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
		        public void onClick(View v)	{
		            // Zoom in passes 1.5 and zoom out 1/1.5, reversing each other's factor.
		            plot.zoomTrack(1.5F, hsv, zoomControls);
		        }
		    });
            zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
		        public void onClick(View v)	{
		            plot.zoomTrack(1/1.5F, hsv, zoomControls);
		        }
		    });
	}
}
