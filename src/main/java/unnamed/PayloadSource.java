/*
 * Supplies the Module payload of an implementing object when asked.
 */
package unnamed;

public interface PayloadSource {
	Module getPayload();
}
