/*
 * Animates map markers with ValueAnimator in one of two ways. One is a straight move from the
 * marker's position to a target, with each step reported to a CallbackAnim. The other moves along
 * a list of points at constant speed and can redraw the path behind and ahead as polylines. List
 * moves are kept in a static list so cancelPendingAnimations can stop them, and their polylines in
 * another until clearPolylines removes them from the map. Straight moves are not tracked, so
 * cancelling does not reach them.
 */
package product.clicklabs.jugnoo.utils;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves a marker (a car, say) to a new position over a given time, telling the caller each step.
 */
public class MarkerAnimation {

    /**
     * Calls of a straight move, in this order: onPathPoints once, onAnimationStart,
     * onAnimationStep each frame, then onAnimationEnd when the animator ends.
     */
    public interface CallbackAnim {
        void onPathPoints(List<LatLng> latLngs);

        void onAnimationStart();

        void onAnimationEnd();

        /**
         * latLng is where the marker was just put; duration is the elapsed time in ms.
         */
        void onAnimationStep(LatLng latLng, double duration);
    }

    /**
     * Animates marker from where it is to finalPosition in duration ms; a null position leaves it.
     * The remaining arguments (tag, route drawing, colours, width, rotation) shape the drawn path,
     * of which this straight move draws none.
     */
    public static void animateMarkerToPosition(String tag, final Marker marker, final LatLng finalPosition,
                                               final LatLngInterpolator interpolator, final CallbackAnim callback,
                                               boolean drawPath, GoogleMap map, int pathColor, int untrackedColor,
                                               float pathWidth, boolean rotate, long duration) {
        // Returns before any callback when marker or finalPosition is null; callback itself is
        // called unchecked and must not be null.
        if (marker == null || finalPosition == null) return;
        // The start is read once, so if other code moves the marker mid-animation, the next frame
        // puts it back on this line.
        final LatLng start = marker.getPosition();
        List<LatLng> points = new ArrayList<>();
        points.add(start);
        points.add(finalPosition);
        // onPathPoints always gets just the two end points.
        callback.onPathPoints(points);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            LatLng position = interpolator.interpolate(animation.getAnimatedFraction(), start, finalPosition);
            marker.setPosition(position);
            // A linear interpolator makes the animated fraction track elapsed time, so the second
            // value is the elapsed ms: duration 2000 at fraction 0.25 reports 500.
            callback.onAnimationStep(position, animation.getAnimatedFraction() * duration);
        });
        // Fires before start(), so the caller hears of the start before the first step.
        callback.onAnimationStart();
        // The adapter's onAnimationEnd also follows a cancel, so the callback's end runs either
        // way.
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                callback.onAnimationEnd();
            }
        });
        animator.start();
    }

    /** Moves marker to finalPosition in duration ms along a straight line, drawing no path. */
    public static void animateMarker(String tag, Marker marker, LatLng finalPosition, LatLngInterpolator interpolator,
                                     CallbackAnim callback, boolean rotate, int duration) {
        // Passes drawPath false, no map, and zero colours and width; duration widens from int to
        // long.
        animateMarkerToPosition(tag, marker, finalPosition, interpolator, callback, false, null, 0, 0, 0f, rotate, duration);
    }

    /**
     * List moves still running, added on start and removed when each ends; shared by every marker.
     */
    private static final List<ValueAnimator> runningAnimations = new ArrayList<>();
    /**
     * Polylines drawn by list moves. They stay on the map after the move ends, until
     * clearPolylines removes them.
     */
    private static final List<com.google.android.gms.maps.model.Polyline> animationPolylines = new ArrayList<>();

    /**
     * Moves marker along the points, at an even speed over the whole path (one second a leg),
     * ending on the last one. With drawCovered the path behind the marker is drawn in coveredColor
     * and, when untrackedColor is not 0, the path ahead in untrackedColor. rotate turns the marker
     * to its heading; the bottom bar and the car image may show the move and are left as they are.
     */
    public static void animateMarkerOnList(final Marker marker, List<LatLng> points, final LatLngInterpolator interpolator,
                                           boolean drawCovered, GoogleMap map, int coveredColor, int untrackedColor,
                                           float width, android.view.View bottomBar, final boolean rotate,
                                           android.widget.ImageView carImage) {
        // Needs a marker and at least two points; otherwise nothing happens.
        if (marker == null || points == null || points.size() < 2) return;
        // Copied so later changes to the caller's list do not shift the points under the running
        // animator.
        final List<LatLng> path = new ArrayList<>(points);
        // legEnds[i] is the distance in metres from the first point to point i along the path, and
        // legEnds[0] stays 0; legs of 100 m and 300 m give 0, 100, 400.
        final double[] legEnds = new double[path.size()];
        for (int i = 1; i < path.size(); i++) {
            legEnds[i] = legEnds[i - 1] + MapUtils.distance(path.get(i - 1), path.get(i));
        }
        // The path's length; a path whose points are all equal gives 0.
        final double total = legEnds[path.size() - 1];
        // The covered line starts with just the first point and grows as the marker advances.
        final com.google.android.gms.maps.model.Polyline covered = drawCovered && map != null
                ? map.addPolyline(new com.google.android.gms.maps.model.PolylineOptions().width(width).color(coveredColor).add(path.get(0)))
                : null;
        if (covered != null) animationPolylines.add(covered);
        // The untracked line starts as the whole path and shrinks from its front.
        final com.google.android.gms.maps.model.Polyline untracked = drawCovered && map != null && untrackedColor != 0
                ? map.addPolyline(new com.google.android.gms.maps.model.PolylineOptions()
                    .width(width).color(untrackedColor).addAll(path))
                : null;
        if (untracked != null) animationPolylines.add(untracked);
        marker.setPosition(path.get(0));
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        // Duration depends only on the number of legs, so the 400 m example takes 2000 ms and a
        // longer path of the same leg count moves faster.
        animator.setDuration(1000L * (path.size() - 1));
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            // How far along the path the marker should be: fraction 0.5 of 400 m gives 200 m.
            double along = total * animation.getAnimatedFraction();
            int leg = 1;
            while (leg < path.size() - 1 && legEnds[leg] < along) leg++;
            double legLength = legEnds[leg] - legEnds[leg - 1];
            // Fraction within the leg: (200 - 100) / 300 ≈ 0.33. A zero-length leg, from a
            // repeated point, counts as done, so there is no division by zero, and Math.min caps
            // rounding past 1.
            float fraction = legLength <= 0 ? 1f : (float) ((along - legEnds[leg - 1]) / legLength);
            LatLng position = interpolator.interpolate(Math.min(1f, fraction), path.get(leg - 1), path.get(leg));
            marker.setPosition(position);
            // The heading is the current leg's bearing, so the marker turns at once at each vertex
            // rather than smoothly.
            if (rotate) marker.setRotation((float) MapUtils.getBearing(path.get(leg - 1), path.get(leg)));
            if (covered != null) {
                // Points of the finished legs (indices 0 to leg - 1) plus the marker's position.
                List<LatLng> done = new ArrayList<>(path.subList(0, leg));
                done.add(position);
                covered.setPoints(done);
            }
            if (untracked != null) {
                // The marker's position plus the points still ahead, from index leg to the end.
                List<LatLng> ahead = new ArrayList<>();
                ahead.add(position);
                ahead.addAll(path.subList(leg, path.size()));
                untracked.setPoints(ahead);
            }
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // Also runs after cancel, so a cancelled move leaves the marker on the last point
                // and drops out of runningAnimations.
                runningAnimations.remove(animator);
                marker.setPosition(path.get(path.size() - 1));
            }
        });
        runningAnimations.add(animator);
        animator.start();
    }

    /** Stops the moves along a list that are under way. */
    public static void cancelPendingAnimations() {
        // Iterates a copy because each cancel runs onAnimationEnd, which removes the animator from
        // runningAnimations and would break iteration over the live list; markers end up on their
        // last points.
        for (ValueAnimator animator : new ArrayList<>(runningAnimations)) {
            animator.cancel();
        }
        runningAnimations.clear();
    }

    /** Takes the paths the moves along a list drew off the map. */
    public static void clearPolylines() {
        // Removes every polyline that list moves have drawn, whether the move is running or
        // finished.
        for (com.google.android.gms.maps.model.Polyline polyline : animationPolylines) {
            polyline.remove();
        }
        animationPolylines.clear();
    }
}
