/*
 * Computes summary statistics for a GPS track, such as distance, speeds, planning runs, speed and
 * bearing histograms and farthest point, by SAX-parsing a track file and filling the Track T.
 * parseTrackSAX resets T, calls newFile and hands the XML events to a GPXhandler built around this
 * parser. For each point, newPoint moves the current position and time into the prev fields and
 * parses the new time. proceedGPSPoint then measures the leg from prev to cur, so it must follow
 * newPoint, and newTrackSegm must have created T.trackSegm before any leg is stored. parseFinish
 * turns the collected sums into maxima and averages once parsing succeeds.
 */
package ua.milaren.wta_lite;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.UnknownFormatConversionException;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

class TrackParser {
	/**
	 * Sentinel for no coordinate yet; 360 lies outside every valid latitude and longitude in
	 * degrees.
	 */
	static final float NO_LOC=360;
	/**
	 * Radian sentinel; valid radians stay within ±π, so 6.28 cannot be a real position.
	 */
	static final float NO_LOC_RAD=6.28F;
	/**
	 * In metres; multiplying atan2(√a, √(1−a)) by the diameter equals the haversine 2R·atan2
	 * distance.
	 */
	static final float EarthDiameter=12742000;
    /**
     * Histogram bins per degree, set in newFile; for example, 36 bins gives 0.1.
     */
    private float kBearingResolution; //precomputed koef
    Track T;

	SimpleTimeZone UTC; 
	SimpleDateFormat ISO8601;
	SimpleDateFormat currentDateFormat ;
	
