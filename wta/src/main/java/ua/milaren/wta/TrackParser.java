/*
 * Reads a GPX or TCX track with an XML pull parser and accumulates statistics into a Track as each
 * point arrives. parseGPXorTCX walks the document. It calls newTrackSegm at each segment, newPoint
 * for coordinates, newTime for timestamps, and proceedGPSPoint when a point element closes.
 * parseFinish then derives the histogram maxima, bearing averages and the last location. The
 * cur/prev coordinate and date fields are shared state: newPoint and newTime shift current into
 * previous, and proceedGPSPoint measures the leg between them. newTrack must run before any
 * segment opens, because it creates the segment list and the bearing scale.
 */
package ua.milaren.wta;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.UnknownFormatConversionException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses GPX and TCX tracks and collects track statistics.
 */
class TrackParser {
    static final String TAG = "GPX";
    static final float EarthDiameter = 12742000;  // meters
    /**
     * Zero-offset zone applied to every date format, so timestamps ending in 'Z' are read as UTC
     * rather than in the device zone.
     */
    SimpleTimeZone UTC = new SimpleTimeZone(0, "myGMT00");
    SimpleDateFormat ISO8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
    /**
     * Format that last parsed successfully; parseISO8601time replaces it when a timestamp does not
     * match, and the choice carries over to later timestamps.
     */
    SimpleDateFormat currentDateFormat = ISO8601;

    /**
     * 360 lies outside the valid degree range and marks a coordinate not yet set; newPoint checks
     * the same value on Track.firstLoc.
     */
    float curLat = 360;
    float curLon = 360;
    float prevLat = 360;
    float prevLon = 360;
    // 6.28 marks "no point yet"
    double curLatRad = 6.28, curLonRad = 6.28;
    /**
     * While prevLatRad or prevLonRad still hold the sentinel, proceedGPSPoint skips the leg; this
     * is the case for the first point of each segment.
     */
    double prevLatRad = 6.28, prevLonRad = 6.28;
    Date curDate = null;
    Date prevDate = null;
    /**
     * Length in meters of the current planning run and the time of its first leg; both reset only
     * when planning ends.
     */
    float cur_run_length = 0;
    Date cur_run_start = null;
    /**
     * Hysteresis flag: set once speed reaches planning speed plus 3 km/h and cleared below
     * planning speed minus 3, so speeds wavering around the threshold are not counted as many
     * separate runs.
     */
    boolean planningNow = false;
    /**
     * Radians of the track's first point, used to find the farthest distance reached from the
     * start.
     */
    double firstLatRad = 2 * Math.PI, firstLonRad = 2 * Math.PI;
    /**
     * Bearing bins per degree, set by newTrack from Track.bearingResolution.
     */
    private float kBearingResolution;
    /**
     * Speeds of the five most recent accepted legs, newest first, shifted along on each leg to
     * form the 3-leg and 5-leg sums.
     */
    float latestSpeed = 0;
    float secondLastSpeed = 0;
    float thirdLastSpeed = 0;
    float fourthLastSpeed = 0;
    float fifthLastSpeed = 0;
    private double cosFirstLat;


    /**
     * Prepares a track for parsing
     *
     * @param t is pointer to track (Track class)
     */
    public void newTrack(Track t) {
        // For example, a resolution of 36 gives 0.1, so a bearing of 95 degrees lands in bin 10
        // (9.5 rounded up).
        kBearingResolution = t.bearingResolution / 360.0f;
        t.trackSegmList = new ArrayList<>();
    }


    /**
     * Starts a new track segment
     *
     * @param t is pointer to track (Track class)
     */
    public void newTrackSegm(Track t) {
        // With the current radians back at the sentinel, the next newPoint moves the sentinel into
        // prev, so no leg is measured across the gap between segments.
        curLatRad = 6.28;
        curLonRad = 6.28;
        prevDate = null;
        t.trackSegmentCount++;
        // The list is registered before it is filled; proceedGPSPoint appends legs through
        // t.trackSegm.
        t.trackSegm = new ArrayList<>();
        t.trackSegmList.add(t.trackSegm);
    }


    /**
     * Registers a new point location
     *
     * @param t   is pointer to track (Track class)
     * @param lat is point latitude
     * @param lon is point longitude
     */
    public void newPoint(Track t, float lat, float lon) {
        double toRadian = Math.PI / 180;

        // Current values slide into the previous ones before the new point is stored, so prev and
        // cur always describe the latest leg.
        prevLat = curLat;
        prevLon = curLon;
        prevLatRad = curLatRad;
        prevLonRad = curLonRad;
        curLat = lat;
        curLon = lon;
        curLatRad = (float) (curLat * toRadian);
        curLonRad = (float) (curLon * toRadian);

        t.pt_count++;

        // Runs only while firstLoc still holds the 360 sentinel; the date already stored there is
        // kept.
        if ((t.firstLoc.lat == 360) && (t.firstLoc.lon == 360)) {
            t.firstLoc.setMyLocation(curLat, curLon, t.firstLoc.date);
            firstLatRad = curLatRad;
            firstLonRad = curLonRad;
            cosFirstLat = Math.cos(firstLatRad);
        }
    }


