/*
 * Converts annotation data in both directions between React Native bridge maps and PSPDFKit
 * annotation objects, and keeps a shared set of ignored ids. getAnnotation reads a map and either
 * builds a new annotation of the requested subtype or updates the one passed in. It hands the
 * fields every type shares to getSharedData and text markup rectangles to getRects.
 * convertToJSONData goes the other way, writing an annotation into a map whose keys mostly mirror
 * the ones getAnnotation reads, and getAnnotationChanges diffs two such maps. Both directions
 * shift coordinates by the crop box's left and bottom edges unless the modified date falls before
 * a fixed cutoff, so coordinates read in and written back with the same modified date come out
 * unchanged.
 */
package com.veltafen.pspdfkit;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationFlags;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.CircleAnnotation;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.HighlightAnnotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.LineAnnotation;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.PolygonAnnotation;
import com.pspdfkit.annotations.PolylineAnnotation;
import com.pspdfkit.annotations.SquareAnnotation;
import com.pspdfkit.annotations.SquigglyAnnotation;
import com.pspdfkit.annotations.StrikeOutAnnotation;
import com.pspdfkit.annotations.TextMarkupAnnotation;
import com.pspdfkit.annotations.UnderlineAnnotation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so no instance is needed, and the ignore-id set below is shared by all
 * callers.
 */
public class AnnotationsHelper {
    /**
     * Used as a set: each id is stored as both key and value. It is null until first use and again
     * after clearIgnoreIds, and every accessor recreates it as an empty object when it finds it
     * null.
     */
    private static JSONObject ignoreIds;

    // Getter Function ignoreIds
    public static JSONObject getIgnoreIds(){
        if (AnnotationsHelper.ignoreIds == null){
            AnnotationsHelper.ignoreIds = new JSONObject();
        }
        return AnnotationsHelper.ignoreIds;
    }

