/*
 * Object factory that builds a new PooledObject on each create call.
 */
package unnamed;

final class PoolFactory implements ObjectFactory {
	PoolFactory() {
	}
	
	@Override
	public final PooledObject create(){
		return new PooledObject();
	}
}
