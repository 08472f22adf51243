package wa.vdostatus.maker.utils;

import android.graphics.PointF;

/**
 * The line from one finger to the other.
 */
public class AngleVector extends PointF {

    public AngleVector() {
        super();
    }

    /**
     * The turn in degrees from one vector to the other, in (-180, 180]; positive is clockwise on
     * the screen, as View.setRotation counts. Example: from (1, 0) to (0, 1) is 90.
     */
    public static float getAngle(AngleVector from, AngleVector to) {
        double cross = from.x * to.y - from.y * to.x;
        double dot = from.x * to.x + from.y * to.y;
        return (float) Math.toDegrees(Math.atan2(cross, dot));
    }
}