    /**
     * Registers the time of the current point
     *
     * @param t    is pointer to track (Track class)
     * @param date is time of the current point
     */
    public void newTime(Track t, Date date) {
        // Shifts times the same way newPoint shifts coordinates; firstLoc receives the first time
        // seen and keeps its stored coordinates.
        prevDate = curDate;
        curDate = date;

        if (t.firstLoc.date == null)
            t.firstLoc.setMyLocation(t.firstLoc.lat, t.firstLoc.lon, curDate);
    }


    /**
     * Processes the leg between the previous and the current point
     */
    public void proceedGPSPoint(Track t) {
        // Needs a previous point in the same segment and a previous time; otherwise this point
        // only becomes the start of the next leg.
        if (prevLatRad != 6.28 && prevLonRad != 6.28 && prevDate != null) {
            double a;
            float last_lag;
            float dT, cur_speed;
            float bearing;
            float avgSpeed;
            double cosPrevLat = Math.cos(prevLatRad);
            double cosCurLat = Math.cos(curLatRad);

            // Haversine term for the leg; EarthDiameter times atan2(sqrt a, sqrt(1-a)) is the
            // great-circle length in meters.
            a = Math.pow(Math.sin((curLatRad - prevLatRad) / 2), 2) + cosPrevLat * cosCurLat * Math.pow(Math.sin((curLonRad - prevLonRad) / 2), 2);
            last_lag = (float) (EarthDiameter * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));

            // dT is in milliseconds, so meters per millisecond times 3600 gives km/h: 10 m in 1000
            // ms gives 10/1000*3600 = 36 km/h.
            dT = curDate.getTime() - prevDate.getTime();
            cur_speed = last_lag / dT * 3600;

            // A leg that rounds to 0 km/h counts as a good point but adds no length or leg. A leg
            // at or above maxPossibleSpeedKmH is not counted at all, though its point still
            // becomes the previous one.
            int s = Math.round(cur_speed);
            if (s == 0) {
                t.pt_count_good++;
            } else if (s < MainActivity.maxPossibleSpeedKmH) {

                // Initial great-circle bearing from the previous to the current point, in degrees
                // from -180 to 180.
                bearing = (float) Math.toDegrees(Math.atan2(Math.sin(curLonRad - prevLonRad) * cosCurLat,
                        Math.sin(curLatRad) * cosPrevLat - Math.sin(prevLatRad) * cosCurLat * Math.cos(curLonRad - prevLonRad)));

                t.pt_count_good++;
                t.track_length += last_lag;

                if (cur_speed >= MainActivity.runSpeed)
                    t.track_length5kmh += last_lag;

                // Every leg at planning speed adds to the run and the planning totals, whether or
                // not planningNow has been set yet.
                if (cur_speed >= MainActivity.planningSpeedKmH) {
                    t.track_planning += last_lag;
                    t.pt_count_planning++;

                    if (!planningNow && cur_speed >= MainActivity.planningSpeedKmH + 3) {
                        planningNow = true;
                        t.planning_count++;
                    }

                    cur_run_length += last_lag;
                    if (cur_run_start == null)
                        cur_run_start = curDate;
                    // The record run is updated while it grows, so its duration always runs from
                    // the run start to the current point's time.
                    if (cur_run_length > t.max_planning_run_length) {
                        t.max_planning_run_length = cur_run_length;
                        t.max_planning_run_start = cur_run_start;
                        t.max_planning_run_duration = curDate.getTime() - t.max_planning_run_start.getTime();
                    }
                } else {
                    if (planningNow && cur_speed < MainActivity.planningSpeedKmH - 3) {
                        cur_run_start = null;
                        cur_run_length = 0;
                        planningNow = false;
                    }
                }

                fifthLastSpeed = fourthLastSpeed;
                fourthLastSpeed = thirdLastSpeed;
                thirdLastSpeed = secondLastSpeed;
                secondLastSpeed = latestSpeed;
                latestSpeed = cur_speed;


                // ms3 and ms5 hold the largest sum of the last three or five leg speeds, not the
                // average: an ms3 of 90 means a 30 km/h average.
                if ((latestSpeed + secondLastSpeed + thirdLastSpeed) > t.ms3) {
                    t.ms3 = (latestSpeed + secondLastSpeed + thirdLastSpeed);
                    t.ms3_time = curDate;
                }

                if ((latestSpeed + secondLastSpeed + thirdLastSpeed + fourthLastSpeed + fifthLastSpeed) > t.ms5) {
                    t.ms5 = latestSpeed + secondLastSpeed + thirdLastSpeed + fourthLastSpeed + fifthLastSpeed;
                    t.maxSpeed5Loc.setMyLocation(curLat, curLon, curDate);
                }

                avgSpeed = (latestSpeed + secondLastSpeed + thirdLastSpeed) / 3;
                // The histogram index is the three-leg average rounded to whole km/h; speeds 20,
                // 21 and 23 give round(21.33) = 21.
                t.speedDistribution[Math.round(avgSpeed)]++;
                // Highest rounded single-leg speed so far, which parseFinish uses as the histogram
                // scan limit.
                t.speedDistributionLength = Math.max(t.speedDistributionLength, s);
                // The stored leg carries the three-leg average speed, not this leg's own speed.
                t.trackSegm.add(new TrackLeg(curLat, curLon, curDate, prevLat, prevLon, prevDate, avgSpeed, last_lag, dT));

                // Only legs whose speed rounds above 3 km/h feed the bearing statistics.
                if (s != 0 && s > 3) {
                    if (bearing < 0)
                        bearing = bearing + 360.0f;
                    int b = Math.round(kBearingResolution * bearing);
                    // Rounding reaches bearingResolution for bearings near 360: 355 degrees at 36
                    // bins gives 35.5, rounded to 36, which wraps to bin 0.
                    if (b == t.bearingResolution)
                        b = 0;
                    t.bearingDistribution[b]++;
                    // Per-bin speed sums; parseFinish divides them by the bin counts.
                    t.bearingAvgSpeed[b] += cur_speed;
                    t.bearingMaxSpeed[b] = Math.max(t.bearingMaxSpeed[b], (latestSpeed + secondLastSpeed + thirdLastSpeed) / 3);
                }
                // Same haversine measured from the track's first point, giving the farthest
                // distance from the start and where it was reached.
                a = Math.pow(Math.sin((curLatRad - firstLatRad) / 2), 2) + cosFirstLat * cosCurLat * Math.pow(Math.sin((curLonRad - firstLonRad) / 2), 2);
                float dist = (float) (EarthDiameter * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
                if (dist > t.max_distance) {
                    t.max_distance = dist;
                    t.maxDistLoc.setMyLocation(curLat, curLon, curDate);
                }
            }
        }
    }


