/*
 * Supplies an Encoder to callers that need one.
 */
package unnamed;

public interface EncoderProvider {
    Encoder getEncoder();
}
