/*
 * Receiver for path steps: an arc given by radius and angles, and straight lines.
 */
package app.core;

public interface PathWriter {
    void arcTo(float radius, float startAngle, float sweepAngle);

    void lineTo(float x, float y);
}
