package ua.milaren.wta_lite;

import java.util.ArrayList;
import java.util.Date;

// Data structure for track, including large statistics and processed data in sets.
class Track{
	final int maxPossibleSpeedKmH=Math.max(80, MainActivity.maxPossibleSpeedKmH);

	Date max_planning_run_start;
	Loc firstLoc, lastLoc,			// first and last locations
	maxDistLoc, maxSpeed5Loc; 		// location for max distance and max speed on seg=5
	float track_length;				// total track length in km for speed<maxPossibleSpeedKmH
	float track_length5kmh;			// total track length  where floor(speed)=5			
	float ms5, track_planning, max_planning_run_length, max_planning_run_duration, max_distance;
	
	int planning_count;		// count of planning flag set
	boolean dataReady;		// all data elaborated

	boolean parsedWithError;
	String parseErrorText;
	
	long pt_count,											// count of all points from GPX
	pt_count_good,											// count of analyzed points  (except absurd)
	pt_count_planning;                                      //count of analyzed planning points

	Date ms3_time;
	float ms3;										// last max speed=5 km/h on 3 seconds
	String lastAddress; 									// Starting point name.
	ArrayList<ArrayList> trackSegmList;			// Track picture is split into new line segments by 500+ meters
	ArrayList<TrackLeg> trackSegm;                // legs of selected segment.			
	int[] speedDistribution;                                // record distribution
	int speedDistributionLength;                            // Длина массива - это последняя ненулевая скорость
	int speedDistribution5;                                    //record distribution over 3-seconds speed record limit = used to scale record distribution

	int speedDistributionMaxValue; 								//record distribution max value.	                              
	int bearingResolution, bearingDistribution[],			// bearing distribution and bearing speed max record
	bearingDistribMaxValue; 								//maximum record of bearing distribution
	float[] bearingAvgSpeed;								// Bearing speed record
	float bearingMaxSpeedMaxValue, 							//max speed record
	bearingMaxSpeed[];		// rounded max speed used to scale distribution
	String fileName, filePath;
	protected int trackSegmentCount;
	public Track(){
		bearingResolution =90;
		
		dataReady 		=false;
		parsedWithError = false;
		parseErrorText	=null;		
		
		track_length		=0;
		track_length5kmh	=0;
		track_planning		=0;
		pt_count			=0;
		pt_count_good		=0;
		planning_count		=0;
		max_planning_run_length   =0;
		max_planning_run_start	  =null;
		max_planning_run_duration =0;
		max_distance		=0;
		ms3					=0;
		ms5					=0;
		ms3_time			=null;
		speedDistribution	=new int[maxPossibleSpeedKmH+1]; 	// Добавляю еще одну ячейку для максимальной скорости в maxPossibleSpeedKmH км/ч 
		speedDistribution5	=0;
		speedDistributionLength=0;
		speedDistributionMaxValue=0;
		bearingDistribution	=new int[bearingResolution];
		bearingDistribMaxValue=0;	
		bearingAvgSpeed		=new float[bearingResolution];
		bearingMaxSpeedMaxValue=0;
		bearingMaxSpeed		=new float[bearingResolution];
		trackSegmentCount	=0;
		resetMeasurement();
	}
	public void resetMeasurement(){
		dataReady 			=false;
		parsedWithError 	=false;
		parseErrorText		=null;
		speedDistribution	=new int[maxPossibleSpeedKmH];
		speedDistributionLength=0;
		speedDistribution5 	=0;
		speedDistributionMaxValue=0;

		bearingDistribution	=new int[bearingResolution];
		bearingDistribMaxValue=0;
		bearingAvgSpeed		=new float[bearingResolution];
		bearingMaxSpeedMaxValue=0;
		bearingMaxSpeed		=new float[bearingResolution];
		
		firstLoc			=new Loc(360,360,null); 
		lastLoc				=new Loc(360,360,null);
		
		track_length 		=0.0F;
		track_length5kmh	=0.0F;
		track_planning		=0.0F;
		planning_count		=0;				//count of planning flag on
		max_planning_run_length	 =0.0F;
		max_planning_run_start   =null;
		max_planning_run_duration=0.0F;
		
		max_distance		=0.0F;
		maxDistLoc  		=new Loc(360,360,null);
		
		ms3 				=0.0F;
		ms3_time 			=null;
		
		ms5 				=0.0F;
		maxSpeed5Loc 		=new Loc(360,360,null);

		pt_count			=0; 	
		pt_count_good 		=0;   	
		pt_count_planning	=0;

		trackSegmentCount 	=0;                  
		trackSegm 			=null;
		trackSegmList 		=null;
	}
}
