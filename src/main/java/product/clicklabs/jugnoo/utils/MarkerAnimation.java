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

    public interface CallbackAnim {
        void onPathPoints(List<LatLng> latLngs);

        void onAnimationStart();

        void onAnimationEnd();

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
        if (marker == null || finalPosition == null) return;
        final LatLng start = marker.getPosition();
        List<LatLng> points = new ArrayList<>();
        points.add(start);
        points.add(finalPosition);
        callback.onPathPoints(points);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            LatLng position = interpolator.interpolate(animation.getAnimatedFraction(), start, finalPosition);
            marker.setPosition(position);
            callback.onAnimationStep(position, animation.getAnimatedFraction() * duration);
        });
        callback.onAnimationStart();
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
        animateMarkerToPosition(tag, marker, finalPosition, interpolator, callback, false, null, 0, 0, 0f, rotate, duration);
    }
}