    /**
     * Gets called at the end
     */
    public void parseFinish(Track t) {
        // The last point processed becomes the track's end, including when parsing stopped on an
        // exception.
        t.lastLoc.setMyLocation(curLat, curLon, curDate);

        // Scans from minPlotSpeed up to, but not including, speedDistributionLength;
        // speedDistribution5 ends as the highest speed in that range with at least 5 entries.
        t.speedDistributionMaxValue = t.speedDistribution[MainActivity.minPlotSpeed];
        for (int s = MainActivity.minPlotSpeed; s < t.speedDistributionLength; s++) {
            t.speedDistributionMaxValue = Math.max(t.speedDistributionMaxValue, t.speedDistribution[s]);
            if (t.speedDistribution[s] >= 5) {
                t.speedDistribution5 = s;
            }
        }

        for (int b = 0; b < t.bearingResolution; b++) {
            t.bearingDistribMaxValue = Math.max(t.bearingDistribMaxValue, t.bearingDistribution[b]);
            // Turns the per-bin speed sums into averages; bins with no legs are left unchanged.
            if (t.bearingDistribution[b] > 0)
                t.bearingAvgSpeed[b] = t.bearingAvgSpeed[b] / t.bearingDistribution[b];
            t.bearingMaxSpeedMaxValue = Math.max(t.bearingMaxSpeedMaxValue, t.bearingMaxSpeed[b]);
        }

        // The end point's address is resolved once, after all points have been processed.
        t.lastAddress = AddressResolver.FromLocation(t.lastLoc);

        // Set last, after every statistic has been filled in.
        t.dataReady = true;
    }