	TrackParser(){
		UTC = new SimpleTimeZone(0, "myGMT00");
		ISO8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH); //"2012-07-18T18:33:58Z"
		currentDateFormat=ISO8601;
	}

	 /**
	  * Example: "-12.5" sets negative, reads 12, so ret = -12, then subtracts 5/10 to give -12.5.
	  * "-0.5" also works, because the sign is kept in a flag rather than in ret. An empty string
	  * throws StringIndexOutOfBoundsException at charAt(0).
	  */
	 static public float parseLocFloat(String f) {
		//handle period as decimal delimiter 
		long a,b,mul;
		boolean negative=false;
		int i=0;
		int l=f.length();
		float ret;
		if (f.charAt(i)=='-') {negative=true; i++;}
		b=0L;
		while (i<l && ((f.charAt(i)<48 || f.charAt(i)>57) && f.charAt(i)!='-' && f.charAt(i)!='.' )) i++; //heading trash
		while (i<l && f.charAt(i)<=57 && f.charAt(i)>=48) {b=10*b+ (f.charAt(i)-48); i++;} //integer part
        if (negative) ret=-1*b; else ret=b;
        int j=0;
		// j is 1 after the dot, so at most 8 fraction digits are read and mul stays at or below
		// 10^8.
		if (i<l) if (f.charAt(i)=='.') {
				i++;j++;
				b=0; mul=1;
				while (i<l && j<=8 && f.charAt(i)<=57&& f.charAt(i)>=48) {
					b=10*b+(f.charAt(i)-48);
					mul*=10;
					i++;j++;
				}//while 
				if (negative) ret-=(float) b/mul; else ret+=(float) b/mul;	
		}//if .				

	return ret;
	}//parseloc

	
		//2012-07-18T18:33:58Z
	public Date parseISO8601time(String d) {
			Date a;
		try {
			// the day part is parsed only when it changes
			if (!d.startsWith(prevDayStr)) {
					// The date part is reparsed only when the first 10 characters change, so
					// consecutive points on the same day reuse prevDayLong.
					prevDayStr=d.substring(0,10);
					a=new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(prevDayStr);
					prevDayLong=a.getTime();
			}
			// two-digit fields: d1*10+d2-'0'*11
			int h=d.charAt(11)*10+d.charAt(12)-528;
			// Example: for "33", 51*10 + 51 - 528 = 33. The fixed positions 11 to 18 assume the
			// exact yyyy-MM-ddTHH:mm:ss layout.
			int m=d.charAt(14)*10+d.charAt(15)-528;
			int s=d.charAt(17)*10+d.charAt(18)-528;
			// Adds trackTimeZone, so times are shifted by the longitude-estimated offset.
			a=new Date(); a.setTime(prevDayLong+((h*60+m)*60+s)*1000+trackTimeZone);

		} catch (ParseException e) {
			throw new UnknownFormatConversionException("Unknown date format for "+d);
		}
		return a;
	}//parseDate
	// values for the current location and date
	// stored in the current class/object
	float curLat=NO_LOC, curLon=NO_LOC;
	/**
	 * The prev values hold the previous point; newPoint shifts cur into them before loading the
	 * new point.
	 */
	float prevLat=NO_LOC, prevLon=NO_LOC;
	double curLatRad=NO_LOC_RAD, curLonRad=NO_LOC_RAD;
	double prevLatRad=NO_LOC_RAD, prevLonRad=NO_LOC_RAD;
	Date curDate=null;
	Date prevDate=null;
	    /**
	     * Distance and start time of the ongoing run at planning speed, cleared only when
	     * planningNow ends.
	     */
	    float  cur_run_length=0;
	    Date   cur_run_start=null;
	    /**
	     * Hysteresis flag: set above planningSpeedKmH+3 and cleared below planningSpeedKmH−3.
	     */
	    boolean planningNow=false;
		
	double firstLatRad=Math.PI *2F;
	private double cosFirstLat;
	double firstLonRad=Math.PI *2F;
	/**
	 * s1 to s5 form a shift register of the latest leg speeds, filled in proceedGPSPoint. They
	 * start at zero, so the first few sums are low.
	 */
	float s1=0F; //current speed
	float s2=0F; //previous speed
	float s3=0F; //prev-prev speed
	float s4=0F;
	float s5=0F;
	/**
	 * Offset in ms, as whole hours from longitude: lon 30.5 gives round(30.5*12/180) = 2, so
	 * 7,200,000.
	 */
	long trackTimeZone;
	/**
	 * Placeholder that no real timestamp starts with, so the first call always parses the day.
	 */
	long prevDayLong=0; String prevDayStr="yyyy-mm-dd"; 

	public void newFile() {
		// Must run before newTrackSegm, which adds segments to the list created here.
		kBearingResolution=T.bearingResolution/360F;
		T.trackSegmList=new ArrayList<>();
	}//newFile

	public void newTrackSegm() {
		// Resetting cur radians makes the next newPoint copy NO_LOC_RAD into prev, so no leg is
		// measured across a segment break.
		curLatRad=NO_LOC_RAD;
		curLonRad=NO_LOC_RAD;
		prevDate=null;
		T.trackSegmentCount++;
		T.trackSegm=new ArrayList<TrackLeg>();
		T.trackSegmList.add(T.trackSegm);	
		// new segment: recalculate the timezone from the longitude
		if (curLon!=NO_LOC) trackTimeZone=Math.round(curLon*12F/180F)*3600*1000;
	}//newTrackSegm

	public void newPoint(float lat, float lon, String timeStr) {
		double toRadian=Math.PI/180D;
		
		prevLat=curLat;
		prevLon=curLon;
		prevLatRad=curLatRad;
		prevLonRad=curLonRad;
		
		curLat=lat;
		curLon=lon;
		// The double is cast to float before being stored back in a double field.
		curLatRad=(float) (curLat*toRadian);
		curLonRad=(float) (curLon*toRadian);
		
		T.pt_count++;

		// The first point is detected while T.firstLoc still holds NO_LOC; its date is filled
		// later in proceedGPSPoint.
		if (((T.firstLoc.lat==NO_LOC)&&(T.firstLoc.lon==NO_LOC))) { 
			// first point of the track
			T.firstLoc.setMyLocation(curLat, curLon, T.firstLoc.date); 
			firstLatRad=curLatRad;        			        			
			firstLonRad=curLonRad;
			cosFirstLat=Math.cos(firstLatRad);
			// Set before parseISO8601time below, so even the first point's time uses this offset.
			trackTimeZone=Math.round(curLon*12F/180F)*3600*1000; //get presumable TimeZone
		}// process location data
		prevDate=curDate;
		try {
			curDate=parseISO8601time(timeStr);
		} catch (Throwable e1){
			T.parseErrorText="Parse error: "+timeStr;
			T.parsedWithError=true;
			throw new UnknownFormatConversionException("Unknown date format for "+timeStr);
		}//parser check
		
	}//newPoint
	
	public void proceedGPSPoint() {
		//process point
		if (T.firstLoc.date==null)  { 
			// date of the first point
			T.firstLoc.setMyLocation(curLat, curLon, curDate); 
		}// process location data

		// Skips the first point of a segment or track, whose prev radians are still NO_LOC_RAD.
		if (prevLatRad!=NO_LOC_RAD && prevLonRad!=NO_LOC_RAD && prevDate!=null)// process only if there's valid previous
		{ //calculate distence
			float last_lag, dT; //dT in milliseconds
			double cosPrevLat,cosCurLat;
			float speed;
			float e;
			dT=curDate.getTime() -  prevDate.getTime();
			// Legs with repeated or backward time are dropped, but newPoint has already shifted
			// this point into prev for the next leg.
			if (dT<=0) return;
			else{
			double a=Math.pow(Math.sin((curLatRad-prevLatRad)/2D), 2D) +
			(cosPrevLat=Math.cos(prevLatRad)) * (cosCurLat=Math.cos(curLatRad))* Math.pow(Math.sin((curLonRad-prevLonRad)/2D), 2D);
			last_lag=(float)(EarthDiameter*Math.atan2( Math.sqrt(a),  Math.sqrt(1-a)));
			// Example: 10 m in 2000 ms is 0.005 m/ms, times 3600 = 18 km/h.
			speed=(last_lag/(dT))*3600; // m/ms to km/h
			// filter out over-speed jumps
			int s=Math.round(speed);
			// A speed that rounds to 0 counts as a good point but adds no distance or statistics;
			// speeds at or above maxPossibleSpeedKmH are ignored entirely.
			if (s==0)
				T.pt_count_good++;
			else
				if (s<MainActivity.maxPossibleSpeedKmH) {
					// Initial bearing from prev to cur, in (−180, 180] degrees.
					float bearing=(float)Math.toDegrees(Math.atan2(Math.sin(curLonRad-prevLonRad)*cosCurLat,
					      cosPrevLat*Math.sin(curLatRad) - Math.sin(prevLatRad)*cosCurLat*Math.cos(curLonRad-prevLonRad))																				 
							); //in degrees
					T.pt_count_good++;
					T.track_length+= last_lag;
					if (speed>=MainActivity.runSpeed) T.track_length5kmh += last_lag;
					if (speed>=MainActivity.planningSpeedKmH) {
							T.track_planning+= last_lag;
							T.pt_count_planning++;
										
							if (!planningNow && speed >=MainActivity.planningSpeedKmH+3) {
								planningNow=true;
								T.planning_count++;
							}//planning started
											
							// Run length grows on every leg at or above planningSpeedKmH, whether
							// or not planningNow is set.
							cur_run_length+=last_lag;
							if (cur_run_start==null)
								cur_run_start=curDate;
							
							if (cur_run_length>T.max_planning_run_length) {
								T.max_planning_run_length=cur_run_length;
								T.max_planning_run_start=cur_run_start;
								T.max_planning_run_duration=curDate.getTime()-T.max_planning_run_start.getTime();
							}//update max run length data
						} else if (planningNow && speed < MainActivity.planningSpeedKmH -3 ) {
									cur_run_start=null;
									cur_run_length=0;
									planningNow=false;
						}//planning finished
						
						s5=s4;
						s4=s3;
						s3=s2;
						s2=s1;
						s1=speed;
						
						// Sums, not averages, of the last 3 and 5 speeds are compared.
						if (s1+s2+s3>T.ms3)  {
							T.ms3=s1+s2+s3;
							T.ms3_time=curDate;
						}
						if (s1+s2+s3+s4+s5>T.ms5) {
							T.ms5=s1+s2+s3+s4+s5;
							T.maxSpeed5Loc.setMyLocation(curLat, curLon, curDate);
						}
						
						// The histogram is indexed by the rounded 3-leg average;
						// speedDistributionLength holds the largest rounded single-leg speed.
						float v3=(s1+s2+s3)/3F;
						T.speedDistribution[Math.round(v3)]++; //3-point
						T.speedDistributionLength=Math.max(T.speedDistributionLength, s);
						
						//push to last section	
						T.trackSegm.add(new TrackLeg(curLat, curLon, curDate, prevLat, prevLon, prevDate,v3, last_lag, dT));

						if (s!=0&&s>3) {//assume that speed>3 used to detect actual bearing, otherwise bearing errorneous
							if (bearing<0) 				bearing+=360F;
							// With 36 bins, 357° gives round(35.7) = 36, which wraps to bin 0
							// below.
							int cnv=Math.round(kBearingResolution*bearing);
							
							//rounding problems on 360 degrees
							if (cnv==T.bearingResolution) cnv=0;								
							T.bearingDistribution[cnv]++;
							T.bearingAvgSpeed[cnv]+=speed;
							T.bearingMaxSpeed[cnv]=Math.max(T.bearingMaxSpeed[cnv],(s1+s2+s3)/3F);
						}//bearing calc
						
						// distance from the first point
						a=Math.pow(Math.sin((curLatRad-firstLatRad)/2D), 2D) +
						          cosFirstLat * Math.cos(curLatRad)* Math.pow(Math.sin((curLonRad-firstLonRad)/2D), 2D);
						        // Haversine distance to the first point, using the cached
						        // cosFirstLat.
						        e=(float)(EarthDiameter*Math.atan2( Math.sqrt(a),  Math.sqrt(1-a)));
						        if (e>T.max_distance) {T.max_distance=e; T.maxDistLoc.setMyLocation(curLat, curLon, curDate); }
				     
		}
		} //max_speed check
		}
	}//process point
	
	public void parseFinish() {
		T.lastLoc.setMyLocation(curLat, curLon, curDate);
		T.speedDistributionMaxValue=T.speedDistribution[MainActivity.minPlotSpeed];
		// Finds the tallest bin from minPlotSpeed and the last bin with at least 5 counts.
		for(int s=MainActivity.minPlotSpeed;s<T.speedDistributionLength;s++) {
									T.speedDistributionMaxValue=		Math.max(T.speedDistributionMaxValue, T.speedDistribution[s]);
									if (T.speedDistribution[s]>=5) T.speedDistribution5=s;//last speed with at least 5 points
								} 

		for(int b=0;b<T.bearingResolution;b++) {
				T.bearingDistribMaxValue=Math.max(T.bearingDistribMaxValue,T.bearingDistribution[b]);
				// Converts per-bin speed sums into averages; empty bins are skipped to avoid
				// dividing by zero.
				if (T.bearingDistribution[b]>0) T.bearingAvgSpeed[b]=T.bearingAvgSpeed[b]/T.bearingDistribution[b];
				T.bearingMaxSpeedMaxValue=Math.max(T.bearingMaxSpeedMaxValue,T.bearingMaxSpeed[b]);
		}
		T.lastAddress=AddressResolver.FromLocation(T.lastLoc);
		T.dataReady=true;
	}//parseFinish

	/*
	 * SAX parser of the track file: parses the given stream,
	 * or the track's file when no stream is given
	 */
	void parseTrackSAX(Track TT, InputStream inputStream) {
		// Every other method writes into T, so it must be set first.
		T=TT;
		try {
			 /** Handling XML */
			 SAXParserFactory spf = SAXParserFactory.newInstance();
			 spf.setNamespaceAware(true);
			 try {
				 // Turning off external entities stops the parser from loading content referenced
				 // outside the document; parsers that reject these features are used as they are.
				 spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				 spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			 } catch (Exception fe) {
				 // parser does not support these features
			 }
			 SAXParser sp = spf.newSAXParser();
			 XMLReader xr = sp.getXMLReader();

			  /** Create handler to handle XML Tags ( extends DefaultHandler ) */
			  T.resetMeasurement();
			  // newFile reads T.bearingResolution, so it follows resetMeasurement.
			  newFile();
			  
			  GPXhandler saxHandler = new GPXhandler(this);
			  xr.setContentHandler(saxHandler);
			  
			  // A given stream takes precedence; otherwise the file is opened from
			  // filePath/fileName.
			  if (inputStream!=null) {
				  xr.parse(new InputSource(inputStream));
			} else {
				  File file  = new File(T.filePath+"/"+T.fileName);
				  FileInputStream fis = new FileInputStream(file);
				  xr.parse(new InputSource(fis));
			}
			  // Runs only after a successful parse, so on error T.dataReady is not set here.
			  parseFinish();
			  
		   } catch (Exception e) {  
		               // Every exception ends up here and is printed, leaving T with whatever
		               // partial results were collected.
		               System.out.println("XML Pasing Excpetion = " + e);  
		   }  
	}

}//parser class