    /**
     * Adding the same id twice leaves one entry, because put overwrites an existing key. A
     * JSONException from put is printed and otherwise ignored, so the id is then simply not added.
     */
    public static void addIgnoreId(String val){
        if (AnnotationsHelper.ignoreIds == null) {
            AnnotationsHelper.ignoreIds = new JSONObject();
        }
        try {
            AnnotationsHelper.ignoreIds.put(val, val);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing an id that is not present does nothing; the lazy creation only keeps remove from
     * being called on a null field.
     */
    public static void removeIgnoreId(String val){
        if (AnnotationsHelper.ignoreIds == null) {
            AnnotationsHelper.ignoreIds = new JSONObject();
        }
        AnnotationsHelper.ignoreIds.remove(val);
    }

    /**
     * Drops the whole set rather than emptying it, so an object obtained earlier from getIgnoreIds
     * keeps its old entries but is no longer the shared one.
     */
    public static void clearIgnoreIds(){
        AnnotationsHelper.ignoreIds = null;
    }

    /**
     * The "m" and "creationDate" format, in UTC: convertToJSONData writes dates with it and
     * loadNewAnnotations compares "m" with it.
     */
    static SimpleDateFormat utcDateFormat() {
        // A new instance on each call, because SimpleDateFormat keeps parsing and formatting state
        // and must not be shared between threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssZZZZZ");
        // Without this the formatter would use the device's default time zone, and the same
        // instant would be written differently on different devices.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * Builds a new annotation from data when annotation is null, or applies data to the given
     * annotation and returns that same object. When annotationType is given it picks the branch
     * exactly as passed and must already be lower case; otherwise the map's "subtype" is
     * lower-cased. Any exception inside returns null, for example a cast to the wrong class, a
     * missing required key or an unknown enum name.
     */
    public static Annotation getAnnotation(ReadableMap data, Annotation annotation, String annotationType, RectF documentCropBox){
        try {
            Annotation pdfAnnotation;
            // Cutoff date (13 April 2021): annotations last modified before it are handled without the crop box offset
            Date pspdfkitUpdateDate;
            Calendar calendar = Calendar.getInstance();
            // Calendar months are zero-based, hence the named constant. The calendar uses the
            // device's default time zone, so the cutoff is local midnight.
            calendar.set(2021, Calendar.APRIL, 13, 0, 0);
            pspdfkitUpdateDate = calendar.getTime();

            // Get currentAnnoDate
            Date currentAnnoDate = null;
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssZZZZZ");
            if (data.hasKey("m")){
                try {
                    // The trailing Z of a UTC stamp is replaced by +00:00 before parsing, so it
                    // reads as a zero offset. A value that fails to parse is printed and leaves
                    // currentAnnoDate null, so the fallback to the annotation's own date applies.
                    currentAnnoDate = formatter.parse(data.getString("m").replace("Z", "+00:00"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // if currentAnnoDate is null, we get date from annotation object instead
            if (currentAnnoDate == null && annotation != null) {
                currentAnnoDate = annotation.getModifiedDate();
            }
            /**
             * pspdfkitUpdateDate is the cutoff date 2021-04-13
             * currentAnnoDate is the time set to when that annotation was saved
             * Logic: if currentAnnoDate is NOT null and currentAnnoDate is BEFORE the cutoff date then we set xOffSet and yOffSet to 0
             */
            // set xOffSet for annotations
            float xOffSet = (currentAnnoDate != null && currentAnnoDate.before(pspdfkitUpdateDate)) ? 0 : documentCropBox.left;
            // set yOffSet for annotations
            float yOffSet = (currentAnnoDate != null && currentAnnoDate.before(pspdfkitUpdateDate)) ? 0 : documentCropBox.bottom;

            // The offsets above read documentCropBox only when the date is missing or not before
            // the cutoff. In that case a null crop box throws, and the catch at the end of the
            // method returns null.
            String subtype = "";
            // With neither a stored subtype nor an explicit type there is nothing to build, so
            // null is returned before any conversion.
            if(!data.hasKey("subtype") && annotationType == null) return null;
            if(annotationType==null){
                // getString assumes "subtype" exists; the check above guarantees that whenever
                // annotationType is null.
                subtype = data.getString("subtype").toLowerCase();
            }else{
                subtype = annotationType;
            }

            // bbox stays null when "rect" is absent. The update branches then keep the existing
            // bounding box, and the shape constructors receive null.
            RectF bbox = null;
            if(data.hasKey("rect")){
                // With a crop box left of 10 and bottom of 20, a rect of [110, 220, 310, 420]
                // becomes 100, 200, 300, 400. The second entry goes into RectF's top argument and
                // the fourth into bottom. convertToJSONData writes top second and bottom fourth
                // and adds the offsets back, so both order and values survive a round trip.
                float left = (float) data.getArray("rect").getDouble(0) - xOffSet;
                float bottom = (float) data.getArray("rect").getDouble(1) - yOffSet;
                float right = (float) data.getArray("rect").getDouble(2) - xOffSet;
                float top = (float) data.getArray("rect").getDouble(3) - yOffSet;
                bbox = new RectF(left, bottom, right, top);
            }

            // Placeholder rect list used when creating new text markup annotations
            RectF placeholderRect = new RectF(0 - xOffSet, 0 - yOffSet, 0 - xOffSet, 0 - yOffSet);
            // Wrapped in an ArrayList so the list handed to a constructor is mutable, since
            // Arrays.asList alone is fixed-size. The single zero-sized rect is only a starting
            // value, and getRects replaces it when "rects" has entries.
            List<RectF> annotationRectSet = Arrays.asList(placeholderRect);
            ArrayList<RectF> annotationRectArrayList = new ArrayList<>(annotationRectSet);


            // Every branch follows one pattern. It casts the given annotation to the subtype's
            // class, or reads "pageNumber" as a string, parses it to an int and constructs a new
            // one. It then applies the shared fields and the subtype's own keys. A mismatched cast
            // or an unparsable page number throws and ends in the catch, which returns null.
            switch(subtype){
                case "square":
                    SquareAnnotation square = null;
                    if (annotation != null) {
                        square = (SquareAnnotation) annotation;
                    } else {
                        int currentSquarePageNumber = Integer.parseInt(data.getString("pageNumber"));
                        square = new SquareAnnotation(currentSquarePageNumber, bbox);

                    }
                    // A new square already received bbox in its constructor, so the box is set
                    // again only when updating an existing one. Without "rect" the old box is
                    // kept.
                    if(annotation != null && bbox != null){
                        square.setBoundingBox(bbox);
                    }
                    // getSharedData mutates and returns the object it was given, so this cast
                    // cannot fail.
                    square = (SquareAnnotation) getSharedData(square, data);
                    pdfAnnotation = square;
                    break;
                case "circle":
                    CircleAnnotation circle = null;
                    if (annotation != null) {
                        circle = (CircleAnnotation) annotation;
                    } else {
                        int currentCirclePageNumber = Integer.parseInt(data.getString("pageNumber"));
                        circle = new CircleAnnotation(currentCirclePageNumber, bbox);
                    }
                    // Same rule as for squares: a new circle takes bbox in its constructor, and
                    // setBoundingBox runs only on update.
                    if(annotation != null && bbox != null){
                        circle.setBoundingBox(bbox);
                    }
                    circle = (CircleAnnotation) getSharedData(circle, data);
                    pdfAnnotation = circle;
                    break;
                case "text":
                    // The content defaults to an empty string so a new note can be constructed
                    // without a "content" key. getSharedData sets the contents again only from a
                    // non-empty "content" or a present "contents".
                    String content = "";
                    if(data.hasKey("content")){
                        content = data.getString("content");
                    }
                    NoteAnnotation note = null;
                    int currentNotePageNumber;
                    if (annotation != null) {
                        note = (NoteAnnotation) annotation;
                    } else {
                        currentNotePageNumber = Integer.parseInt(data.getString("pageNumber"));
                        // A constructor failure here returns null directly rather than through the
                        // outer catch; the result is the same.
                        try {
                            note = new NoteAnnotation(currentNotePageNumber, bbox, content, null);
                        } catch (Exception e) {
                            return null;
                        }
                    }
                    if(annotation != null && bbox != null){
                        note.setBoundingBox(bbox);
                    }
                    note = (NoteAnnotation) getSharedData(note, data);
                    pdfAnnotation = note;
                    break;
                case "freetext":
                    FreeTextAnnotation freeText = null;
                    int currentFreeTextPageNumber;
                    if (annotation != null) {
                        freeText = (FreeTextAnnotation) annotation;
                    } else {
                        currentFreeTextPageNumber = Integer.parseInt(data.getString("pageNumber"));
                        // New free text starts with empty text; getSharedData and the "content"
                        // check below fill it in.
                        freeText = new FreeTextAnnotation(currentFreeTextPageNumber, bbox, "");
                    }
                    // Shared data is applied before the free-text keys. So "textColor" below
                    // overrides any "color", and the zero width and NONE style below override any
                    // "borderWidth" or "borderStyle" from the map.
                    freeText = (FreeTextAnnotation) getSharedData(freeText, data);
                    if(annotation != null && bbox != null){
                        freeText.setBoundingBox(bbox);
                    }
                    if(data.hasKey("textSize")){
                        // textSize arrives as a string such as "14" or "14.5" and is parsed; a
                        // non-numeric value throws, and the method returns null.
                        float textSize = Float.parseFloat(data.getString("textSize"));
                        freeText.setTextSize(textSize);
                    }
                    if(data.hasKey("textColor")){
                        ReadableArray textColor = data.getArray("textColor");
                        // The three entries are red, green and blue from 0 to 255, and Color.rgb
                        // makes the result opaque. The same value is used for both the text stroke
                        // and the annotation color.
                        freeText.setTextStrokeColor(Color.rgb(textColor.getInt(0), textColor.getInt(1), textColor.getInt(2)));
                        freeText.setColor(Color.rgb(textColor.getInt(0), textColor.getInt(1), textColor.getInt(2)));
                    }
                    freeText.setBorderWidth(0);
                    freeText.setBorderStyle(BorderStyle.NONE);
                    // An empty "content" is ignored, so it never clears existing text.
                    if(data.hasKey("content") && !data.getString("content").isEmpty()){
                        freeText.setContents(data.getString("content"));
                    }
                    pdfAnnotation = freeText;
                    break;
                case "highlight":
                    HighlightAnnotation highlightAnnotation = null;
                    int currentHighlightPageNumber;
                    if (annotation != null) {
                        highlightAnnotation = (HighlightAnnotation) annotation;
                    } else {
                        currentHighlightPageNumber = Integer.parseInt(data.getString("pageNumber"));
                        // A new text markup annotation starts with the single placeholder rect,
                        // because its constructor takes a list of rects.
                        highlightAnnotation = new HighlightAnnotation(currentHighlightPageNumber, annotationRectArrayList);
                    }
                    // Shared fields are applied first, then getRects replaces the rects from
                    // "rects" if that array has entries. The underline, strikeout and squiggly
                    // branches below use the same call chain.
                    highlightAnnotation = (HighlightAnnotation) getRects((TextMarkupAnnotation) getSharedData(highlightAnnotation, data), data, xOffSet, yOffSet);
                    // Unlike the shape branches, the bounding box is set whenever "rect" is
                    // present, for new annotations too, and after the rects have been replaced.
                    if(bbox != null){
                        highlightAnnotation.setBoundingBox(bbox);
                    }
                    pdfAnnotation = highlightAnnotation;
                    break;
                case "underline":
                    UnderlineAnnotation underlineAnnotation = null;
                    int currentUnderlinePageNumber;
                    if (annotation != null) {
                        underlineAnnotation = (UnderlineAnnotation) annotation;
                    } else {
                        currentUnderlinePageNumber = Integer.parseInt(data.getString("pageNumber"));
                        underlineAnnotation = new UnderlineAnnotation(currentUnderlinePageNumber, annotationRectArrayList);
                    }
                    underlineAnnotation = (UnderlineAnnotation) getRects((TextMarkupAnnotation) getSharedData(underlineAnnotation, data), data, xOffSet, yOffSet);
                    if(bbox != null){
                        underlineAnnotation.setBoundingBox(bbox);
                    }
                    pdfAnnotation = underlineAnnotation;
                    break;
                case "strikeout":
                    StrikeOutAnnotation strikeOutAnnotation = null;
                    int currentStrikeOutPageNumber;
                    if (annotation != null) {
                        strikeOutAnnotation = (StrikeOutAnnotation) annotation;
                    } else {
                        currentStrikeOutPageNumber = Integer.parseInt(data.getString("pageNumber"));
                        strikeOutAnnotation = new StrikeOutAnnotation(currentStrikeOutPageNumber, annotationRectArrayList);
                    }
                    strikeOutAnnotation = (StrikeOutAnnotation) getRects((TextMarkupAnnotation) getSharedData(strikeOutAnnotation, data), data, xOffSet, yOffSet);
                    if(bbox != null){
                        strikeOutAnnotation.setBoundingBox(bbox);
                    }
                    pdfAnnotation = strikeOutAnnotation;
                    break;
                case "squiggly":
                    SquigglyAnnotation squigglyAnnotation = null;
                    int currentSquigglyPageNumber;
                    if (annotation != null) {
                        squigglyAnnotation = (SquigglyAnnotation) annotation;
                    } else {
                        currentSquigglyPageNumber = Integer.parseInt(data.getString("pageNumber"));
                        squigglyAnnotation = new SquigglyAnnotation(currentSquigglyPageNumber, annotationRectArrayList);
                    }
                    squigglyAnnotation = (SquigglyAnnotation) getRects((TextMarkupAnnotation) getSharedData(squigglyAnnotation, data), data, xOffSet, yOffSet);
                    if(bbox != null){
                        squigglyAnnotation.setBoundingBox(bbox);
                    }
                    pdfAnnotation = squigglyAnnotation;
                    break;
                case "ink":
                    InkAnnotation inkAnnotation = null;
                    int currentInkPageNumber;
                    if (annotation != null) {
                        inkAnnotation = (InkAnnotation) annotation;
                    } else {
                        currentInkPageNumber = Integer.parseInt(data.getString("pageNumber"));
                        // A new ink annotation starts without strokes. "lines" is read without a
                        // presence check below, so a map without it makes the method return null.
                        inkAnnotation = new InkAnnotation(currentInkPageNumber);
                    }
                    inkAnnotation = (InkAnnotation) getSharedData(inkAnnotation, data);
                    List<List<PointF>> lines = new ArrayList<>();
                    List<PointF> points = new ArrayList<>();
                    // "lines" is an array of strokes, each an array of [x, y] points; both
                    // coordinates get the same offsets as "rect".
                    ReadableArray array = data.getArray("lines");
                    for(int i= 0; i<array.size(); i++){
                        for(int j = 0; j<array.getArray(i).size(); j++){
                            ReadableArray pointArray = array.getArray(i).getArray(j);
                            float x = (float) pointArray.getDouble(0) - xOffSet;
                            float y = (float) pointArray.getDouble(1) - yOffSet;
                            points.add(new PointF(x, y));
                        }
                        lines.add(points);
                        // A fresh list is started after each stroke so that the strokes do not
                        // share one list.
                        points = new ArrayList<PointF>();
                    }
                    // An empty "lines" array keeps an existing annotation's strokes instead of
                    // clearing them.
                    if(lines.size() > 0){
                        inkAnnotation.setLines(lines);
                    }
                    if(bbox != null){
                        inkAnnotation.setBoundingBox(bbox);
                    }
                    pdfAnnotation = inkAnnotation;
                    break;
                case "line":
                    PointF p1 = null;
                    PointF p2 = null;
                    ReadableArray linePoints = null;
                    // "line" holds four numbers, x1, y1, x2, y2; without it both points stay null.
                    if(data.hasKey("line")) {
                        linePoints = data.getArray("line");
                    }
                    if(linePoints != null){
                        float x = (float) linePoints.getDouble(0) - xOffSet;
                        float y = (float) linePoints.getDouble(1) - yOffSet;
                        p1 = new PointF(x, y);
                        x = (float) linePoints.getDouble(2) - xOffSet;
                        y = (float) linePoints.getDouble(3) - yOffSet;
                        p2 = new PointF(x, y);
                    }
                    LineAnnotation lineAnnotation = null;
                    int currentPageNumber;
                    if (annotation != null) {
                        lineAnnotation = (LineAnnotation) annotation;
                    } else {
                        currentPageNumber = Integer.parseInt(data.getString("pageNumber"));
                        // A new line is constructed with p1 and p2 even when they are null because
                        // "line" was missing.
                        lineAnnotation = new LineAnnotation(currentPageNumber, p1, p2);
                    }
                    lineAnnotation = (LineAnnotation) getSharedData(lineAnnotation, data);
                    if(bbox != null){
                        lineAnnotation.setBoundingBox(bbox);
                    }
                    // On update the end points change only when "line" was given; a new line
                    // already has them from its constructor.
                    if (annotation != null && linePoints != null) {
                        lineAnnotation.setPoints(p1, p2);
                    }
                    // "lineEnding" is required, because reading its size when the key is absent
                    // throws and returns null. When the array is non-empty it needs two entries,
                    // start then end, each an exact LineEndType constant name; valueOf throws on
                    // any other spelling.
                    if(data.getArray("lineEnding").size() > 0){
                        lineAnnotation.setLineEnds(
                                LineEndType.valueOf(data.getArray("lineEnding").getString(0)),
                                LineEndType.valueOf(data.getArray("lineEnding").getString(1))
                        );
                    }
                    pdfAnnotation = lineAnnotation;
                    break;
                case "polyline":
                    PolylineAnnotation polylineAnnotation = null;
                    int currentPageNumberPolyline;
                    if (annotation != null) {
                        polylineAnnotation = (PolylineAnnotation) annotation;
                    } else {
                        currentPageNumberPolyline = Integer.parseInt(data.getString("pageNumber"));
                        ArrayList<PointF> polyPoints = new ArrayList<>();
                        // A new polyline starts with an empty point list, which the vertices below
                        // fill.
                        polylineAnnotation = new PolylineAnnotation(currentPageNumberPolyline, polyPoints);
                    }
                    polylineAnnotation = (PolylineAnnotation) getSharedData(polylineAnnotation, data);
                    if(bbox != null){
                        polylineAnnotation.setBoundingBox(bbox);
                    }
                    List<PointF> vertices = new ArrayList<>();

                    linePoints = null;

                    // "vertices" is required, and each entry is an [x, y] array offset like the
                    // other coordinates. An empty array leaves the existing points unchanged.
                    for(int i = 0; i<data.getArray("vertices").size(); i++){
                        linePoints = data.getArray("vertices").getArray(i);
                        float x = (float) linePoints.getDouble(0) - xOffSet;
                        float y = (float) linePoints.getDouble(1) - yOffSet;
                        vertices.add(new PointF(x, y));
                    }
                    if(vertices.size() > 0){
                        polylineAnnotation.setPoints(vertices);
                    }
                    // Same "lineEnding" rule as for lines.
                    if(data.getArray("lineEnding").size() > 0){
                        polylineAnnotation.setLineEnds(
                                LineEndType.valueOf(data.getArray("lineEnding").getString(0)),
                                LineEndType.valueOf(data.getArray("lineEnding").getString(1))
                        );
                    }
                    pdfAnnotation = polylineAnnotation;
                    break;
                case "polygon":
                    PolygonAnnotation polygonAnnotation = null;
                    int currentPageNumberPolygon;
                    if (annotation != null) {
                        polygonAnnotation = (PolygonAnnotation) annotation;
                    } else {
                        currentPageNumberPolygon = Integer.parseInt(data.getString("pageNumber"));
                        ArrayList<PointF> polyPoints = new ArrayList<>();
                        polygonAnnotation = new PolygonAnnotation(currentPageNumberPolygon, polyPoints);
                    }
                    polygonAnnotation = (PolygonAnnotation) getSharedData(polygonAnnotation, data);
                    if(bbox != null){
                        polygonAnnotation.setBoundingBox(bbox);
                    }
                    List<PointF> verticesPoly = new ArrayList<>();
                    linePoints = null;
                    // Same "vertices" handling as for polylines; polygons read no "lineEnding".
                    for(int i = 0; i<data.getArray("vertices").size(); i++){
                        linePoints = data.getArray("vertices").getArray(i);
                        float x = (float) linePoints.getDouble(0) - xOffSet;
                        float y = (float) linePoints.getDouble(1) - yOffSet;
                        verticesPoly.add(new PointF(x, y));
                    }
                    if(verticesPoly.size() > 0){
                        polygonAnnotation.setPoints(verticesPoly);
                    }
                    pdfAnnotation = polygonAnnotation;
                    break;
                // An unknown subtype yields null. This includes an annotationType that was not
                // passed in lower case, such as "Square".
                default:
                    pdfAnnotation = null;
            }
            return pdfAnnotation;
        }catch (Exception ex){
            return null;
        }
    }

    /**
     * Reads "rects" as a list of [left, bottom, right, top] arrays and subtracts the offsets. It
     * replaces the annotation's rects only when at least one rect was read. The second and fourth
     * values go into RectF's top and bottom arguments, matching the order convertToJSONData writes
     * them. Returns the same annotation it was given.
     */
    private static TextMarkupAnnotation getRects(TextMarkupAnnotation textMarkupAnnotation, ReadableMap map, float xOffSet, float yOffSet){
        List<RectF> rects = new ArrayList<>();
        if(map.hasKey("rects")){
            for(int i =0; i<map.getArray("rects").size(); i++){
                ReadableArray rectLocation = map.getArray("rects").getArray(i);
                float left = (float)rectLocation.getDouble(0) - xOffSet;
                float bottom = (float)rectLocation.getDouble(1) - yOffSet;
                float right = (float)rectLocation.getDouble(2) - xOffSet;
                float top = (float)rectLocation.getDouble(3) - yOffSet;
                RectF rect = new RectF(left, bottom, right, top);
                rects.add(rect);
            }
        }
        if(rects.size() > 0){
            textMarkupAnnotation.setRects(rects);
        }
        return textMarkupAnnotation;
    }


    /**
     * Copies the keys common to all subtypes onto the annotation and returns that same object.
     * Each key is applied only when present, so an update touches only the fields the map carries.
     * Date parse errors are reported and swallowed. Other failures, such as an unknown flag or
     * border style name, propagate to getAnnotation, which then returns null.
     */
    private static Annotation getSharedData(Annotation annotation, ReadableMap map){
        // get Annotation Flags
        EnumSet<AnnotationFlags> annotationFlags = EnumSet.noneOf(AnnotationFlags.class);
        // Each entry must be an exact AnnotationFlags constant name, because valueOf is
        // case-sensitive; duplicates collapse in the EnumSet.
        if(map.hasKey("annotationFlags")){
            ReadableArray annotationFlagArray =  map.getArray("annotationFlags");
            for(int i =0; i<map.getArray("annotationFlags").size(); i++){
                annotationFlags.add(AnnotationFlags.valueOf(annotationFlagArray.getString(i)));
            }
        }

        // get borderDashArray
        if(map.hasKey("borderDashArray")){
            // The dash pattern is applied only when it is non-empty and "borderStyle" is DASHED in
            // any letter case; otherwise the current dash array is left as it is.
            List<Integer> borderDashArray = new ArrayList<>();
            for(int i =0; i<map.getArray("borderDashArray").size(); i++){
                borderDashArray.add(map.getArray("borderDashArray").getInt(i));
            }
            String annotationStyle = null;
            if(map.hasKey("borderStyle")){
                annotationStyle = map.getString("borderStyle");
            }
            if(borderDashArray.size() > 0 && annotationStyle != null && annotationStyle.equalsIgnoreCase("DASHED")){
                annotation.setBorderDashArray(borderDashArray);
            }
        }

        if(map.hasKey("title")){
            annotation.setCreator(map.getString("title"));
        }
        if(map.hasKey("name")){
            annotation.setName(map.getString("name"));
        }
        // Flags are replaced as a whole when the key is present, so an empty array clears every
        // flag.
        if(map.hasKey("annotationFlags")){
            annotation.setFlags(annotationFlags);
        }
        // An empty "content" is ignored here. "contents" near the end is applied even when empty
        // and, because it comes later, wins when both keys are present.
        if(map.hasKey("content") && !map.getString("content").isEmpty()){
            annotation.setContents(map.getString("content"));
        }
        if(map.hasKey("color")){
            ReadableArray colorArray = map.getArray("color");
            // An empty color array stores 0, which convertToJSONData writes back as "none".
            // Otherwise the first three entries are red, green and blue, so [255, 0, 0] gives
            // opaque red.
            if(colorArray.size() == 0){
                annotation.setColor(0);
            }else{
                annotation.setColor(Color.argb(255, colorArray.getInt(0), colorArray.getInt(1), colorArray.getInt(2)));
            }
        }
        if(map.hasKey("interiorColor")){
            ReadableArray interiorColorArray = map.getArray("interiorColor");
            // Same empty-array rule for the fill color.
            if(interiorColorArray.size() == 0){
                annotation.setFillColor(0);
            }else{
                annotation.setFillColor(Color.argb(255, interiorColorArray.getInt(0), interiorColorArray.getInt(1), interiorColorArray.getInt(2)));
            }
        }

        if(map.hasKey("richContent")){
            annotation.setRichText(map.getString("richContent"));
        }

        if(map.hasKey("borderWidth")){
            // borderWidth is sent as a string and parsed, so "2" and "2.5" both work; an
            // unparsable value throws out to getAnnotation.
            annotation.setBorderWidth(Float.parseFloat(map.getString("borderWidth")));
        }

        // Get border style
        if(map.hasKey("borderStyle") && map.getString("borderStyle") != null){
            // valueOf needs the exact BorderStyle constant name, and any mismatch throws.
            annotation.setBorderStyle(BorderStyle.valueOf(map.getString("borderStyle")));
        }

        // Get date created and date modified
        try {
            // Uses the same Z-to-+00:00 replacement that getAnnotation applies when reading "m".
            // If "creationDate" fails to parse, "m" is skipped too, because both share this try.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssZZZZZ");
            if(map.hasKey("creationDate")){
                annotation.setCreatedDate(formatter.parse(map.getString("creationDate").replace("Z", "+00:00")));
            }
            if(map.hasKey("m")){
                annotation.setModifiedDate(formatter.parse(map.getString("m").replace("Z", "+00:00")));
            }
        }catch(ParseException ex){
            // The error is reported through Utils.emitRNMessage with an "error" tag, and the
            // annotation is still returned with whatever was set before.
            Utils.emitRNMessage("error", "Native(AnnotationHelper - getSharedData): " + ex.toString());
        }

        if(map.hasKey("contents")){
            annotation.setContents(map.getString("contents"));
        }
        return annotation;
    }

    /**
     * Writes an annotation into a bridge map using the same offset rule as getAnnotation, adding
     * back the crop box offsets that getAnnotation subtracted. Keys shared by every type are
     * written first, then keys that depend on the type. annotation must be non-null, and
     * documentCropBox must be non-null unless the modified date is before the cutoff.
     */
    public static WritableMap convertToJSONData(Annotation annotation, RectF documentCropBox) {
        WritableArray annotationFlagsWritableArray = Arguments.createArray();
        float xOffSet = 0f;
        float yOffSet = 0f;

        Date pspdfkitUpdateDate;
        Calendar calendar = Calendar.getInstance();
        // Same cutoff as in getAnnotation; if the two differed, coordinates would shift on a round
        // trip.
        calendar.set(2021, Calendar.APRIL, 13, 0, 0);
        pspdfkitUpdateDate = calendar.getTime();

        // Flags are written with toString, and getSharedData reads them back with valueOf, so the
        // two round-trip only while toString returns the constant name.
        for (AnnotationFlags flag : annotation.getFlags()) {
            annotationFlagsWritableArray.pushString(flag.toString());
        }
        SimpleDateFormat formatter = utcDateFormat();
        // Dates are formatted in UTC with utcDateFormat, and a missing date is written as null
        // rather than omitted.
        String creationDate = (annotation.getCreatedDate() != null) ? formatter.format(annotation.getCreatedDate()) : null;
        String modifiedDate = (annotation.getModifiedDate() != null) ? formatter.format(annotation.getModifiedDate()) : null;
        Date currentAnnoDate = annotation != null ? annotation.getModifiedDate() : null;

        // set xOffSet and yOffSet based on currentAnnoDate and the cutoff date
        xOffSet = (currentAnnoDate != null && currentAnnoDate.before(pspdfkitUpdateDate)) ? 0 : documentCropBox.left;
        yOffSet = (currentAnnoDate != null && currentAnnoDate.before(pspdfkitUpdateDate)) ? 0 : documentCropBox.bottom;

        WritableMap map = Arguments.createMap();
        // "id" carries the annotation's name, which getSharedData writes back from "name";
        // "annotationId" below is the object number.
        map.putString("id", annotation.getName());
        // pageNumber is written as the page index, an int, whereas getAnnotation reads
        // "pageNumber" as a string and parses it.
        map.putInt("pageNumber", annotation.getPageIndex());

        // A color of 0 is written as "none", mirroring the empty-array case in getSharedData.
        // Otherwise the mask drops alpha and six hex digits are written, so 0xFF3366CC becomes
        // "#3366CC".
        if(annotation.getColor() == 0){
            map.putString("color", "none");
        }else{
            map.putString("color", String.format("#%06X", (0xFFFFFF & annotation.getColor())));
        }
        if(annotation.getFillColor() == 0){
            map.putString("interiorColor", "none");
        }else{
            map.putString("interiorColor", String.format("#%06X", (0xFFFFFF & annotation.getFillColor())));
        }

        WritableArray bboxWritableArray = Arguments.createArray();
        // Written as left, top, right, bottom, the positions getAnnotation reads into RectF's
        // left, top, right and bottom, with the offsets added back. A left of 100 with a crop box
        // left of 10 is written as 110.
        bboxWritableArray.pushDouble(annotation.getBoundingBox().left + xOffSet);
        bboxWritableArray.pushDouble(annotation.getBoundingBox().top + yOffSet);
        bboxWritableArray.pushDouble(annotation.getBoundingBox().right + xOffSet);
        bboxWritableArray.pushDouble(annotation.getBoundingBox().bottom + yOffSet);
        map.putArray("rect", bboxWritableArray);
        map.putString("creationDate", creationDate);
        map.putString("m", modifiedDate);
        map.putString("annotationId", String.valueOf(annotation.getObjectNumber()));
        if(annotation.getBorderDashArray() != null && annotation.getBorderDashArray().size() > 0){
            // The dash list is written as its string form, not as an array.
            map.putString("borderDashArray", String.valueOf(annotation.getBorderDashArray()));
        }
        map.putString("borderStyle", String.valueOf(annotation.getBorderStyle()));
        map.putString("borderWidth", String.valueOf(annotation.getBorderWidth()));
        map.putArray("annotationFlags", annotationFlagsWritableArray);

        // String.valueOf turns a null creator into the text "null".
        map.putString("title", String.valueOf(annotation.getCreator()));

        // The type's string is lower-cased, three two-word names get their inner capital back, and
        // then the first letter is upper-cased. So a type printing as FREETEXT ends up as
        // FreeText, and one printing as SQUARE as Square. getAnnotation lower-cases it again, so
        // these names still match its branches.
        String subtype = annotation.getType().toString().toLowerCase();

        subtype = subtype.equalsIgnoreCase("PolyLine")? "PolyLine" : subtype;
        subtype = subtype.equalsIgnoreCase("FreeText") ? "FreeText" : subtype;
        subtype = subtype.equalsIgnoreCase("StrikeOut") ? "StrikeOut" : subtype;

        subtype = subtype.substring(0, 1).toUpperCase() + subtype.substring(1);
        map.putString("subtype", subtype);

        // fetch rects
        if (annotation.getType().toString().equalsIgnoreCase("Highlight") ||
                annotation.getType().toString().equalsIgnoreCase("Underline") ||
                annotation.getType().toString().equalsIgnoreCase("StrikeOut") ||
                annotation.getType().toString().equalsIgnoreCase("Squiggly")) {
            // The four text markup types share TextMarkupAnnotation, so the cast holds for each of
            // them.
            TextMarkupAnnotation markupAnnotation = (TextMarkupAnnotation) annotation;
            // markupText is written only when the annotation reports highlighted text.
            if (markupAnnotation.getHighlightedText() != null) {
                map.putString("markupText", markupAnnotation.getHighlightedText());
            }

            WritableArray rectsWritableArray = Arguments.createArray();
            WritableArray rectWritableArray = null;
            List<RectF> rects = markupAnnotation.getRects();
            // Each rect uses the same left, top, right, bottom order and the same offsets as
            // "rect".
            for (RectF rect : rects) {
                rectWritableArray = Arguments.createArray();
                rectWritableArray.pushDouble(rect.left + xOffSet);
                rectWritableArray.pushDouble(rect.top + yOffSet);
                rectWritableArray.pushDouble(rect.right + xOffSet);
                rectWritableArray.pushDouble(rect.bottom + yOffSet);
                rectsWritableArray.pushArray(rectWritableArray);
            }
            map.putArray("rects", rectsWritableArray);
        }

        if (annotation.getType().toString().equalsIgnoreCase("Ink")) {
            InkAnnotation inkAnnotation = (InkAnnotation) annotation;
            WritableArray linesWritableArray = Arguments.createArray();
            WritableArray pointsWritableArray = Arguments.createArray();
            WritableArray pointWritableArray = null;
            List<List<PointF>> points = inkAnnotation.getLines();
            // Written as an array of strokes, each an array of [x, y] pairs, the shape
            // getAnnotation reads back from "lines". A new points array is started after each
            // stroke.
            for (List<PointF> point : points) {
                for (PointF p : point) {
                    pointWritableArray = Arguments.createArray();
                    pointWritableArray.pushDouble(p.x + xOffSet);
                    pointWritableArray.pushDouble(p.y + yOffSet);
                    pointsWritableArray.pushArray(pointWritableArray);
                }
                linesWritableArray.pushArray(pointsWritableArray);
                pointsWritableArray = Arguments.createArray();
            }
            map.putArray("lines", linesWritableArray);
        }

        if (annotation.getType().toString().equalsIgnoreCase("Line")) {
            LineAnnotation lineAnnotation = (LineAnnotation) annotation;
            WritableArray locationWritableArray = Arguments.createArray();
            WritableArray lineEndingWritableArray = Arguments.createArray();
            // The two end points are written as x1, y1, x2, y2 with offsets, the layout
            // getAnnotation reads from "line".
            locationWritableArray.pushDouble(lineAnnotation.getPoints().first.x + xOffSet);
            locationWritableArray.pushDouble(lineAnnotation.getPoints().first.y + yOffSet);
            locationWritableArray.pushDouble(lineAnnotation.getPoints().second.x + xOffSet);
            locationWritableArray.pushDouble(lineAnnotation.getPoints().second.y + yOffSet);
            map.putArray("line", locationWritableArray);
            // Line ends are written with toString, and getAnnotation reads them back with
            // LineEndType.valueOf.
            lineEndingWritableArray.pushString(lineAnnotation.getLineEnds().first.toString());
            lineEndingWritableArray.pushString(lineAnnotation.getLineEnds().second.toString());
            map.putArray("lineEnding", lineEndingWritableArray);
        }

        if (annotation.getType().toString().equalsIgnoreCase("FreeText")) {
            FreeTextAnnotation freeTextAnnotation = (FreeTextAnnotation) annotation;
            map.putString("textSize", String.valueOf(freeTextAnnotation.getTextSize()));
            // Free text writes its one color as both "textColor" and "color", replacing the
            // "color" written above. A zero color therefore becomes "#000000" here instead of
            // "none".
            int color = freeTextAnnotation.getColor();

            String hexColor = String.format("#%06X", (0xFFFFFF & color));
            map.putString("textColor", hexColor);
            map.putString("color", hexColor);
        }
        if (annotation.getType().toString().equalsIgnoreCase("PolyLine")) {
            PolylineAnnotation polylineAnnotation = (PolylineAnnotation) annotation;
            WritableArray locationWritableArray = Arguments.createArray();
            WritableArray lineEndingWritableArray = Arguments.createArray();

            List<PointF> vertices = polylineAnnotation.getPoints();
            // Polyline vertices are written as one flat list of x and y values, two numbers per
            // point.
            for(PointF point: vertices){
                locationWritableArray.pushDouble(point.x + xOffSet);
                locationWritableArray.pushDouble(point.y + yOffSet);
            }
            map.putArray("vertices", locationWritableArray);
            lineEndingWritableArray.pushString(polylineAnnotation.getLineEnds().first.toString());
            lineEndingWritableArray.pushString(polylineAnnotation.getLineEnds().second.toString());
            map.putArray("lineEnding", lineEndingWritableArray);

        }

        if (annotation.getType().toString().equalsIgnoreCase("Polygon")) {
            PolygonAnnotation polygonAnnotation = (PolygonAnnotation) annotation;
            WritableArray locationWritableArray = Arguments.createArray();

            List<PointF> vertices = polygonAnnotation.getPoints();
            // Same flat x, y layout as for polylines.
            for(PointF point: vertices){
                locationWritableArray.pushDouble(point.x + xOffSet);
                locationWritableArray.pushDouble(point.y + yOffSet);
            }
            map.putArray("vertices", locationWritableArray);
        }

        // The text goes under both "contents" and "content", the two keys getSharedData reads.
        map.putString("contents", annotation.getContents());
        map.putString("content", annotation.getContents());

        return map;
    }

    /**
     * Returns a map holding only those keys of the original whose values differ in the new data,
     * taking the new value, plus "id" from the original. Values are compared by their string form
     * ignoring case, so "#ff0000" and "#FF0000" count as equal. It also stores newAnnotationData
     * in CurrentPdfSingleton as the selected annotation's data.
     */
    public static WritableMap getAnnotationChanges(WritableMap originalAnnotationData, WritableMap newAnnotationData) {
        WritableMap data = Arguments.createMap();

        HashMap originalMap = originalAnnotationData.toHashMap();
        Set originalKeys = originalMap.keySet();

        HashMap newMap = newAnnotationData.toHashMap();

        // Only the original's keys are checked, so keys found only in the new data are not
        // reported.
        for (Object key : originalKeys) {
            String originalValue;
            Object changedValue;
            String newValue;
            // A missing or null value compares as an empty string.
            originalValue = originalMap.get(key) != null ? originalMap.get(key).toString() : "";
            newValue = newMap.get(key) != null ? newMap.get(key).toString() : "";

            changedValue = newMap.get(key);

            // A value that became null or is missing in the new map differs from a non-empty
            // original, but it matches no type below and is not reported; the same holds for
            // booleans and nested maps.
            if (!originalValue.equalsIgnoreCase(newValue)) {
                if (changedValue instanceof Integer) {
                    data.putInt((String) key, (Integer) changedValue);
                } else if (changedValue instanceof Double) {
                    data.putDouble((String) key, (Double) changedValue);
                } else if (changedValue instanceof String) {
                    data.putString((String) key, (String) changedValue);
                } else if (changedValue instanceof ArrayList) {
                    // Arrays come out of toHashMap as ArrayLists and are turned back into bridge
                    // arrays here.
                    data.putArray((String) key, Arguments.fromList((ArrayList) changedValue));
                }
            }
        }

        // This overwrites any changed "id" written in the loop, so the result always carries the
        // original id.
        data.putString("id", (String) originalMap.get("id"));
        CurrentPdfSingleton.INSTANCE.setSelectedAnnotationData(newAnnotationData);
        return data;
    }
}
