/*
 * SAX handler that feeds a TrackParser while a GPX or TCX document is streamed. startElement sets
 * flags and clears the text buffer, characters collects text only while a time or coordinate
 * element is open, and endElement commits that text. When a trkpt or Trackpoint closes, it passes
 * the collected coordinates and time string to newPoint and then calls proceedGPSPoint, so each
 * point is processed in document order.
 */
package ua.milaren.wta_lite;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GPXhandler extends DefaultHandler {
    float curLat;
    float curLon;
    String curTimeStr;
    StringBuilder sb = new StringBuilder("");
    private boolean isTrkSegm = false;
    /**
     * Time text is collected only inside a trkseg or Track, so times outside segments are ignored.
     */
    private boolean isTimeTag = false;
    private boolean isLocation = false;
    TrackParser trackParser;

    public GPXhandler(TrackParser tp) {
        trackParser = tp;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

        switch (localName) {
            case "trkseg":
            case "Track":
                isTrkSegm = true;
                trackParser.newTrackSegm();
                break;
            case "trkpt":
                curLat = TrackParser.parseLocFloat(attributes.getValue("lat"));
                curLon = TrackParser.parseLocFloat(attributes.getValue("lon"));
                break;
            case "time":
            case "Time":
                isTimeTag = isTrkSegm;
                sb.setLength(0);
                break;
            case "LatitudeDegrees":
            case "LongitudeDegrees":
                isLocation = true;
                sb.setLength(0);
                break;
            default:
                break;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // SAX may deliver one element's text in several chunks, so the chunks are appended rather
        // than assigned.
        if (isTimeTag || isLocation)
            sb.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        switch (localName) {
            case "trkseg":
            case "Track":
                isTrkSegm = false;
                break;
            case "trkpt":
            case "Trackpoint":
                isLocation = false;
                // curTimeStr is not cleared between points, so a point without its own time is
                // passed the last time seen.
                trackParser.newPoint(curLat, curLon, curTimeStr);
                trackParser.proceedGPSPoint();
                break;
            case "LatitudeDegrees":
                if (isLocation) {
                    curLat = TrackParser.parseLocFloat(sb.toString());
                    isLocation = false;
                }
                break;
            case "LongitudeDegrees":
                if (isLocation) {
                    curLon = TrackParser.parseLocFloat(sb.toString());
                    isLocation = false;
                }
                break;
            case "time":
            case "Time":
                if (isTimeTag) {
                    curTimeStr = sb.toString();
                    isTimeTag = false;
                }
                break;
            default:
                break;
        }
    }

}