    /**
     * Parses a GPX or TCX track
     *
     * @param t           is Track object where results will be stored
     * @param inputStream is input stream to read track, if null then track read from file
     */
    void parseGPXorTCX(Track t, InputStream inputStream) {
        // Resets the format for each track so that a format chosen for an earlier track does not
        // carry over.
        currentDateFormat = ISO8601;
        currentDateFormat.setTimeZone(UTC);

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            FileInputStream fis = null;
            // A supplied stream is read with a null encoding, letting the parser detect it;
            // otherwise the file named in the Track is opened after its extension is checked.
            if (inputStream != null) {
                parser.setInput(inputStream, null);
            } else {
                if (!(MainActivity.filenameFilter(null, t.fileName))) {
                    t.parseErrorText = "Track have to by GPX or TCX extention.";
                    t.parsedWithError = true;
                    return;
                }
                File f = new File(t.filePath + "/" + t.fileName);
                fis = new FileInputStream(f);
                parser.setInput(new InputStreamReader(fis));
            }

            t.resetMeasurement();
            newTrack(t);

            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                t.parseErrorText = "Track is empty";
                t.parsedWithError = true;
                return;
            }

            // Advances from the document start to the root element, which must be gpx or
            // TrainingCenterDatabase.
            parser.next();
            String firstTagName = parser.getName();
            if (!(firstTagName.equals("gpx")) && !(firstTagName.equals("TrainingCenterDatabase"))) {
                t.parseErrorText = "Track nor GPX nor TCX format.";
                t.parsedWithError = true;
                return;
            }

            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                // Elements at depths 1 and 2 are ignored; in GPX, trkseg already sits at depth 3
                // (gpx, trk, trkseg).
                if (parser.getEventType() == XmlPullParser.START_TAG
                        && parser.getDepth() >= 3) {
                    switch (parser.getName()) {
                        case "trkseg":
                        case "Track":
                            newTrackSegm(t);
                            break;
                        case "trkpt":
                            // GPX carries coordinates as trkpt attributes; TCX uses child
                            // elements, which are read in the next case.
                            newPoint(t, Float.parseFloat(parser.getAttributeValue(null, "lat")), Float.parseFloat(parser.getAttributeValue(null, "lon")));
                            break;
                        case "LatitudeDegrees":
                            // Moves to the latitude text, then past its end tag to the next start
                            // tag, expected to be LongitudeDegrees; if it is not, the latitude is
                            // dropped and no point is registered.
                            parser.next();
                            float lat = Float.parseFloat(parser.getText());
                            parser.nextTag();
                            parser.nextTag();
                            if (parser.getName().equals("LongitudeDegrees")) {
                                parser.next();
                                newPoint(t, lat, Float.parseFloat(parser.getText()));
                            }
                            break;
                        case "Time":
                            // TCX Trackpoint times sit at depth 7 (root, Activities, Activity,
                            // Lap, Track, Trackpoint, Time); shallower Time elements are skipped,
                            // and deep ones fall through to the shared time handling.
                            if (parser.getDepth() < 7) // important to avoid <Lap> time
                                break;
                        case "time":
                            parser.next();
                            String xmlTime = parser.getText();
                            try {
                                newTime(t, parseISO8601time(xmlTime));

                            } catch (Throwable e) {
                                // A bad timestamp is kept as the error text, and the rethrow ends
                                // the whole parse through the outer catch.
                                t.parseErrorText = xmlTime;
                                t.parsedWithError = true;
                                throw new UnknownFormatConversionException("Unknown date format for " + xmlTime);
                            }
                            break;
                        default:
                            break;
                    }
                } else if (parser.getEventType() == XmlPullParser.END_TAG) {
                    switch (parser.getName()) {
                        case "trkpt": // GPX
                        case "Trackpoint": // TCX
                            // Runs when a point closes, after its coordinates and time have both
                            // been read.
                            proceedGPSPoint(t);
                            break;
                        default:
                            break;
                    }
                }
                parser.next();
            }
            // A document with no points is reported as empty and, by returning here, skips
            // parseFinish.
            if (t.pt_count == 0) {
                t.parseErrorText = "Track is empty";
                t.parsedWithError = true;
                return;
            }
        } catch (Throwable e) {
            // Any other failure marks the track but still reaches parseFinish, so statistics
            // gathered up to the failing point are kept.
            t.parsedWithError = true;
        }
        parseFinish(t);
    }


    /**
     * Parse ISO8601 string to Date
     *
     * @param s is date string in ISO8601 format
     * @return date
     */
    private Date parseISO8601time(String s) {
        try {
            return currentDateFormat.parse(s);
        } catch (ParseException e) {
            // The ISO8601 pattern is exactly 20 characters long; 24 characters fits the same
            // layout with a three-digit fraction before the Z. Any other length retries the
            // current format, and a second failure is rethrown.
            switch (s.length()) {
                case 20:
                    currentDateFormat = ISO8601;
                    break;
                case 24:
                    currentDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S'Z'", Locale.ENGLISH);
                    break;
                default:
                    break;
            }
            currentDateFormat.setTimeZone(UTC);
            try {
                return currentDateFormat.parse(s);
            } catch (Throwable e2) {
                throw new UnknownFormatConversionException("Unknown date format for " + s);
            }
        }
    }

}
