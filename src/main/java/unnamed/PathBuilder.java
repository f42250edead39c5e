/*
 * Receives path steps as float coordinates: a starting move, then line and quad segments.
 */
package unnamed;

public interface PathBuilder {

    void moveTo(float startX, float startY);

    public void lineTo(float x, float y);

    public void quadTo(float x, float y, float off);
}
