/*
 * Draws one rounded segment: a quarter arc of radius size·scale starting at 180°, then a line to
 * the point (size·scale, 0).
 */
package app.core;

public final class ArcStep extends AppUtils {
    @Override 
    public final void applyStep(PathWriter pathWriter, float scale, float size) {
        pathWriter.arcTo(size * scale, 180.0f, 90.0f);
        // Since sin(90°)=1 and sin(0°)=0, this is lineTo(size*scale, 0). For example, size 4 and
        // scale 2 give (8, 0).
        pathWriter.lineTo((float) (Math.sin(Math.toRadians(90.0f)) * size * scale), (float) (Math.sin(Math.toRadians(0.0f)) * size * scale));
    }
}
